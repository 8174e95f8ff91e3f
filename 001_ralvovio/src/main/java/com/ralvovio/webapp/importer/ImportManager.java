/*
 * Turns an XML stream into form groups and stores them. Castor unmarshals the stream into a
 * SerialiseContext using a shared mapping. Each form group in that context has its parent links
 * set and is then passed to a FormGroupImporter, which adds it to the given domain and saves.
 * Parse, mapping and validation failures propagate from Castor before anything is saved.
 */
package com.ralvovio.webapp.importer;

import com.ralvovio.autoforms.dao.AFObjectDAO;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.autoforms.FormGroup;
import com.ralvovio.webapp.serialisation.SerialiseContext;
import com.ralvovio.webapp.serialisation.SerialiseContextCastorMapping;

import java.io.InputStream;
import java.util.List;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;

/**
 * Coordinates the import of form data.
 *
 */
public class ImportManager 
{
	private static final Logger log = LoggerFactory.getLogger(ImportManager.class);

	private AFObjectDAO afObjectDao;

	public ImportManager(AFObjectDAO afObjectDao)
	{
		this.afObjectDao = afObjectDao;
	}
	
	/**
	 * Takes XML in the form of an InputStream and uses Castor mapping to construct
	 * fully hydrated form objects, and imports those objects into the database.
	 * @param formDomain 
	 * 
	 * @param importData
	 * @throws MarshalException 
	 * @throws ValidationException 
	 * @throws MappingException 
	 */
	public void doImport( FormDomain formDomain, InputStream importData ) throws MarshalException, ValidationException, MappingException
	{
		// parse xml into in-memory objects using castor
		InputSource inputSrc = new InputSource( importData );

		Mapping mapping = SerialiseContextCastorMapping.getMapping();
		Unmarshaller unmarshaller = new Unmarshaller();
		unmarshaller.setMapping( mapping );
		
		// The cast assumes that the XML's root element is mapped to SerialiseContext; any other
		// root yields a ClassCastException here.
		SerialiseContext ctx = (SerialiseContext) unmarshaller.unmarshal( inputSrc );
		
		// A missing or empty group list saves nothing and raises no error.
		if( ctx.getFormGroups() != null && ctx.getFormGroups().size() > 0 )
		{
			List<FormGroup> groups = ctx.getFormGroups();
			for( FormGroup formGroup : groups ) 
			{
				formGroup.setParentOnChildren();
				log.debug("Found form group - sending to FormGroupImporter");
				// Each group leads to a separate saveOrUpdateWithTx call on the whole domain,
				// rather than one save covering all groups.
				FormGroupImporter formGroupImporter = new FormGroupImporter(afObjectDao); 
				formGroupImporter.doImport(formDomain, formGroup);
			}
		}
	}
	
	
	
	
}
