/*
 * Turns exportable objects (a SerialiseContext, a PatientRecord, ...) into XML with Castor and the
 * application's merged mapping from SerialiseContextCastorMapping, the same mapping the import
 * screens unmarshal with. createXsltSource marshals into a new DOM document and returns it as a
 * transformer Source; convertDomSourceToXml writes such a source to a file through an identity
 * transform.
 */
package com.ralvovio.util;

import com.ralvovio.webapp.serialisation.SerialiseContextCastorMapping;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ValidationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

public class XMLExportUtils {

	private static final Logger log = LoggerFactory.getLogger(XMLExportUtils.class);

	private XMLExportUtils() {

	}

	/**
	 * Marshals data with the Castor mapping into a new DOM document and returns that document as
	 * a DOMSource.
	 */
	public static DOMSource createXsltSource(Object data)
			throws MarshalException, ValidationException, ParserConfigurationException, MappingException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document document = factory.newDocumentBuilder().newDocument();

		Marshaller marshaller = new Marshaller(document);
		// the constructor leaves out the settings of castor.properties (Hibernate proxies marshalled
		// with their entity's mapping); setting the context again applies them
		marshaller.setInternalContext(marshaller.getInternalContext());
		marshaller.setMapping(SerialiseContextCastorMapping.getMapping());
		marshaller.marshal(data);

		return new DOMSource(document);
	}

	/**
	 * Writes the source to fileName as UTF-8 XML, replacing any existing file. A null source (the
	 * callers pass what a failed createXsltSource left) or a failed write is logged and nothing is
	 * written.
	 */
	public static void convertDomSourceToXml(String fileName, DOMSource source) {
		if (source == null) {
			log.error("No XML to write to " + fileName);
			return;
		}
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.transform(source, new StreamResult(new File(fileName)));
		} catch (TransformerException e) {
			log.error("Unable to write XML file " + fileName, e);
		}
	}
}
