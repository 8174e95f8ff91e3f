/*
 * Loads and saves form objects through the DAO, and when a form group, form definition or field is
 * renamed it rewrites every stored reference to the old name. A rename starts in one entry method
 * and fans out into consultation notes, referral pathways and patient summaries, each matched by a
 * slash-joined path built from the old name. The reorder methods parse an encoded string of
 * type/id tokens into a new page, section and field tree, save that tree, and copy the new
 * children into the cached form domain. The audit methods turn create, delete and update events
 * into text records for the Auditor.
 */
package com.ralvovio.webapp.services.impl;

import com.ralvovio.autoforms.dao.AFObjectDAO;
import com.ralvovio.emdt.dao.ConsultationNoteDAO;
import com.ralvovio.emdt.dao.hibernate.HibernateReferralsDefinitionDAO;
import com.ralvovio.emdt.reports.dao.PatientSummaryDAO;
import com.ralvovio.emdt.utils.FormDefinitionHelper;
import com.ralvovio.entities.FormSummaryMapOrder;
import com.ralvovio.entities.ReferralsDefinition;
import com.ralvovio.entities.ReferralsDefinitionForms;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.autoforms.FormField;
import com.ralvovio.entities.autoforms.FormGroup;
import com.ralvovio.entities.autoforms.FormPage;
import com.ralvovio.entities.autoforms.FormSection;
import com.ralvovio.entities.autoforms.FormValue;
import com.ralvovio.entities.reports.PatientSummary;
import com.ralvovio.entities.reports.SummaryForm;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.auditor.Auditor;
import com.ralvovio.webapp.exception.ReferralsDefinitionException;
import com.ralvovio.webapp.services.AFObjectService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * A Service layer implementation that delegates its work to
 * {@link AFObjectDAO} and the related DAOs.
 */
@Service("afObjectService")
public class AFObjectServiceImpl implements AFObjectService {

	/** Classlogger. slf4j logger for this class. */
	private static final Logger log = LoggerFactory.getLogger(AFObjectServiceImpl.class);

	/**
	 * Separates the numeric type from the numeric id in each reorder token, as in 4/9 for type 4,
	 * id 9.
	 */
	private static final String SLASH_DELIMITER = String.valueOf('/');

	/**
	 * DAOs injected by Spring; the rename methods read and rewrite rows through all four, so each
	 * must be wired before any rename runs.
	 */
	@Autowired
	private AFObjectDAO afObjectDao;

	@Autowired
	private ConsultationNoteDAO consultationNoteDao;

	@Autowired
	private PatientSummaryDAO patientSummaryDao;

	@Autowired
	private HibernateReferralsDefinitionDAO referralsDefinitionDao;

	/**
	 * Loads up an AFObject based on it's ID
	 */
	@Override
	public AFObject load(final int id) {
		return afObjectDao.load(id);
	}

	/**
	 * Saves the given AFObject in a transaction
	 */
	@Override
	public AFObject saveOrUpdateWithTx(final AFObject item) {
		// Returns the DAO's result, which the reorder methods assign back to their local variable
		// before reading ids and children from it.
		return afObjectDao.saveOrUpdateWithTx(item);
    }

	/**
	 * Returns the form domain.
	 */
	@Override
	public FormDomain getFormDomain() {
		log.debug("Loading up FormDomain:AFObjectServiceImpl");
		// The domain is looked up by the fixed name EMDT, the same root that the group rename
		// paths begin with.
		final FormDomain domain = afObjectDao.getDomain("EMDT");
		// A missing domain is only logged, and null is returned to the caller as is.
		if (domain == null) {
			log.error("No EMDT form domain found. Has the database been initialised correctly?");
		}
		log.debug("....loaded FormDomain:AFObjectServiceImpl");
		return domain;
	}
	
