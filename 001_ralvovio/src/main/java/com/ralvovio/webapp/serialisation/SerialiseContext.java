/*
 * Root object of the application's XML import and export files (element serialise-context,
 * mapped by SerialiseContext.cmf.xml together with the mappings SerialiseContextCastorMapping
 * merges). Each kind of exportable record has its own list: form groups and form definitions,
 * consultation notes, patient summaries, queries, referral pathways, users and database-backed
 * named lists. An export fills the lists it needs and marshals the context; an import unmarshals
 * a file into a context and reads the lists back. Every list starts empty.
 */
package com.ralvovio.webapp.serialisation;

import com.ralvovio.emdt.spring.ConsultationNoteExportWrapper;
import com.ralvovio.entities.QueryBuilder;
import com.ralvovio.entities.ReferralsDefinition;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormGroup;
import com.ralvovio.entities.reports.PatientSummary;
import com.ralvovio.webapp.DatabaseNamedList;
import com.ralvovio.webapp.UserExportInfo;

import java.util.ArrayList;
import java.util.List;

public class SerialiseContext {

	private List<FormGroup> formGroups = new ArrayList<>();

	private List<FormDefinition> formDefinitions = new ArrayList<>();

	private List<ConsultationNoteExportWrapper> consultationNotes = new ArrayList<>();

	private List<PatientSummary> patientSummary = new ArrayList<>();

	private List<QueryBuilder> queryBuilders = new ArrayList<>();

	private List<ReferralsDefinition> referralsDefinitions = new ArrayList<>();

	private List<UserExportInfo> userExportInfos = new ArrayList<>();

	private List<DatabaseNamedList> databaseNamedLists = new ArrayList<>();

	public List<FormGroup> getFormGroups() {
		return formGroups;
	}

	public void setFormGroups(List<FormGroup> formGroups) {
		this.formGroups = formGroups;
	}

	public List<FormDefinition> getFormDefinitions() {
		return formDefinitions;
	}

	public void setFormDefinitions(List<FormDefinition> formDefinitions) {
		this.formDefinitions = formDefinitions;
	}

	public List<ConsultationNoteExportWrapper> getConsultationNotes() {
		return consultationNotes;
	}

	public void setConsultationNotes(List<ConsultationNoteExportWrapper> consultationNotes) {
		this.consultationNotes = consultationNotes;
	}

	public List<PatientSummary> getPatientSummary() {
		return patientSummary;
	}

	public void setPatientSummary(List<PatientSummary> patientSummary) {
		this.patientSummary = patientSummary;
	}

	public List<QueryBuilder> getQueryBuilders() {
		return queryBuilders;
	}

	public void setQueryBuilders(List<QueryBuilder> queryBuilders) {
		this.queryBuilders = queryBuilders;
	}

	public List<ReferralsDefinition> getReferralsDefinitions() {
		return referralsDefinitions;
	}

	public void setReferralsDefinitions(List<ReferralsDefinition> referralsDefinitions) {
		this.referralsDefinitions = referralsDefinitions;
	}

	public List<UserExportInfo> getUserExportInfos() {
		return userExportInfos;
	}

	public void setUserExportInfos(List<UserExportInfo> userExportInfos) {
		this.userExportInfos = userExportInfos;
	}

	/** An ArrayList, as SystemNamedListDAOWrapper expects. */
	public List<DatabaseNamedList> getDatabaseNamedLists() {
		return databaseNamedLists;
	}

	public void setDatabaseNamedLists(List<DatabaseNamedList> databaseNamedLists) {
		this.databaseNamedLists = databaseNamedLists;
	}
}
