/*
 * Static helpers for exchanging XML with an imaging service over HTTP. doHttpPost or doHttpGet
 * opens a connection, sends the request and returns the live connection. readResponse then reads
 * the body from that same connection, so a send call must come before a read. The send methods
 * leave the connection open on success, which makes the caller its owner.
 * getCharacterDataFromElement pulls text out of parsed DOM elements, and convertToImageStatus maps
 * transfer state words onto ReferralsUtil image status codes.
 */
package com.ralvovio.emdt.imaging;

import com.ralvovio.referrals.util.ReferralsUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ImagingUtils {

	private static final Logger log = LoggerFactory.getLogger(ImagingUtils.class);
	
	/**
	 * Returns the text of the element's first child only when that child is character data, such
	 * as a text or CDATA node. An element with no children, or whose first child is another
	 * element, yields "?". In mixed content only the leading text node is returned.
	 */
	public static String getCharacterDataFromElement(Element e) {
		Node child = e.getFirstChild();
		if (child instanceof CharacterData) {
			CharacterData cd = (CharacterData) child;
			return cd.getData();
		}
		return "?";
	}

	
	private static String makeFormParam(String name, String value) {
		return "<input type='hidden' name='" + name + "' value='" + value
				+ "'/>\n";
	}

	/**
	 * Create a connection (urlConnection) with the provided URL (targetURL) for
	 * an XML HTTPPost connection.
	 * 
	 * @param targetURL
	 * @param xmlToPost
	 * @return urlConnection
	 * @throws IOException
	 */

	public static HttpURLConnection doHttpPost(String targetURL, String xmlToPost) throws IOException {
	

		log.debug("START:: doHttpPost() of ImagingUtils.class");

		HttpURLConnection urlConnection = null;
		DataOutputStream wr = null;
		try {
			URL url = new URL(targetURL);

			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection
					.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			urlConnection.setRequestMethod("POST");

			// The body is written, flushed and closed here, but the response is not read. Callers
			// pass the returned connection to readResponse for that.
			wr = new DataOutputStream(urlConnection.getOutputStream());
			wr.writeBytes(xmlToPost);
			wr.flush();
			wr.close();

		} catch (IOException ioException) {
			ioException.printStackTrace();
			try {
				if (wr != null) {
					wr.close();
				}
			} catch (Throwable tieio) {

			}

			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			throw ioException;
		} catch (Exception exception) {

			log.error("Problem calling URL: " + exception);
		}

		log.debug("urlConnection = " + urlConnection);
		log.debug("END:: doHttpPost() of ImagingUtils.class");

		return urlConnection;
	}

	/**
	 * Create a connection (urlconnection) with the provided URL (targeturl) for
	 * an XML HTTPGet connection, with the given queryString.
	 * 
	 * @param targetURL
	 * @param queryString
	 * @return urlConnection
	 * @throws IOException
	 */
	public static HttpURLConnection doHttpGet(String targetURL,
			String queryString) throws IOException {

		log.debug("START:: doHttpGet() of ImagingUtils.class");

		HttpURLConnection urlConnection = null;
		try {
			String uriString = targetURL;

			if (!queryString.startsWith("?")) {
				uriString += "?";
			}
			uriString += queryString;

			log.info("Calling URL: " + uriString);

			URL url = new URL(uriString);
			urlConnection = (HttpURLConnection) url.openConnection();

			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(false);

			urlConnection
					.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			urlConnection.setRequestMethod("GET");

			urlConnection.connect();

		} catch (IOException ioException) {
			ioException.printStackTrace();

			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			throw ioException;
		}

		log.debug("urlConnection = " + urlConnection);
		log.debug("END:: doHttpGet() of ImagingUtils.class");

		return urlConnection;
	}

	/**
	 * Read the response in 'String' format from the HTTP connected to at the
	 * given URL
	 * 
	 * @param urlConnection
	 * @return response - XML response from received from attempt to contact
	 *         'targetURI'
	 * @throws IOException
	 */
	public static String readResponse(HttpURLConnection urlConnection)
			throws IOException {

		log.debug("START:: readResponse() of ImagingUtils.class");

		BufferedReader bufferedReader = null;
		StringBuilder response = null;
		try {
			// Bytes are decoded with the platform default charset, because no charset is passed to
			// InputStreamReader.
			bufferedReader = new BufferedReader(new InputStreamReader(
					urlConnection.getInputStream()));

			String responeLine;
			response = new StringBuilder();

			// Lines are joined with no separator, so "<a>\n<b/>\n</a>" becomes "<a><b/></a>".
			// Whitespace carried by line breaks is lost.
			while ((responeLine = bufferedReader.readLine()) != null) {
				response.append(responeLine);
			}
		} catch (IOException ioException) {
			log.error("error", ioException);
			ioException.printStackTrace();

			throw ioException;
		} finally {
			try {
				if (bufferedReader != null) {
					bufferedReader.close();
				}
			} catch (Throwable tieio) {

			}
		}

		log.debug("response = " + response.toString());
		log.debug("END:: readResponse() of ImagingUtils.class");

		return response.toString();
	}

	/**
	 * Loops over the given child element tag names; currently has no effect.
	 * 
	 * @param element
	 * @param headerChildNodes
	 */
	public static void getChildNodeDetails(Element element,
			String[] headerChildNodes) {

		for (int j = 0; j < headerChildNodes.length; j++) {
		}

	}
	
	@Deprecated
	public static Integer convertToImageStatus(String elamStatus) {
		
		// Any status not listed below keeps the default of requested. Matching ignores case, so
		// "completed" maps to the completed code. A null status throws NullPointerException.
		Integer imagingStatus = ReferralsUtil.IMAGE_STATUS_REQUESTED;

		if ( elamStatus.equalsIgnoreCase("ACCEPTED") ) {
			imagingStatus = ReferralsUtil.IMAGE_STATUS_REQUESTED;
		}
		else if ( elamStatus.equalsIgnoreCase("COMPLETED") ) {
			imagingStatus = ReferralsUtil.IMAGE_STATUS_ARRIVED_TRANSFERCOMPLETED;
		}
		else if ( elamStatus.equalsIgnoreCase("IN_PROGRESS") ||
				elamStatus.equalsIgnoreCase("TRANSFERRING") ||
				elamStatus.equalsIgnoreCase("TRANSFERRING_STUDY") ||
				elamStatus.equalsIgnoreCase("TRANSFERRING_IMAGES") ) {
			imagingStatus = ReferralsUtil.IMAGE_STATUS_SENT_TRANSFERINPROGRESS;
		}
		else if ( elamStatus.equalsIgnoreCase("REJECTED") ) {
			imagingStatus = ReferralsUtil.IMAGE_STATUS_TRANSFERFAILED;
		}
				
		return imagingStatus;
		
	}
}