	/**
	 * Determines whether another field of the enclosing form definition already uses the given name
	 */
	@Override
	public boolean isFormNameExist(AFObject o, String formName, int formType){
		// Only form types 4 and 5 are checked, and both search for type 5 objects named formName
		// within the enclosing definition; any other type falls through the switch and the method
		// returns false.
		List<AFObject> fieldObj = new ArrayList<AFObject>(50);
		AFObject formObj = null;
		
		// find the enclosing form definition
		formObj = FormDefinitionHelper.findFormDefinition(o);
			
		boolean finalFlag = false;
		switch (formType) {
			case AFObject.SECTION:
			case AFObject.FIELD:
				fieldObj = FormDefinitionHelper.getFieldList(AFObject.FIELD, formName, formObj);
				if (!fieldObj.isEmpty()) {
					for (AFObject fieldObject : fieldObj) {
						// A match with the same id as o is o itself, so keeping its own name is
						// not a clash; any other match ends the loop with true.
						if( o.getId().equals(fieldObject.getId()) )
						{
							// do nothing fields can have same name for renaming
						}
						else
						{
							finalFlag = true;
							break;
						}
					}
				} else { // basecase
					finalFlag = false;
				}
				break;
		}
		return finalFlag;
	}
	
	
	/**
	 * Evicts an AFObject from the DAO.
	 */
	@Override
	public void evict(AFObject afObject) {
		afObjectDao.evict(afObject);
	}

	/* (non-Javadoc)
	 * @see com.ralvovio.webapp.services.AFObjectService#renameFormGroupData(com.ralvovio.entities.autoforms.AFObject, java.lang.String)
	 */
	@Override
	public void renameFormGroupData(AFObject o, String previousName) {
		
		log.debug("Previous Name......" + previousName);
		
		// Nothing happens when previousName is empty or equal to the current name, so calling this
		// after a save that kept the name does nothing.
		if (StringUtils.isNotEmpty(previousName)) {
			
			if(!previousName.equals(o.getName())) {
				// Each child of the group is a form whose old path was
				// /EMDT/previousName/childName; notes, pathways and summaries stored under that
				// path move to the group's new unique string plus the child's name. For example,
				// old group Lung with child Intake turns /EMDT/Lung/Intake into o's unique string
				// followed by /Intake.
				List<AFObject> children = o.getChildren();
				for (AFObject child : children) {
					List<ConsultationNote> conList = consultationNoteDao.list("/EMDT/" + previousName + "/" + child.getName());
					
					log.debug("Consultation note list......" + conList);
					
					// A null list from the DAO is skipped rather than iterated.
					if (conList != null) {
						for (ConsultationNote consultationNote : conList) {
							consultationNote.setFormName(o.getUniqueString() + "/" + child.getName());
							consultationNoteDao.saveOrUpdate(consultationNote);
						}
					}
					// Both helpers load every referral definition and every patient summary once
					// per child, so a group with many forms scans those tables many times.
					renameGroupInPathway(o, previousName, child);
					renameGroupInSummary(o, previousName, child);
				}
			}
		}
	}

