/*
 * Fetches an HTML page over HTTP within the caller's servlet session, cleans it into XHTML with
 * JTidy, parses it into a DOM and renders that DOM to a PDF with Flying Saucer's ITextRenderer,
 * which is then sent as a download. Calls run in the order openConnection, createXhtml,
 * createDocumentObject, createPdf, and createPdf calls getByteArray itself. Each step hands its
 * output to the next as an argument. Nothing is shared between calls except the logger, and every
 * intermediate result is held fully in memory.
 */
package com.ralvovio.emdt.utils;

import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.tidy.Tidy;
import org.xhtmlrenderer.pdf.ITextFontResolver;
import org.xhtmlrenderer.pdf.ITextRenderer;

public class JspToPdfUtils
{
	private static final Logger log = LoggerFactory.getLogger(JspToPdfUtils.class);

	/**
	 * The session id goes out as the JSESSIONID cookie so the fetched page is produced under the
	 * same session as the caller. HttpURLConnection sends no request yet; it connects when
	 * createXhtml reads its input stream.
	 */
	public static HttpURLConnection openConnection(String urlString, String sessionId) throws Exception {
		log.debug("Entered openConnection");
		URL url = null;
		HttpURLConnection connection = null;
		try{
			url = new URL(urlString);
			connection = (HttpURLConnection)url.openConnection();
			connection.setRequestProperty("Cookie","JSESSIONID=" + sessionId);
			connection.setRequestProperty("Content-Type","text/html;charset=utf-8");
		}catch (Exception e) {
			throw e;
		}
		log.debug("Exiting openConnection");
		return connection;
	}

	/**
	 * Reading the input stream performs the HTTP request, and an error status makes getInputStream
	 * throw an IOException that propagates. setXHTML(true) makes Tidy write XHTML that the XML
	 * parser in createDocumentObject can read.
	 */
	public static ByteArrayOutputStream createXhtml(HttpURLConnection connection) throws Exception{
		log.debug("Entered createXhtml");
		ByteArrayOutputStream tidyOut = new ByteArrayOutputStream();
		try (InputStream connectionIn = connection.getInputStream()) {
			Tidy tidy = new Tidy();
			tidy.setXHTML(true);	
			tidy.parse(connectionIn,tidyOut);
		}catch (Exception e) {
			throw e;
		} finally {
			connection.disconnect();
		}
		log.debug("Exiting createXhtml");
		return tidyOut;
	}

	public static Document createDocumentObject(ByteArrayOutputStream tidyOut, boolean isLandscapePrint) throws Exception {
		log.debug("Entered createDocumentObject");
		 
		// toByteArray copies the buffered Tidy output, so the parse works on a snapshot of it.
		InputStream tidyIn = new ByteArrayInputStream(tidyOut.toByteArray());
		
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Not loading the external DTD keeps the parser from fetching the DTD named in Tidy's
        // doctype, so parsing needs no network access.
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", Boolean.FALSE); 
        dbf.setFeature("http://xml.org/sax/features/validation", Boolean.FALSE);
        // the parsed content comes from a remote page, so no external entities are resolved
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", Boolean.FALSE);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", Boolean.FALSE);
        DocumentBuilder db = dbf.newDocumentBuilder();
        if (db == null) {
          log.error("Problem creating PDF DocumentBuilder document");
        }
        log.debug(" parse...");
        // Throws a SAXException if the Tidy output is not well formed.
        Document doc = db.parse(tidyIn);
        Element style = doc.createElement("style");
        
		Element root = doc.getDocumentElement();
		// Requires a head element: item(0) returns null when there is none, and appendChild then
		// throws a NullPointerException. The style element added has no content.
		root.getElementsByTagName("head").item(0).appendChild(style);
        
        log.debug(" stream.flush..");
		tidyOut.flush();
		tidyOut.close();

		tidyIn.close();
		log.debug(" replace checkboxes, radios and lists...");
		replaceCheckBoxesAndRadios(doc);
		
		replaceSelectLists(doc); 
		
