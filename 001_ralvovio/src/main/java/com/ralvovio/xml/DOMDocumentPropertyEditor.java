/*
 * Converts between a DOM Document and its XML text so the Document can be bound as a JavaBeans
 * property. setAsText parses through parseDocument, which turns off external entity and DTD
 * loading, and stores the result; getAsText serializes the stored value with an identity
 * Transformer. Both log any failure and rethrow it as IllegalArgumentException. Text that
 * StringUtils.isEmpty accepts clears the value, and a null value yields null text.
 */
package com.ralvovio.xml;

import com.ralvovio.util.StringUtils;

import java.beans.PropertyEditorSupport;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class DOMDocumentPropertyEditor extends PropertyEditorSupport {
	private static final Logger log = LoggerFactory.getLogger(DOMDocumentPropertyEditor.class);

	@Override
	public String getAsText() {
		// The cast is outside the try, so a value that is not a Document throws ClassCastException
		// instead of the wrapped error.
		Document doc = (Document) getValue();

		if (doc == null) {
			return null;
		}

		try {
			// With no stylesheet the transformer copies the tree unchanged into the stream.
			Transformer tx = TransformerFactory.newInstance().newTransformer();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			tx.transform(new DOMSource(doc), new StreamResult(bos));
			return new String(bos.toByteArray());
		} catch (Exception e) {
			String msg = "Unable to get property as text: " + e.getMessage();
			log.error(msg, e);
			// Rethrowing as IllegalArgumentException follows the PropertyEditor convention for
			// values that cannot be converted.
			throw new IllegalArgumentException(msg, e);
		}
	}

	@Override
	public void setAsText(String text) throws IllegalArgumentException {
		if (StringUtils.isEmpty(text)) {
			setValue(null);
			return;
		}

		try {
			// parse string into Document object
			Document doc = parseDocument(text);
			setValue(doc);
		} catch (Exception e) {
			String msg = "Unable to parse text into document: " + e.getMessage();
			log.error(msg, e);
			throw new IllegalArgumentException(msg, e);
		}
	}

	/**
	 * Builds a new factory on each call; if the parser lacks one of these features, setFeature
	 * throws ParserConfigurationException, which setAsText wraps.
	 */
	protected Document parseDocument(String text) throws SAXException, IOException, ParserConfigurationException {
		return parseDocument(text.getBytes());
	}

	/**
	 * Parses raw bytes, so the parser takes the encoding from the byte order mark or the XML
	 * declaration.
	 */
	protected Document parseDocument(byte[] bytes) throws SAXException, IOException, ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// keep the parser from resolving external entities and DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes));
	}
}
