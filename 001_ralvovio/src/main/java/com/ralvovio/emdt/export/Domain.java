/*
 * Caches a FormTable for each form definition of the EMDT domain loaded through FormManager, keyed
 * by the definition's unique string. load walks groups to definitions, then pages, sections and
 * fields, turning each field into a FormColumn sized by the database maximum row size, which is
 * read first. getFormTable loads lazily on first use, and invalidate clears the cache and reloads.
 * All entry points are synchronized because they share the map and the loaded flag.
 */
package com.ralvovio.emdt.export;

import com.ralvovio.autoforms.FormManager;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.autoforms.FormField;
import com.ralvovio.entities.autoforms.FormGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("domain")
public class Domain {
	private static final Logger log = LoggerFactory.getLogger(Domain.class);
	Map<String, FormTable> forms = new HashMap<String, FormTable>();
	private boolean loaded = false;
	private int maxRowSize;

	
	
	
	public int getMaxRowSize() {
		return maxRowSize;
	}




	public void setMaxRowSize(int maxRowSize) {
		this.maxRowSize = maxRowSize;
	}




	public Domain (){
		log.info("Domain constructed");
	}
	
	/**
	 * Load errors are caught and logged, so the result is null and loaded stays false, and the
	 * next getFormTable tries the load again.
	 */
	public synchronized FormDomain invalidate(){
		FormDomain formDomain = null;
		loaded = false;
		forms.clear();
		try {
			formDomain = load();
		}catch (Throwable e) {
			log.error("error in load", e);
		}
		log.info("Domain invalidated");
		return formDomain;
	}
	
	
	
	private synchronized FormDomain load()  {
		
		setMaxRowSize(JDBCHelper.getDatabaseMaxRowSize()); // maximum row size, passed on to each form column
		
		FormManager formManager = new FormManager();
		FormDomain formDomain  = formManager.getDomain("EMDT");
		List<AFObject> groups = formDomain.find(FormGroup.class);
		for (AFObject afGrp : groups) {
			FormGroup grp = (FormGroup)afGrp;
			for (AFObject afDef : grp.getChildren()) {
				FormDefinition fd = (FormDefinition)afDef;
				FormTable formTable = new FormTable(fd);
				addColumnsOnFormTable(fd, formTable);
				String uniqueString = fd.getUniqueString();
				// A later definition with the same unique string replaces the earlier entry.
				forms.put(uniqueString, formTable);
			}
		}
		loaded = true;
		return formDomain;
	}
	
	private void addColumnsOnFormTable(FormDefinition formDefinition, FormTable formTable){
		for (AFObject afPage : formDefinition.getChildren()) {
			for (AFObject afSection : afPage.getChildren()) {
				for (AFObject afField : afSection.getChildren()) {
					FormField ff = (FormField)afField;
					if (ff == null) {
						log.error("error in load. FormField is null");
					}
					FormColumn column = new FormColumn(ff, maxRowSize);
					formTable.addColumn(column);
				}
			}
		}
	}

	public synchronized FormTable getFormTable(String uniqueString){
		if (!loaded){
			load();
		}
		return forms.get(uniqueString);
	}
	
}