        log.debug("Exiting createDocumentObject");
		return doc;
	}

	private static void replaceCheckBoxesAndRadios(Document doc) {
		NodeList inputs = doc.getElementsByTagName("input");
		for (int i=0;i<inputs.getLength();i++){
			String strtorplce = "";

			Element element = (Element) inputs.item(i);
			Node typeNode = element.getAttributes().getNamedItem("type");
			if (typeNode == null) {
				continue;
			}
			String elementType = typeNode.getNodeValue();
			if (elementType.equals("checkbox") || elementType.equals("radio") )	{
				Node parentNode= element.getParentNode();
				NodeList nodeList=parentNode.getChildNodes();
				for(int j=0;j<nodeList.getLength();j++){
					if(nodeList.item(j).getNodeName().equals("input")){
						Element inputElement=(Element) nodeList.item(j);
						if(inputElement.getAttributes().getNamedItem("checked")!=null && inputElement.getAttributes().getNamedItem("checked").getNodeValue().equals("checked")){
							strtorplce=" "+inputElement.getAttributes().getNamedItem("value").getNodeValue();
						}	
					}
				}
			}
		}
	}	
	
	private static void replaceSelectLists(Document doc) {
		NodeList selects = doc.getElementsByTagName("select");
		for (int i=0;i<selects.getLength();i++){
			String strtorplce = "";
			Element element = (Element) selects.item(i);
			NodeList children = element.getChildNodes(); ;
			for(int j=0; j<children.getLength();j++){
				if(children.item(j).getNodeName().equals("option")){
					try{
						Element element1 = (Element) children.item(j);
					}catch(Exception e){
						
					}
				}
			}
		}
	}
		
	/**
	 * The whole PDF is built in memory before anything is written, which lets Content-Length be
	 * set exactly. pdfName gets ".pdf" appended in the Content-Disposition filename.
	 */
	public static void createPdf(Document doc, String pdfName, String urlString, HttpServletResponse response, String headerString, boolean addPageNumbers) throws Exception {
		log.debug("Entered createPdf");
		byte[] b = getByteArray(doc,urlString);
		
		// With headerString empty or null and addPageNumbers false, the rendered bytes are sent
		// unchanged.
		if (StringUtils.isNotEmpty(headerString) || addPageNumbers) {
			b = PDFUtils.addHeaderAndFooter (b, headerString, addPageNumbers);
		}			

		OutputStream outputStream = response.getOutputStream();
		if (outputStream!=null){
		    // Headers and status must be set before the body is written, because writing and
		    // flushing commit the response.
		    response.addHeader("Content-Disposition","attachment; filename=\""+pdfName+".pdf\"");
		    response.setContentType("application/pdf");
		    response.setContentLength(b.length);
		    response.addHeader("Pragma","public");
		    response.addHeader("Cache-Control","max-age=0");
		    response.setDateHeader("Expires", 0);
		    response.setStatus(200);
		    outputStream.write(b);
			outputStream.flush();
			outputStream.close();
		}
		log.debug("Exiting createPdf");
	}

	/**
	 * urlString is passed as the base URL, so relative image and stylesheet references in the
	 * document resolve against the fetched page.
	 */
	public static byte[] getByteArray(Document doc, String urlString) throws Exception {
		log.debug("Entered getByteArray");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ITextRenderer renderer = new ITextRenderer();
		String fontPath = "";
		try {
            ITextFontResolver resolver = renderer.getFontResolver();
            fontPath = WebApp.properties.getProperty("emdt.meeting.pdfgenerate.fontUploadDirectory");
            log.debug("Adding font directory " + fontPath);
            // The true flag embeds the fonts found in this directory into the PDF. Any failure
            // here only logs a warning, and rendering continues with the renderer's default fonts.
            resolver.addFontDirectory(fontPath, true);
            log.debug("..added font directory " + fontPath);
		} catch (Exception e) {
			log.warn("Could not load fonts from path '" + fontPath + "'. " + e);
		}
		
		log.debug("renderer.setDocument...");		
		renderer.setDocument(doc, urlString);

		log.debug("renderer.layout...");
		// layout must run after setDocument and before createPDF, since createPDF draws the
		// laid-out boxes.
		renderer.layout();

		log.debug("renderer.createPDF...");
		renderer.createPDF(baos);
		byte[] b = baos.toByteArray();
		baos.flush();
		baos.close();
		log.debug("Exit getByteArray");
		return b;
	}
}
