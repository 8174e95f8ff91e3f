/*
 * Serves a Java Web Start launch file that opens one stored image series for the patient already
 * held in the session. formBackingObject checks roles and builds the accession folder under the
 * web root from the patient's name and NHS number plus the accessionNumber parameter. It then
 * confirms through FileUtils.isInsideDirectory that the folder stays inside the patient folder and
 * exists. Only then does it have constructTudorJnlpXML write a descriptor that points the viewer at
 * the series zip under server.url, and streams it back as an attachment. escapeXml protects the
 * descriptor's argument, and constructWeasisJNLP builds a second descriptor layout from the same
 * kind of inputs.
 */
package com.ralvovio.referrals.controller;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.entities.Patient;
import com.ralvovio.util.FileUtils;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class ImageLoadController {

	private static final Logger log = LoggerFactory.getLogger(ImageLoadController.class);
	
	/**
	 * Handles GET only and writes the response body itself. The session attributes "webapp" and
	 * "emdt" must already be set, because both are cast and dereferenced with no null check.
	 */
	@RequestMapping(value = "/referrals/applet/loadImageSeries.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		log.debug("Loading .....Image load controller");
		WebApp webapp = (WebApp) request.getSession().getAttribute("webapp");
		// Any one of the three roles is enough. Without one, the AccessDeniedException leaves
		// before any file system or response work.
		if ( !webapp.isAnyRoleGranted("ROLE_RECEIVE_REFERRAL","ROLE_MANAGEMENT", "ROLE_REFERRAL"))
			throw new AccessDeniedException("Privilege violation");
		String output = null;
		StringBuffer xmlContent = null;
		String libPath = null;
		String imagefilepath = null;
		String applicationBaseURI = null;
		OutputStream outputStream = null;

		String patientFolder = null;
		String imageFolderName = null;

		byte[] byteArray = null;

		HttpSession session = request.getSession();
		ServletContext context = session.getServletContext();
		// getRealPath("/") gives the deployed web root on disk, so image folders are read from
		// inside the unpacked application. The same configured folder name is reused below to form
		// the public URL.
		String realContextPath = context.getRealPath("/");
		EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");

		// Get patient details
		Patient currentPatient = app.getPatient();
		String accessionNumber = request.getParameter("accessionNumber");// Accession Number
		String seriesInstanceUID = request.getParameter("seriesInstanceUID"); // Series Instance UID.


		// The folder name is <forename>_<surname>_<nhsNumber>, taken from the session's current
		// patient rather than from a request parameter, so the root of every path comes from the
		// session.
		patientFolder = currentPatient.getForename() + "_"	+ currentPatient.getSurname() + "_" + currentPatient.getNhsNumber();
		String patientFolderName = realContextPath + WebApp.properties.getProperty("referrals.imageview.folder.name")+ "/" + patientFolder;
		// accessionNumber is appended as received. A missing parameter becomes the literal segment
		// "null". The trailing slash makes no difference to File.
		imageFolderName = patientFolderName + "/" + accessionNumber + "/";
		File folder = new File(imageFolderName);

		// FileUtils.isInsideDirectory runs first and compares canonical paths, so "." and ".."
		// segments and symlinks are resolved before the test. An accessionNumber of "../x" resolves beside the
		// patient folder, fails, and nothing is written. If either test fails, the client gets an
		// empty response.
		if (FileUtils.isInsideDirectory(new File(patientFolderName), folder) && folder.exists()) {
			//Construct the server URL
			applicationBaseURI = WebApp.properties.getProperty("server.url");

			//Construct the lib path
			libPath = applicationBaseURI + "referrals/applet/lib/";
			//Construct image path
			imagefilepath = applicationBaseURI + WebApp.properties.getProperty("referrals.imageview.folder.name") +"/" + patientFolder + "/" + accessionNumber + "/" + seriesInstanceUID + ".zip";

			//Construct the JNLP file
			xmlContent = constructTudorJnlpXML(imagefilepath, applicationBaseURI, libPath);
			// The descriptor's argument is server.url + folder name + patient folder + accession
			// number + <seriesInstanceUID>.zip, mirroring the disk layout checked above.
			// server.url is joined with no separator, so it must end in "/" for this URL and the
			// lib URLs to be valid.
			output = xmlContent.toString();

			log.debug("The JNLP file content is: \n "+ output);

			// The bytes are produced once so that Content-Length matches exactly what is written
			// below.
			byteArray = output.getBytes(StandardCharsets.UTF_8);
			outputStream = response.getOutputStream();

			if (outputStream != null)  {
				// The JNLP MIME type and the attachment disposition make the browser hand
				// imageviewer.jnlp to the Web Start launcher instead of showing the XML.
				response.setContentType("application/x-java-jnlp-file");
				response.addHeader("Content-Disposition", "attachment; filename=\"imageviewer.jnlp\"");
				response.setContentLength(byteArray.length);

				response.addHeader("Pragma", "public");
				response.addHeader("Cache-Control", "max-age=0");

				response.setDateHeader("Expires",0);
				response.setStatus(HttpServletResponse.SC_OK);
				outputStream.write(byteArray);
				outputStream.flush();
				// Closing the stream commits the response, so nothing can be written after this
				// point.
				outputStream.close();
			} 
		}

		// Because the response is a handler parameter, Spring treats the request as already
		// handled, and a null return renders no view.
		return null;
	}



	/**
	 * Builds the descriptor in a fixed order: header, information, all-permissions security,
	 * resources with a JRE requirement and every jar under libPath, then the main class with the
	 * image URL as its single argument. imageMainPath becomes the codebase. libPath must end in
	 * "/" because the jar names are appended to it directly.
	 */
	public StringBuffer constructTudorJnlpXML(String imagesUrl, String imageMainPath, String libPath) {
		log.debug("Inside Construct XML..");
		// Spaces become %20 so the URL handed to the viewer stays a single valid token. Other
		// characters are left as they are.
		imagesUrl = imagesUrl.replaceAll(" ", "%20");
		StringBuffer xmlContent = new StringBuffer();
		xmlContent.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xmlContent.append("<!DOCTYPE jnlp PUBLIC \"-//Sun Microsystems, Inc//DTD JNLP Discriptor 1.1//EN\" \"http://java.sun.com/dtd/JNLP-1.5.dtd\">\n");
		xmlContent.append("<jnlp codebase=\"" + imageMainPath + "\">\n");
		xmlContent.append("<information>\n");
		xmlContent.append("<title>Tudor Image Viewer</title>\n");
		xmlContent.append("<vendor>Santec.lu</vendor>\n");
		xmlContent.append("<description>Ralvovio eMDT Image Viewer</description>\n");
		xmlContent.append("<offline-allowed/>\n");
		xmlContent.append("</information>\n");
		// all-permissions lets the launched viewer run outside the Web Start sandbox, which the
		// launcher grants only when the listed jars are signed.
		xmlContent.append("<security><all-permissions/></security>\n"); 
		xmlContent.append("<resources>\n"); 
		xmlContent.append("<j2se href=\"http://java.sun.com/products/autodl/j2se\" version=\"1.4+\" initial-heap-size=\"512M\" max-heap-size=\"1024M\"/>\n");

		xmlContent.append("<jar href=\"" + libPath + "lu.tudor.santec.dicom.jar\"/>\n");
		xmlContent.append("<jar href=\"" + libPath + "commons-cli-1.2.jar\"/>\n");

		xmlContent.append("<jar href=\"" + libPath + "dcm4che-core-2.0.23.jar\"/>\n");
		xmlContent.append("<jar href=\"" + libPath + "dcm4che-image-2.0.23.jar\"/>\n");	
		xmlContent.append("<jar href=\"" + libPath + "dcm4che-imageio-2.0.23.jar\"/>\n");
		xmlContent.append("<jar href=\"" + libPath + "dcm4che-imageio-rle-2.0.23.jar\"/>\n");
		xmlContent.append("<jar href=\"" + libPath + "dcm4che-iod-2.0.23.jar\"/>\n");
		xmlContent.append("<jar href=\"" + libPath + "dcm4che-net-2.0.23.jar\"/>\n");
		xmlContent.append("<jar href=\"" + libPath + "dcm4che-tool-dcmecho-2.0.23.jar\"/>\n");
		xmlContent.append("<jar href=\"" + libPath + "dcm4che-tool-dcmqr-2.0.23.jar\"/>\n");
		xmlContent.append("<jar href=\"" + libPath + "dcm4che-tool-dcmrcv-2.0.23.jar\"/>\n");	

		xmlContent.append("<jar href=\"" + libPath + "log4j-1.2.13.jar\"/>\n");
		xmlContent.append("<jar href=\"" + libPath + "slf4j-api-1.5.0.jar\"/>\n");
		xmlContent.append("<jar href=\"" + libPath + "slf4j-log4j12-1.5.0.jar\"/>\n");

		xmlContent.append("<jar href=\"" + libPath + "filedrop.jar\"/>\n");
		xmlContent.append("<jar href=\"" + libPath + "ij.jar\"/>\n");
		xmlContent.append("<jar href=\"" + libPath + "bio-formats.jar\"/>\n");	
		xmlContent.append("<jar href=\"" + libPath + "clibwrapper_jiio.jar\"/>\n");
		xmlContent.append("<jar href=\"" + libPath + "ij-imageio.jar\"/>\n");

		xmlContent.append("<jar href=\"" + libPath + "ij-imageio.jar\"/>\n");
		xmlContent.append("<jar href=\"" + libPath + "jai_codec.jar\"/>\n");
		xmlContent.append("<jar href=\"" + libPath + "jai_core.jar\"/>\n");
		xmlContent.append("<jar href=\"" + libPath + "jai_imageio.jar\"/>\n");
		xmlContent.append("<jar href=\"" + libPath + "loci_tools.jar\"/>\n");
		xmlContent.append("<jar href=\"" + libPath + "mlibwrapper_jai.jar\"/>\n");

		xmlContent.append("<jar href=\"" + libPath + "forms-1.0.6.jar\"/>\n");
		xmlContent.append("<jar href=\"" + libPath + "l2fprod-common-buttonbar.jar\"/>\n");

		xmlContent.append("<jar href=\"" + libPath + "poi-3.5-final-20090928.jar\"/>\n");

		xmlContent.append("<jar href=\"" + libPath + "postgresql-8.4-701.jdbc3.jar\"/>\n");

		xmlContent.append("<jar href=\"" + libPath + "lu.tudor.santec.i18n.jar\"/>\n");
		xmlContent.append("<jar href=\"" + libPath + "lu.tudor.santec.settings.jar\"/>\n");
		xmlContent.append("<jar href=\"" + libPath + "lu.tudor.santec.widgets.jar\"/>\n");
		xmlContent.append("<jar href=\"" + libPath + "lu.tudor.santec.dicom.jar\"/>\n");

		xmlContent.append("</resources>\n"); 
		// Names the viewer's entry class. The single argument element below reaches its main
		// method as args[0].
		xmlContent.append("<application-desc main-class=\"lu.tudor.santec.dicom.gui.viewer.Viewer\">\n");

		imagesUrl = imagesUrl.replaceAll(" ", "%20");
		// escapeXml runs after the %20 substitution. An & in the URL is stored as &amp; in the
		// file, and the launcher reads it back as &.
		xmlContent.append("<argument>" + escapeXml(imagesUrl) + "</argument>\n");
		xmlContent.append("</application-desc>\n"); 
		xmlContent.append("</jnlp>");
		log.debug("Exiting Construct XML..");
		return xmlContent;
	}

	// The image URL carries request parameters, so it is escaped before going into the XML.
	private static String escapeXml(String value) {
		// & must be replaced first. "a<b" becomes "a&lt;b", whereas replacing & last would turn
		// that into "a&amp;lt;b".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}


	/**
	 * Builds a descriptor whose codebase is imageMainPath + "/weasis", with jars, icons and the
	 * help page named relative to that codebase. Spaces in the image URL become %20, and the URL
	 * is placed into a "$dicom:get -l" argument for the launcher class.
	 */
	public StringBuffer constructWeasisJNLP(String imagesUrl, String imageMainPath, String libPath) {
		log.debug("Inside Construct XML..");
		imagesUrl = imagesUrl.replaceAll(" ", "%20");
		StringBuffer xmlContent = new StringBuffer();

		xmlContent.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xmlContent.append("<!DOCTYPE jnlp PUBLIC \"-//Sun Microsystems, Inc//DTD JNLP Descriptor 6.0//EN\" \"http://java.sun.com/dtd/JNLP-6.0.dtd\">\n");
		xmlContent.append("<jnlp spec=\"1.6+\" version=\"1.0.7\" codebase=\"" + imageMainPath + "/weasis\" href=\"\">\n");

		xmlContent.append("<information>\n");
		xmlContent.append("<title>Weasis</title>\n");
		xmlContent.append("<vendor>H&#244;pitaux Universitaires de Gen&#232;ve (HUG)</vendor>\n");
		xmlContent.append("<homepage href=\"docs/help.html\"/>\n");
		xmlContent.append("<description>DICOM images viewer</description>\n");
		xmlContent.append("<description kind=\"short\">An application to visualize and analyze DICOM images.</description>\n");
		xmlContent.append("<description kind=\"one-line\">DICOM images viewer</description>\n");
		xmlContent.append("<description kind=\"tooltip\">Weasis</description>\n");
		xmlContent.append("<icon href=\"images/logo-button.png\" kind=\"default\" />\n");
		xmlContent.append("<icon href=\"images/about.png\" kind=\"splash\" />\n");
		xmlContent.append("<shortcut online=\"false\">\n");
		xmlContent.append("<desktop/>\n");
		xmlContent.append("<menu submenu=\"Weasis\"/>\n");
		xmlContent.append("</shortcut>\n");
		xmlContent.append("</information>\n");
		xmlContent.append("<security>\n");
		xmlContent.append("<all-permissions/>\n");
		xmlContent.append("</security>\n"); 
		xmlContent.append("<resources>\n"); 
		xmlContent.append("<!--  Requires Java SE 6 update 10 release for jnlp extension without codebase (substance.jnlp) -->\n");
		// Two j2se entries are listed. The launcher takes the first one it can satisfy, and only
		// the first carries a download href.
		xmlContent.append("<j2se version=\"1.6.0_10+\" href=\"http://java.sun.com/products/autodl/j2se\" initial-heap-size=\"128m\" max-heap-size=\"512m\" />\n");
		xmlContent.append("<j2se version=\"1.6.0_10+\" initial-heap-size=\"128m\" max-heap-size=\"512m\" />\n");

		xmlContent.append("<!-- Weasis launcher -->\n");
		xmlContent.append("<jar href=\"weasis-launcher.jar\" main=\"true\" />\n");

		xmlContent.append("<!-- OSGI Felix framework -->\n");
		xmlContent.append("<jar href=\"felix.jar\" />\n");

		xmlContent.append("<!-- Optional library (Substance Look and feel, only since version 1.0.8). "
				.concat("Requires the new Java Plug-in introduced in the Java SE 6 update 10 release.")
				.concat("For previous JRE 6, substance.jnlp needs a static codebase URL -->\n"));
		xmlContent.append("<extension href=\"substance.jnlp\"/>\n");

		xmlContent.append("<!-- Required parameter. Define the location of config.properties (the OSGI configuration and the list of plug-ins to install/start) -->\n");
		// This property and weasis.codebase.url are both built from imageMainPath + "/weasis",
		// matching the codebase above, so config.properties is found at
		// <codebase>/conf/config.properties.
		xmlContent.append("<property name=\"felix.config.properties\" value=\"" + imageMainPath + "/weasis/conf/config.properties"  + "\" />\n");
		xmlContent.append("<!-- Required parameter. Define the code base of Weasis for the JNLP -->\n");
		xmlContent.append("<property name=\"weasis.codebase.url\" value=\"" + imageMainPath + "/weasis"+ "\" />\n");
		xmlContent.append("<!-- Required parameter. Start OSGI console on the port 17179 -->\n");
		xmlContent.append("<property name=\"gosh.args\" value=\"-sc telnetd -p 17179 start\" />\n");
		xmlContent.append("<!-- Optional parameter. Allows to have the Weasis menu bar in the top bar on Mac OS X (works only with the native Aqua look and feel) -->\n");
		xmlContent.append("<property name=\"apple.laf.useScreenMenuBar\" value=\"true\" />\n");
		xmlContent.append("</resources>\n"); 
		xmlContent.append("<!-- Main class -->\n");
		xmlContent.append("<application-desc main-class=\"org.weasis.launcher.WebstartLauncher\">\n");
		xmlContent.append("<!-- Example for opening dicom files from local foler -->\n");
		xmlContent.append("<argument>$dicom:get -l \"" + escapeXml(imagesUrl) + "\"</argument>\n");
		xmlContent.append("</application-desc>\n"); 
		xmlContent.append("</jnlp>\n");

		log.debug("Exiting Construct XML..");
		return xmlContent;
	}
}
