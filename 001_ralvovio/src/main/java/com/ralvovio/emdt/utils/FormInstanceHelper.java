/*
 * Finds, within a care spell, the consultation notes of the same form whose primary key field
 * holds the same value as the given note. The form definition, looked up through the form domain,
 * names that key field. Without a definition or a key field, nothing is returned. The service
 * beans are fetched from the Spring context once, when the class is first loaded, so that context
 * must be ready by then.
 */
package com.ralvovio.emdt.utils;

import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.webapp.HibernateSession;
import com.ralvovio.webapp.services.AFObjectService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormInstanceHelper {

	private static final Logger log = LoggerFactory.getLogger(FormInstanceHelper.class);

	private static ConsultationNoteService consultationNoteService;
	private static AFObjectService afObjectService;
	
	static{
		consultationNoteService = (ConsultationNoteService)SpringApplicationContext.getBean("consultationNoteService");
		afObjectService = (AFObjectService)SpringApplicationContext.getBean("afObjectService");
	}
	
	/**
	 * Returns the notes of the care spell with the same form whose primary key field value
	 * matches that of the given note.
	 * 
	 * @param cs
	 * @param cn
	 * @param fd
	 */
	public static List<ConsultationNote> getConsultationNoteUpdateList(
		CareSpell cs, ConsultationNote cn, FormDomain fd) {
		
		List<ConsultationNote> consultationNoteUpdateList = new ArrayList<ConsultationNote>();

		FormDefinition formDefinition = (FormDefinition)fd.find(cn.getFormName());
		String primaryKeyField = null ;
		if (formDefinition !=null){
			primaryKeyField = formDefinition.getPrimaryKeyField();
		}
		log.debug("primary Key Field......... "+primaryKeyField);
		log.debug("Form Definition......... "+formDefinition);
		
		// A missing form definition, a null key field, or one that is blank after trimming skips
		// the query and returns an empty list.
		if ( primaryKeyField !=null && !"".equals(primaryKeyField.trim() )){
			List<ConsultationNote> consultationNoteList = consultationNoteService.list(cs, cn.getFormName());

			for (ConsultationNote consultationNote : consultationNoteList) {
				// If the given note has no value for the key field, no note matches and the result
				// is empty.
				if ( cn.getSingleValue(primaryKeyField) !=null && cn.getValue(primaryKeyField).equals(consultationNote.getValue(primaryKeyField))) {
					consultationNoteUpdateList.add(consultationNote);
				}
			}
			// The whole fetched list is passed to HibernateSession.evict after filtering,
			// including the notes being returned.
			HibernateSession.evict(consultationNoteList);
		}
		return consultationNoteUpdateList;
	}

}
