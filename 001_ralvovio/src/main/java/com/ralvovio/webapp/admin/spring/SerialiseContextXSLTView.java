/*
 * Streams the model's "data" object to the client as a downloadable XML attachment, named by the
 * model's "filename". XMLExportUtils turns the data into a Source. A Transformer created without a
 * stylesheet copies that Source unchanged to the response stream, which is then flushed and
 * closed.
 */
package com.ralvovio.webapp.admin.spring;

import com.ralvovio.util.XMLExportUtils;

import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.HttpServletResponse;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;

import org.springframework.ui.ModelMap;

public class SerialiseContextXSLTView {
	private static final String CONTENT_TYPE = "text/xml";

	public static void createXsltSource(ModelMap model, HttpServletResponse response) throws Exception {

		response.setHeader("Content-Disposition", "attachment; filename=\"" + model.get("filename") + "\"");
		response.setContentType(CONTENT_TYPE);

        Object data = model.get("data");
        Source source =  XMLExportUtils.createXsltSource( data );

        TransformerFactory tFactory = TransformerFactory.newInstance();
        ServletOutputStream outStream = response.getOutputStream();
        Transformer transformer = null;
		try {
			transformer = tFactory.newTransformer();

		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		}
       StreamResult result = new StreamResult(outStream);
		// If newTransformer failed, its exception is only printed, and transformer is still null
		// when this line runs.
		transformer.transform(source, result);
       outStream.flush();
       outStream.close();
       response.flushBuffer();
    }
}
