/*
 * Renders a page of this application as a downloadable PDF. A GET with a jspUrl parameter builds a
 * full URL on either the configured PDF server or the current host. isSameOrigin must match that
 * URL to its base before anything is fetched. JspToPdfUtils then fetches the page as XHTML, turns
 * it into a DOM document and passes it to createPdf with a generated file name. Optional
 * parameters set landscape layout, file name, header text and page numbers; without jspUrl nothing
 * is produced.
 */
package com.ralvovio.emdt.spring.controllers;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.utils.JspToPdfUtils;
import com.ralvovio.util.StringUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.w3c.dom.Document;

@Controller
public class JspToPdfConverter {
	private static final Logger log = LoggerFactory.getLogger(JspToPdfConverter.class);

	@RequestMapping(value= "/emdt/convertJspToPdf.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request, HttpServletResponse response) throws Exception {
		log.debug("Entered handleRequestInternal of JspToPdfConverter");

	    String jspUrl = request.getParameter("jspUrl");
		log.debug("requested path to convert is '" + jspUrl + "'");

	    if(StringUtils.isNotEmpty(jspUrl)) {
	    	EMDTApplication app = (EMDTApplication)request.getSession().getAttribute("emdt");
	    	// The trimmed pdf.server.url property wins when non-empty; otherwise the base is this
	    	// server's scheme, host, port and context path.
	    	String urlString = app.getProperties().getProperty("pdf.server.url", "");
	    	urlString = urlString.trim();
	    	String baseUrl;
	    	if(StringUtils.isNotEmpty(urlString)) {
	    		baseUrl = urlString;
	    		// The configured base is joined to jspUrl with no separator, so either the
	    		// property or jspUrl must supply the slash.
	    		urlString += jspUrl;
	    	}
	    	else {
	    		urlString = request.getRequestURL().substring(0, (request.getRequestURL().length() - request.getRequestURI().length()));
	    		urlString += request.getContextPath();
	    		baseUrl = urlString;
	    		urlString += "/" + jspUrl;
	    	}
	    	if(!isSameOrigin(baseUrl, urlString)) {
	    		log.error("Requested path '" + jspUrl + "' does not resolve to the PDF server " + baseUrl);
	    		return null;
	    	}
	    	log.debug("Full URL to be converted to PDF is: " + urlString);

		    // Generate the jsp output to String
		    String sessionId = request.getSession().getId();
	    	HttpURLConnection connection = JspToPdfUtils.openConnection(urlString, sessionId);
		    ByteArrayOutputStream xhtmlOutput = JspToPdfUtils.createXhtml(connection);

		    boolean isLandscapePrint = false;
		    if(request.getParameter("isLandscapePrint") != null && request.getParameter("isLandscapePrint").equals("Y")) {
		    	isLandscapePrint = true;
		    }

		    // Create PDF output
		    Document document;
			try {
				document = JspToPdfUtils.createDocumentObject(xhtmlOutput, isLandscapePrint);
			} catch (Exception e) {
				log.error("Problem creating PDF document " + e, e);
				return null;
			}

	    	String pdfName = "";
		    String filenameParam= request.getParameter("filename");
	    	log.debug("filenameParam of PDF is: " + filenameParam);
		    if(StringUtils.isNotEmpty(filenameParam)) {
		    	pdfName = filenameParam;
		    }
		    else {
		    	// Without a filename parameter the name is the last path segment before the
		    	// extension, e.g. /emdt/letters/referral.jsp gives referral; a match at index 0 is
		    	// not counted.
		    	if(jspUrl.indexOf(".jsp") > 0) {
			    	 pdfName = jspUrl.substring(jspUrl.lastIndexOf("/") + 1, jspUrl.indexOf(".jsp"));
		    	}
		    	else if(jspUrl.indexOf(".form") > 0) {
			    	 pdfName = jspUrl.substring(jspUrl.lastIndexOf("/") + 1, jspUrl.indexOf(".form"));
		    	}
		    	else
		    		pdfName = "emdt_generated_pdf";
		    }
		    SimpleDateFormat dateFormat = new SimpleDateFormat("dd_MMM_yyyy_HHmmss");
		    // The timestamp suffix (day, month, year, hours, minutes, seconds) keeps repeated
		    // downloads apart to the second.
		    pdfName += "_" + dateFormat.format(new Date());
			log.debug("Name of PDF is: " + pdfName);

			String headerString = request.getParameter("headerString");

			boolean addPageNumbers = false;
		    try {
		    	// parseBoolean gives true only for "true" in any case, and false for null or
		    	// anything else.
		    	addPageNumbers = Boolean.parseBoolean(request.getParameter("addPageNumbers"));
		    } catch (Exception e) {}

		    JspToPdfUtils.createPdf(document, pdfName, urlString, response, headerString, addPageNumbers);

		    connection.disconnect();
	    }

		log.debug("Exiting handleRequestInternal of JspToPdfConverter");

		// Returning null with the response as an argument tells Spring MVC not to render a view.
		return null;
	}

	private static boolean isSameOrigin(String baseUrl, String fullUrl) {
		try {
			URL base = new URL(baseUrl);
			URL full = new URL(fullUrl);
			return base.getProtocol().equalsIgnoreCase(full.getProtocol())
					&& base.getHost().equalsIgnoreCase(full.getHost())
					&& base.getPort() == full.getPort()
					&& full.getUserInfo() == null;
		} catch (MalformedURLException e) {
			return false;
		}
	}
}
