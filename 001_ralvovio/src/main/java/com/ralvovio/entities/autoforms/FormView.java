/*
 * Tracks which page of a FormDefinition is being shown for a ConsultationNote and works out the
 * JSP that renders it. Pages are the form's children, and a zero-based index selects one. The
 * navigation methods check that index against the child count. getRenderer looks on disk for a
 * page-specific JSP, falls back to a standard renderer, and records a hit in customForm.
 * getFormView loads the definition, loads or creates the note, and fills in the label and button
 * text.
 */
package com.ralvovio.entities.autoforms;

import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.util.StringUtils;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormView{
	private static final Logger log = LoggerFactory.getLogger(FormView.class);

	private FormDefinition form;
	private int currentPageIndex;
	private ConsultationNote note;
	private String rootDir;
	private String sourceModule;
	private String labelValue;
	private String buttonValue;
	private String formName;
	private boolean customForm = false;

	public boolean isCustomForm() {
		return customForm;
	}

	public void setCustomForm(boolean customForm) {
		this.customForm = customForm;
	}

	public FormView(FormDefinition form, ConsultationNote note, String rootDir) {
		this.form = form;
		this.note = note;
		this.rootDir = rootDir;
	}

	public FormView(FormDefinition form, ConsultationNote note, String rootDir, String sourceModule) {
		this.form = form;
		this.note = note;
		this.rootDir = rootDir;
		this.sourceModule = sourceModule;
	}

	public FormView(FormDefinition form) {
		this.form = form;
	}
	/**
	 * Retrieve the current FormPage that we are processing
	 * @return the FormPage
	 */
	public FormPage getCurrentPage(){
		if(form.getChildren().size() == 0){
			//no pages found
			return null;
		}
		// There is no bounds check, so an index at or past the page count throws
		// IndexOutOfBoundsException. setCurrentPageIndex accepts any int.
		return (FormPage) form.getChildren().get(currentPageIndex);
	}
	/**
	 * Return the index of the form page we are working on
	 * @return the current page index
	 */
	public int getCurrentPageIndex(){
		return this.currentPageIndex;
	}

	public void setCurrentPageIndex(int currentPageIndex){
		this.currentPageIndex = currentPageIndex;
	}

	public boolean isNextPageAvailable(){
		// With 3 pages, indexes 0 and 1 have a next page and index 2 does not. With no pages, size
		// minus 1 is -1, so this is false.
		return currentPageIndex < (form.getChildren().size() - 1);
	}

	public boolean isPreviousPageAvailable(){
		return currentPageIndex > 0;
	}

	public int getTotalPages(){
		return form.getChildren().size();
	}

	public FormDefinition getForm() {
		return form;
	}

	public void setForm(FormDefinition form) {
		this.form = form;
	}

	public ConsultationNote getNote() {
		return note;
	}

	public void setNote(ConsultationNote note) {
		this.note = note;
	}

	public String getSourceModule() {
		return sourceModule;
	}

	public void setSourceModule(String sourceModule) {
		this.sourceModule = sourceModule;
	}

	public String getLabelValue() {
		return labelValue;
	}

	public void setLabelValue(String labelValue) {
		this.labelValue = labelValue;
	}

	public String getButtonValue() {
		return buttonValue;
	}

	public void setButtonValue(String buttonValue) {
		this.buttonValue = buttonValue;
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	public String getRenderer(){
		// Template files are numbered from 1, so page index 0 looks for 1.jsp.
		int page =  this.getCurrentPageIndex() + 1;
		// Only a sourceModule of "responses", in any letter case, takes this branch. Every other
		// value, null included, takes the second branch, which needs the form to have a parent.
		if(sourceModule != null && "responses".equalsIgnoreCase(sourceModule)){
			//Response
			File file = new File(this.rootDir + File.separatorChar + sourceModule + File.separatorChar +"tiles" + File.separatorChar + "forms" + File.separatorChar +
								this.form.getName() + File.separatorChar + page + ".jsp");
			log.debug("Looking for page template: " + file.getAbsolutePath());
			// customForm records whether the current page has its own template file.
			this.customForm = file.exists();
			return this.customForm ?
					  "/referrals/tiles/forms/" + this.form.getName() +"/" + page + ".jsp":
							  "/referrals/tiles/forms/standardResponseFormRenderer.jsp";
		} else {
			//CNF
			File file = new File(this.rootDir + File.separatorChar +"emdt"+ File.separatorChar + "tiles" + File.separatorChar + "forms" + File.separatorChar +
								  this.form.getParent().getName() + File.separatorChar + this.form.getName() + File.separatorChar + page + ".jsp");
			log.debug("Looking for page template: " + file.getAbsolutePath());
			log.info("Using custom renderer? " + file.exists());
			this.customForm = file.exists();
			return this.customForm ?
					  "/emdt/tiles/forms/" + this.form.getParent().getName() +"/" + this.form.getName() + "/" + page + ".jsp":
							  "/emdt/tiles/forms/standardFormRenderer.jsp";
		}

	}


	public static FormView getFormView(FormDomain formDomain,
			String consultationNoteId,
			String formId,
			String patientId,
			String letterPath,
			User user){

		// Both services are looked up by bean name on every call.
		ConsultationNoteService consultationNoteService = (ConsultationNoteService)SpringApplicationContext.getBean("consultationNoteService");
		PatientService patientService = (PatientService)SpringApplicationContext.getBean("patientService");

		//open up form / if not create one.
		FormView formView = null;
		ConsultationNote note = null;//just in case we need to create one.

		//get this form
		FormDefinition fd = (FormDefinition) formDomain.find(FormDefinition.class, Integer.valueOf(Integer.parseInt(formId)));

		//this is either a save or an update.
		try {
			// A positive id loads the existing note, while an empty, zero or negative id builds a
			// new one. A non-numeric id throws inside the try, and the method then returns null.
			if (StringUtils.isNotEmpty(consultationNoteId) && Integer.parseInt(consultationNoteId) > 0) {
				note = consultationNoteService.load(Integer.parseInt(consultationNoteId));
			} else {
				//this is a new form - set up all the sources, creator etc of the note that we need
				Patient patient = patientService.getPatientById(Integer.parseInt(patientId));
				note = new ConsultationNote();
				note.setCreatedByUser(user);
				note.setModifiedByUser(user);
				note.setFormName(fd.getPath().toString());

				Integer csid = null;
				List<CareSpell> csList = patient.getCareSpells();
				if(csList != null && csList.size() != 0){
					// The last care spell in the list is used. With none, csid stays null and the
					// note is saved with no care spell.
					csid = csList.get(csList.size()-1).getId();//last care spell
				} else {
					//hmm, this patient has no care-spells.  WHY?
					log.error("Current patient does not have any carespells!  Why?");
				}
				log.debug("setting note.csid to " + csid + ", was previously " + note.getCareSpellId());
				note.setCareSpellId(csid);

			}
			// letterPath becomes rootDir and sourceModule is fixed to "emdt", so getRenderer
			// always takes its second branch for views built here.
			formView = new FormView(fd, note,letterPath,"emdt");
			String formName = formView.getForm().getName();
			String labelValue = formView.getForm().getLabel();
			// construct formView
			formView = constructFormView(formView, formName, labelValue);


		} catch (Exception e) {
			// Any failure after the form is found is logged and swallowed, so callers must handle
			// a null return.
			log.error("Unablt to run summary", e);
		}
		return formView;
	}

	private static FormView constructFormView(FormView formView, String formName, String labelValue) {
		formView.setLabelValue(labelValue);

		// The match is exact and case-sensitive. With label "Referral", a form named "Response"
		// gets "Send Referral" and any other gets "Save Referral".
		if ("Response".equals(formName)) {
			formView.setButtonValue("Send " + labelValue);
		} else {
			formView.setButtonValue("Save " + labelValue);
		}
		formView.setFormName(formName);
		return formView;
	}

}
