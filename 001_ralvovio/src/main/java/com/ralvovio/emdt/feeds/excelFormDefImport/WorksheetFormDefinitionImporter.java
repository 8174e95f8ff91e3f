/*
 * Builds the skeleton of a one-page, one-section form in memory. It writes a FormDefinition out as
 * XML by running the source from XMLExportUtils through a JAXP transformer with no stylesheet,
 * which copies the source unchanged to the stream.
 */
package com.ralvovio.emdt.feeds.excelFormDefImport;

import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormPage;
import com.ralvovio.entities.autoforms.FormSection;
import com.ralvovio.util.XMLExportUtils;
import com.ralvovio.webapp.serialisation.SerialiseContext;

import java.io.OutputStream;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;

public class WorksheetFormDefinitionImporter {

	
	public static void main(String [] args) {
		//set this!
		String currentDir = "/Users/someuser/Documents/Projects/FormImport/";
		//field lists
		String filename = currentDir + "Sample dataset_Field Names.xlsx";

		//set up field map		
		String tabName = "Liver Fields";
		//set up form definition
		String formName = "Liver";
		
		FormDefinition form = new FormDefinition("EMDT", formName);
		form.setLabel(formName);
		//set up pages
		FormPage page = new FormPage("EMDT", "page");
		page.setLabel("Page 1");
		page.setParent(form);
		page.setSectionsPerRow(1);
		
		form.getChildren().add(page);
		
		FormSection section = new FormSection("EMDT", "MySection");
		section.setLabel(formName);
		section.setParent(page);
				
		page.getChildren().add(section); 
	}
	
	/**
	 * Wraps the single form in a fresh SerialiseContext so only that form is exported. On success
	 * the stream is flushed and closed, so the caller cannot write to it afterwards.
	 */
	public static void export(FormDefinition formDefinition, OutputStream outStream) throws Exception {
		
        SerialiseContext ctx = new SerialiseContext();
        ctx.getFormDefinitions().add(formDefinition);

        Source source = XMLExportUtils.createXsltSource(ctx);

        TransformerFactory tFactory = TransformerFactory.newInstance();
        Transformer transformer = null;
		try {
			transformer = tFactory.newTransformer();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		}

		StreamResult result = new StreamResult(outStream);

		try {
			// A transform failure is printed and rethrown, which skips the flush and close below.
			transformer.transform(source, result);
		} catch (TransformerException e) {
			e.printStackTrace();
			throw e;
		}

		outStream.flush();
		outStream.close();
		
	}
	
	
}
