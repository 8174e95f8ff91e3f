/*
 * Persists one imported form group by linking it under a form domain and then saving that domain
 * through the DAO in a single call.
 */
package com.ralvovio.webapp.importer;

import com.ralvovio.autoforms.dao.AFObjectDAO;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.autoforms.FormGroup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Takes a root FormGroup and persists to DB. 
 *
 */
public class FormGroupImporter 
{
	
	private static final Logger log = LoggerFactory.getLogger(FormGroupImporter.class);

	private AFObjectDAO afObjectDao;

	public FormGroupImporter(AFObjectDAO afObjectDao) 
	{
		this.afObjectDao = afObjectDao;
	}

	public void doImport(FormDomain formDomain, FormGroup formGroup) 
	{
		// The group is added to the domain first because the save below is handed only the domain.
		formDomain.addChild(formGroup);
		log.debug("saving");
		afObjectDao.saveOrUpdateWithTx(formDomain);
		log.debug("saved");
	}
}