	/**
	 * this function will update the consultation note with update form defination name.
	 */
	@Override
	public void renameFormDefinitionData(AFObject o, String previousName) {
		
		log.debug("Previous Name......" + previousName);
		
		if (StringUtils.isNotEmpty(previousName)) {
			
			if(!previousName.equals(o.getName())) {
				
				// The definition's parent is cast to FormGroup, so o must sit directly under a
				// group; the old path is the group's unique string, a slash and previousName. If
				// the group's unique string is /EMDT/Lung and previousName is Intake, notes stored
				// under /EMDT/Lung/Intake are moved to o's new unique string.
				FormGroup formGroup = (FormGroup) o.getParent();
				List<ConsultationNote> conList = consultationNoteDao.list(formGroup.getUniqueString() + "/" + previousName);
				log.debug("Consultation note list......" + conList);
				
				if (conList != null) {
					for (ConsultationNote consultationNote : conList) {
						consultationNote.setFormName(o.getUniqueString());
						consultationNoteDao.saveOrUpdate(consultationNote);
					}
				}
				
				// Pathways and summaries are updated after the notes, using the same old path.
				renameFormDefinitionInPathway(o, previousName, formGroup);
				renameFormDefinitionInSummary(o, previousName, formGroup);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ralvovio.webapp.services.AFObjectService#renameFormDefinitionInSummary(com.ralvovio.entities.autoforms.AFObject, java.lang.String, com.ralvovio.entities.autoforms.FormGroup)
	 */
	@Override
	public void renameFormDefinitionInSummary(AFObject o, String previousName, FormGroup formGroup) {
		
		// Every patient summary is loaded and scanned; only the first summary form whose name
		// equals the old path is renamed, because the loop breaks on the first match.
		List<PatientSummary> patientSummaryList = patientSummaryDao.list();
		
		for (PatientSummary patientSummary : patientSummaryList) {
			boolean changed = false;
			
			for (SummaryForm summaryForm : patientSummary.getSummaryForms()) {
				
				if (summaryForm.getFormName().equals(formGroup.getUniqueString() + "/" + previousName)) {
					summaryForm.setFormName(o.getUniqueString());
					changed = true;
					break;
				}
			}
			
			if (changed) {
				// A summary without an id has never been persisted and is saved; one with an id is
				// merged back.
				if (patientSummary.getId() == null) {
					patientSummaryDao.save(patientSummary);
				} else {
					patientSummaryDao.merge(patientSummary);
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ralvovio.webapp.services.AFObjectService#renameFormDefinitionInPathway(com.ralvovio.entities.autoforms.AFObject, java.lang.String, com.ralvovio.entities.autoforms.FormGroup)
	 */
	@Override
	public void renameFormDefinitionInPathway(AFObject o, String previousName, FormGroup formGroup) {
		
		// Every referral definition is scanned; in each one, only the first form entry whose full
		// path equals the old path gets the new path and name.
		List<ReferralsDefinition> referralsDefinitionList = referralsDefinitionDao.list();
		
		for (ReferralsDefinition referralsDefinition : referralsDefinitionList) {
			boolean changed = false;
			
			for (ReferralsDefinitionForms forms : referralsDefinition.getFormsSet().keySet()) {
				
				if (forms.getFormFullPath().equals(formGroup.getUniqueString() + "/" + previousName)) {
					forms.setFormFullPath(o.getUniqueString());
					forms.setFormName(o.getName());
					changed = true;
					break;
				}
			}
			
			if (changed) {
				
				// The summary-map ordering holds its own copy of the path and name, so the first
				// non-null entry of type Form with the old path is brought in line too; entries of
				// other types are left alone.
				for (FormSummaryMapOrder formSummaryMap : referralsDefinition.getFormSummaryMapOrder()) {
					
					if (formSummaryMap != null && formSummaryMap.getType().equals("Form") && formSummaryMap.getFormFullPath().equals(formGroup.getUniqueString() + "/" + previousName)) {
						formSummaryMap.setFormOrSummaryName(o.getName());
						formSummaryMap.setName(o.getName());
						formSummaryMap.setFormFullPath(o.getUniqueString());
						break;
					}
				}
				
				// A failed save is printed and the loop goes on, so one failing definition does
				// not stop the rest from being renamed.
				try {
					referralsDefinitionDao.editReferralsDefinitionBasedOnId(referralsDefinition);
				} catch (ReferralsDefinitionException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * After an import, points the first Form entry in each pathway whose path matches the
	 * definition's unique string at the definition's id. Every definition in the list is written
	 * back through the DAO whether or not an entry matched, and a failed write is printed while
	 * the rest continue.
	 */
	@Override
	public void renameFormDefinitionIdInPathwayAfterImport(List<ReferralsDefinition> referralsDefinitionList, AFObject formDefiniton) {
		
		for (ReferralsDefinition referralsDefinition : referralsDefinitionList) {
			
			for (FormSummaryMapOrder formSummaryMap : referralsDefinition.getFormSummaryMapOrder()) {
				
				if (formSummaryMap != null && formSummaryMap.getType().equals("Form") && formSummaryMap.getFormFullPath().equals(formDefiniton.getUniqueString())) {
					formSummaryMap.setFormSummaryId(formDefiniton.getId());
					break;
				}
			}
			try {
				referralsDefinitionDao.editReferralsDefinitionBasedOnId(referralsDefinition);
			} catch (ReferralsDefinitionException e) {
				e.printStackTrace();
			}
		}		
	}
	
	
	/**
	 *Updated all the consultation note's values with the updated formField.
	 */
	@Override
	public void renameFormFieldData(AFObject afoField, String previousName) {
		
		log.debug("Changed Name......" + afoField.getName());
		log.debug("Previous Name......" + previousName);
		
		if (StringUtils.isNotEmpty(previousName)) {
			
			if(!previousName.equals(afoField.getName())) {
				
				// Climbs three parents, from field to section to page to definition, and casts the
				// top one to FormDefinition; a field at any other depth fails the cast.
				FormDefinition formDefinition = (FormDefinition) afoField.getParent().getParent().getParent(); 
				
				// Notes are found by the definition's unique string, and each note keeps its
				// answers in a map keyed by field name.
				List<ConsultationNote> conList = consultationNoteDao.list(formDefinition.getUniqueString());
				
				log.debug("Consultation notes to update: " + conList.size());
				
				for (ConsultationNote consultationNote : conList) {
					
					Map<String, FormValue> valueMap = consultationNote.getValues();
					// Only notes that hold a value under the old name are rewritten and saved; the
					// others are left untouched.
					FormValue formValue = valueMap.get(previousName);
					if (formValue != null) {
						// The value is renamed and put under the new key before the old key is
						// dropped, and any value already under the new name is replaced. For
						// example, a note holding {age: 42} renamed from age to ageYears ends with
						// {ageYears: 42}.
						formValue.setName(afoField.getName());
						valueMap.put(afoField.getName(), formValue);
						valueMap.remove(previousName);
						consultationNote.setValues(valueMap);
						consultationNoteDao.saveOrUpdate(consultationNote);
					}
				}
				log.debug("Finished");
			}
		}
	}
	
	/**
	 *Rename the formfullpath into summary.
	 */
	private void renameGroupInSummary(AFObject o, String previousName, AFObject child) {
		
		// Same rule as the definition rename but matching /EMDT/previousName/childName, the old
		// path of one form inside the renamed group; the first match in each summary is renamed
		// and the summary is saved or merged.
		List<PatientSummary> patientSummaryList = patientSummaryDao.list();
		
		for (PatientSummary patientSummary : patientSummaryList) {
			boolean changed = false;
			
			for (SummaryForm summaryForm : patientSummary.getSummaryForms()) {
				
				if (summaryForm.getFormName().equals("/EMDT/" + previousName + "/" + child.getName())) {
					summaryForm.setFormName(o.getUniqueString() + "/" + child.getName());
					changed = true;
					break;
				}
			}
			
			if (changed) {
				if (patientSummary.getId() == null) {
					patientSummaryDao.save(patientSummary);
				} else {
					patientSummaryDao.merge(patientSummary);
				}
			}
		}
	}
	
	/**
	 *Rename the form group name into pathway.
	 */
	private void renameGroupInPathway(AFObject o, String previousName, AFObject child) {
		
		// Matches the same old group path as the summary helper and rewrites only the full path;
		// the form entry's name is kept, since the form itself keeps its name.
		List<ReferralsDefinition> referralsDefinitionList = referralsDefinitionDao.list();
		
		for (ReferralsDefinition referralsDefinition : referralsDefinitionList) {
			boolean changed = false;
			
			for (ReferralsDefinitionForms forms : referralsDefinition.getFormsSet().keySet()) {
				
				if (forms.getFormFullPath().equals("/EMDT/" + previousName + "/" + child.getName())) {
					forms.setFormFullPath(o.getUniqueString() + "/" + child.getName());
					changed = true;
					break;
				}
			}
			
			if (changed) {
				for (FormSummaryMapOrder formSummaryMap : referralsDefinition.getFormSummaryMapOrder()) {
					
					if (formSummaryMap != null && formSummaryMap.getType().equals("Form") && formSummaryMap.getFormFullPath().equals("/EMDT/" + previousName + "/" + child.getName())) {
						formSummaryMap.setFormFullPath(o.getUniqueString() + "/" + child.getName());
						break;
					}
				}
				try {
					referralsDefinitionDao.editReferralsDefinitionBasedOnId(referralsDefinition);
				} catch (ReferralsDefinitionException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ralvovio.webapp.services.AFObjectService#auditFormCreation(com.ralvovio.entities.User, com.ralvovio.entities.autoforms.AFObject, com.ralvovio.entities.autoforms.AFObject)
	 */
	@Override
	public void auditFormCreation(User user, AFObject o, AFObject child) {
		// The message is chosen by the type of the new child, while o is the container it was
		// added to. A child of none of these types leaves action and message null, and the record
		// is still written with those nulls.
		String auditAction = null;
		String formMsg = null;
		if (child instanceof FormGroup) {
			auditAction = "Form Group Created";
			formMsg = "Form Group " + child.getName() + " Created in Domain Name :" + o.getName();
		} else if (child instanceof FormDefinition) {
			auditAction = "Form Definition Created";
			formMsg = "Form Definition " + child.getName() + " Created in Group Name :" + o.getName();
		} else if (child instanceof FormPage) {
			auditAction = "Form Page Created";
			formMsg = "Form Page " + child.getName() + " Created in Form Definition :" + o.getName();
		} else if (child instanceof FormSection) {
			auditAction = "Form Section Created";
			formMsg = "Form Section " + child.getName() + " Created in Form Page :" + o.getName();
		} else if (child instanceof FormField) {
			auditAction = "Form Field Created";
			formMsg = "Form Field " + child.getName() + " Created in Form Section :" + o.getName();
		}
		
		Auditor.logAuditRecords(user.getId(), null, auditAction, formMsg, "EMDT", null);
	}
	
	/* (non-Javadoc)
	 * @see com.ralvovio.webapp.services.AFObjectService#auditFormDeletion(com.ralvovio.entities.User, com.ralvovio.entities.autoforms.AFObject, com.ralvovio.entities.autoforms.AFObject)
	 */
	@Override
	public void auditFormDeletion(User user, AFObject o, AFObject child) {
		String auditAction = null;
		String formMsg = null;
		// Unlike creation, the branch is chosen by the parent's type, and each parent type implies
		// the child's kind; for example, a FormGroup parent records a form definition deletion.
		if (o instanceof FormDomain) {
			auditAction = "Form Group Deleted";
			formMsg = "Form Group: " + child.getName() + " Deleted in Form Domain :" + o.getName();
		} else if (o instanceof FormGroup) {
			auditAction = "Form Definition Deleted";
			formMsg = "Form Definition: " + child.getName() + " Deleted in Group Name :" + o.getName();
		} else if (o instanceof FormDefinition) {
			auditAction = "Form Page Deleted";
			formMsg = "Form Page: " + child.getName() + " Deleted in Form Definition :" + o.getName();
		} else if (o instanceof FormPage) {
			auditAction = "Form Section Deleted";
			formMsg = "Form Section: " + child.getName() + " Deleted in Form Page :" + o.getName();
		} else if (o instanceof FormSection) {
			auditAction = "Form Field Deleted";
			formMsg = "Form Field: " + child.getName() + " Deleted in Form Section :" + o.getName();
		}
		
		Auditor.logAuditRecords(user.getId(), null, auditAction, formMsg, "EMDT", null);
	}
	
	/* (non-Javadoc)
	 * @see com.ralvovio.webapp.services.AFObjectService#auditFormUpdation(com.ralvovio.entities.User, com.ralvovio.entities.autoforms.AFObject)
	 */
	@Override
	public void auditFormUpdation(User user, AFObject o) {
		// Each branch records the object's current settings and reads the parent's name for every
		// type but the domain, so all types except FormDomain need a non-null parent.
		String auditAction = null;
		String formMsg = null;
		if (o instanceof FormGroup) {
			auditAction = "Form Group Updated";
			formMsg = "Form Group " + o.getName() + " Updated in Domain Name :" + o.getParent().getName() + 
					" with label: " + o.getLabel() + " notes:" + o.getDescription() + 
					" tumor group: " + o.getTumourGroup();
		} else if (o instanceof FormDefinition) {
			FormDefinition fd = (FormDefinition) o;
			auditAction = "Form Definition Updated";
			formMsg = "Form Definition " + o.getName() + " Updated in Group Name :" + o.getParent().getName() + 
					" with label: " + o.getLabel() + " notes:" + o.getDescription() + 
					" tumor group: " + o.getTumourGroup() + " Colour: " + o.getColourCode() + " Primary Key Field: " + fd.getPrimaryKeyField() +
					" Owner: " + fd.getOwner();
		} else if (o instanceof FormPage) {
			FormPage fp = (FormPage) o;
			auditAction = "Form Page Updated";
			formMsg = "Form Page " + o.getName() + " Updated in Form Definition :" + o.getParent().getName() + 
					" with label: " + o.getLabel() + " notes:" + o.getDescription() + 
					" Sections per row: " + fp.getSectionsPerRow();
		} else if (o instanceof FormSection) {
			auditAction = "Form Section Updated";
			formMsg = "Form Section " + o.getName() + " Updated in Form Page :" + o.getParent().getName() + 
					" with label: " + o.getLabel() + " notes:" + o.getDescription() + " Height: " + o.getHeight() +
					" Width: " + o.getWidth() + " h align: " + o.getHAlign() + " v align:" + o.getVAlign();
		} else if (o instanceof FormField) {
			FormField formField =  (FormField) o;
			auditAction = "Form Field Updated";
			formMsg = "Form Field " + o.getName() + " Updated in Form Section :" + o.getParent().getName() +
					" with label: " + o.getLabel() + " notes:" + o.getDescription() + " Label Type: " + o.getLabelType() + 
					" Label Alignment:" + o.getAlignment() +" Label URL " + o.getLabelUrl() + " Style: " + formField.getStyle() +
					" Width: " + o.getWidth();
		} else if (o instanceof FormDomain) {
			auditAction = "Form Domain Updated";
			formMsg = "Form Domain updated :" + o.getName() + " with label: " + o.getLabel();
		}
		
		Auditor.logAuditRecords(user.getId(), null, auditAction, formMsg, "EMDT", null);
	}

	/* (non-Javadoc)
	 * @see com.ralvovio.webapp.services.AFObjectService#reorderPage(java.lang.String, com.ralvovio.entities.autoforms.AFObject, com.ralvovio.entities.autoforms.FormDomain)
	 */
	@Override
	public AFObject reorderPage(String reorderStr, AFObject formDef, FormDomain formDomain) {
		// Rebuilds the whole page, section and field tree of formDef from reorderStr. Every
		// existing page, section and field is first indexed by id, so the string can only name
		// objects already under this definition.
		List<AFObject> newPageList;
		Map<Integer, AFObject> afObjectIdMap = getAFObjectIdMap(formDef, AFObject.PAGE);
		LinkedHashMap<String, String> childParentMap = new LinkedHashMap<>();
		List<String> parentList = new ArrayList<>();
		
		// Fills parentList with the top-level tokens in string order and childParentMap with each
		// parent token's #-joined children.
		getchildParentMap(reorderStr, childParentMap, parentList);
		
		newPageList = new ArrayList<>();
		for(String parent : parentList) {
			// Each token is type/id; only type 3 tokens become pages, and inside them only type 4
			// sections and type 5 fields are kept, while tokens of other types are dropped.
			String[] idPage = parent.split(SLASH_DELIMITER);
			int pageType = Integer.parseInt(idPage[0]);
			int pageId = Integer.parseInt(idPage[1]);
			if(pageType == AFObject.PAGE) {
				AFObject page = afObjectIdMap.get(pageId);
				// Children are cleared first, so a page, section or field that the string lists
				// nothing under ends up with no children.
				page.setChildren(new ArrayList<AFObject>());
				String childrenSection = childParentMap.get(parent);
				if(childrenSection != null && !"".equals(childrenSection)) {
					String[] sectionArr = childrenSection.split("#");
					List<AFObject> newSectionList = new ArrayList<>();
					for(String childSection : sectionArr) {
						String[] idSection = childSection.split(SLASH_DELIMITER);
						int typeSec = Integer.parseInt(idSection[0]);
						int idSec = Integer.parseInt(idSection[1]);
						if(typeSec == AFObject.SECTION) {
							AFObject section = afObjectIdMap.get(idSec);
							section.setChildren(new ArrayList<AFObject>());
							// Parent links are reset as well, so a section moved to another page
							// now points at its new page.
							section.setParent(page);
							String childrenFields = childParentMap.get(childSection);
							if(childrenFields != null && !childrenFields.equals("")) {
								String[] fieldsArr = childrenFields.split("#");
								List<AFObject> newFieldList = new ArrayList<>();
								for(String fields : fieldsArr) {
									String[] idFields = fields.split(SLASH_DELIMITER);
									int typeFld = Integer.parseInt(idFields[0]);
									int idFld = Integer.parseInt(idFields[1]);
									if(typeFld == AFObject.FIELD) {
										AFObject field = afObjectIdMap.get(idFld);
										field.setChildren(new ArrayList<AFObject>());
										field.setParent(section);
										newFieldList.add(field);
									}
								}
								section.setChildren(newFieldList);
							}
							newSectionList.add(section);
						}
					}
					page.setChildren(newSectionList);
				}
				newPageList.add(page);
			}
		}
		formDef.setChildren(newPageList);
		// The saved object returned by the DAO replaces formDef, and its id and children are what
		// the cached domain receives.
		formDef = saveOrUpdateWithTx(formDef);
		// Copies the new page list onto the matching definition in the in-memory domain, so later
		// reads from formDomain see the new order without a reload.
		for(AFObject formGroup : formDomain.getChildren()) {
			if(formGroup != null) {
				for(AFObject formDefinition : formGroup.getChildren()) {
					if(formDefinition != null && Objects.equals(formDef.getId(), formDefinition.getId())) {
						formDefinition.setChildren(formDef.getChildren());
					}
				}
			}
		}
		return formDef;
	}

	/* (non-Javadoc)
	 * @see com.ralvovio.webapp.services.AFObjectService#reorderSection(java.lang.String, com.ralvovio.entities.autoforms.AFObject, com.ralvovio.entities.autoforms.FormDomain)
	 */
	@Override
	public AFObject reorderSection(String reorderStr, AFObject page, FormDomain formDomain) {
		List<AFObject> newSectionList;
		// Same scheme one level down: the sections under one page and their fields are indexed by
		// id, and top-level type 4 tokens become the page's new section list.
		Map<Integer, AFObject> afObjectIdMap = getAFObjectIdMap(page, AFObject.SECTION);
		LinkedHashMap<String, String> childParentMap = new LinkedHashMap<>();
		List<String> parentList = new ArrayList<>();
		
		getchildParentMap(reorderStr, childParentMap, parentList);
		
		newSectionList = new ArrayList<>();
		for(String parent : parentList) {
			String[] idSection = parent.split(SLASH_DELIMITER);
			int typeSec = Integer.parseInt(idSection[0]);
			int idSec = Integer.parseInt(idSection[1]);
			if(typeSec == AFObject.SECTION) {
				AFObject section = afObjectIdMap.get(idSec);
				section.setChildren(new ArrayList<AFObject>());
				section.setParent(page);
				String childrenFields = childParentMap.get(parent);
				if(childrenFields != null && !childrenFields.equals("")) {
					String[] fieldsArr = childrenFields.split("#");
					List<AFObject> newFieldList = new ArrayList<>();
					for(String fields : fieldsArr) {
						String[] idFields = fields.split(SLASH_DELIMITER);
						int typeFld = Integer.parseInt(idFields[0]);
						int idFld = Integer.parseInt(idFields[1]);
						if(typeFld == AFObject.FIELD) {
							AFObject field = afObjectIdMap.get(idFld);
							field.setChildren(new ArrayList<AFObject>());
							field.setParent(section);
							newFieldList.add(field);
						}
					}
					section.setChildren(newFieldList);
				}
				newSectionList.add(section);
			}
			page.setChildren(newSectionList);
		}
		// The matching page is found by id three levels down the domain, through groups and
		// definitions, and given the saved page's sections.
		page = saveOrUpdateWithTx(page);
		for(AFObject formGroup : formDomain.getChildren()) {
			if(formGroup != null) {
				for(AFObject formDefinition : formGroup.getChildren()) {
					if(formDefinition != null) {
						for(AFObject formPage : formDefinition.getChildren()) {
							if(formPage != null && Objects.equals(formPage.getId(), page.getId())) {
								formPage.setChildren(page.getChildren());
							}
						}
					}
				}
			}
		}
		return page;
	}

	/* (non-Javadoc)
	 * @see com.ralvovio.webapp.services.AFObjectService#reorderFields(java.lang.String, com.ralvovio.entities.autoforms.AFObject, com.ralvovio.entities.autoforms.FormDomain)
	 */
	@Override
	public AFObject reorderFields(String reorderStr, AFObject section, FormDomain formDomain) {
		List<AFObject> newFieldList;
		// Only the section's own fields are indexed; top-level type 5 tokens, in string order,
		// become its new field list, and nested entries are ignored.
		Map<Integer, AFObject> afObjectIdMap = getAFObjectIdMap(section, AFObject.FIELD);
		LinkedHashMap<String, String> childParentMap = new LinkedHashMap<>();
		List<String> parentList = new ArrayList<>();
		
		getchildParentMap(reorderStr, childParentMap, parentList);
		
		newFieldList = new ArrayList<>();
		for(String parent : parentList) {
			String[] idFields = parent.split(SLASH_DELIMITER);
			int typeFld = Integer.parseInt(idFields[0]);
			int idFld = Integer.parseInt(idFields[1]);
			if(typeFld == AFObject.FIELD) {
				AFObject field = afObjectIdMap.get(idFld);
				field.setChildren(new ArrayList<AFObject>());
				field.setParent(section);
				newFieldList.add(field);
			}
		}
		section.setChildren(newFieldList);
		section = saveOrUpdateWithTx(section);
		return section;
	}

	/**
	 * this function maps each parent id to its "#"-separated child ids and collects
	 * the ids without a parent in the parent list
	 * @param reorderStr
	 * @param childParentMap
	 * @param parentList
	 */
	private void getchildParentMap(String reorderStr, LinkedHashMap<String, String> childParentMap,
			List<String> parentList) {
		// Items are split on & and each item on = into a key and a parent. The key loses its first
		// five characters and its last character, leaving a type/id token. An empty or literal
		// null parent marks a top-level token; any other parent collects the token, joined with #
		// onto an already recorded value longer than one character. For example,
		// abcde3/7]=null&abcde4/9]=3/7&abcde4/8]=3/7 gives parentList [3/7] and the map {3/7:
		// 4/9#4/8}.
		String[] itemValues = reorderStr.split("&");
		for(String items : itemValues) {
			String[] keyValues = items.split("=", -1);
			String child = keyValues[0];
			child = child.substring(5, child.length() - 1);
			String parent = keyValues[1];
			String mapVal = "";
			
			if(!StringUtils.isEmpty(parent) && !parent.equals("null")) {
				mapVal = childParentMap.get(parent);
				if(mapVal != null && !mapVal.equals("null") && mapVal.length() > 1) {
					mapVal = mapVal + "#" + child;
				} else {
					mapVal = child;
				}
				childParentMap.put(parent, mapVal);
			} else {
				parentList.add(child);
			}
		}
	}

	/**
	 * function create id to AFObject  Map for further operation.
	 * @param afObject
	 * @param afObjectType
	 * @return
	 */
	private Map<Integer, AFObject> getAFObjectIdMap(AFObject afObject, int afObjectType) {
		/* Take the whole page to map Id and AFObject */
		Map<Integer, AFObject> afObjectIdMap = new HashMap<>();
		// Type 3 indexes the pages, sections and fields below a definition, type 4 the sections
		// and fields below a page, and type 5 the fields below a section; any other type returns
		// an empty map. All levels share one map keyed by id.
		if(afObjectType == AFObject.PAGE) {
			for(AFObject formPage : afObject.getChildren()) {
				afObjectIdMap.put(formPage.getId(), formPage);
				for(AFObject formSection : formPage.getChildren()) {
					afObjectIdMap.put(formSection.getId(), formSection);
					for(AFObject formField : formSection.getChildren()) {
						afObjectIdMap.put(formField.getId(), formField);
					}
				}
			}
		}
		
		/* Take the whole page to map Id and AFObject */
		else if(afObjectType == AFObject.SECTION) {
			for(AFObject formSection : afObject.getChildren()) {
				afObjectIdMap.put(formSection.getId(), formSection);
				for(AFObject formField : formSection.getChildren()) {
					afObjectIdMap.put(formField.getId(), formField);
				}
			}
		}
		
		/* Take the whole section to map Id and AFObject */
		else if(afObjectType == AFObject.FIELD) {
			for(AFObject formField : afObject.getChildren()) {
				afObjectIdMap.put(formField.getId(), formField);
			}
		}
		
		return afObjectIdMap;
	}

	/**
	 * this function find the form definition by name. first find in the loaded form domain
	 * if the formdefinition not found then look it up in the 'EMDT' domain
	 */
	@Override
	public FormDefinition getFormDefinition(String formName) {
		// The cached domain is searched first, and only a miss falls back to a DAO query in the
		// EMDT domain. Both results are cast to FormDefinition, so a name that matches another
		// kind of object fails the cast.
		FormDefinition def = (FormDefinition)getFormDomain().find(formName);
		if (def == null) {
			def = (FormDefinition)afObjectDao.getFormObjectInDomain("EMDT", FormDefinition.class, formName);
		}
		return def;
	}
	
	/**
	 * Delegates straight to the DAO with the raw class and the name.
	 */
	@Override
	public AFObject getObjectBasedonLabel(@SuppressWarnings("rawtypes") Class clazz, String name) {
		return afObjectDao.getObjectBasedonLabel(clazz, name);
	}
}
