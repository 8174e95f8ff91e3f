/*
 * Describes one referral pathway. It holds a ReferralsDefinition, clinician names, form name lists
 * split into mandatory, non-mandatory and image forms, groups that must not be empty, and a
 * ReferralsDefinitionFormsWS wrapper. ReferringResponse keeps a list of these. JAXB binds it as
 * the root element ReferralPathways.
 */
package com.ralvovio.webservices.entity;

import com.ralvovio.entities.ReferralsDefinition;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;
import java.util.List;

@XmlRootElement(name = "ReferralPathways")
public class ReferralPathways implements Serializable {
	
	private static final long serialVersionUID = 4391313982786794007L;
	
	private ReferralsDefinition referralsDefinition;
	/**
	 * The five string lists start null and stay null until their setters run, so readers must
	 * check before iterating.
	 */
	private List<String> clinicians;
	private List<String> mandatoryForms;
	private List<String> nonMandatoryForms;
	private List<String> imageForms;
	private List<String> cantBeEmptyGroups;
	/**
	 * Unlike the lists, this starts as an empty wrapper, so getReferralsDefinitionFormsList never
	 * returns null unless a caller sets null.
	 */
	private ReferralsDefinitionFormsWS referralsDefinitionFormsList = new ReferralsDefinitionFormsWS();
	
	public ReferralsDefinition getReferralsDefinition() {
		return referralsDefinition;
	}
	public void setReferralsDefinition(ReferralsDefinition referralsDefinition) {
		this.referralsDefinition = referralsDefinition;
	}
	public List<String> getClinicians() {
		return clinicians;
	}
	public void setClinicians(List<String> clinicians) {
		this.clinicians = clinicians;
	}
	public List<String> getMandatoryForms() {
		return mandatoryForms;
	}
	public void setMandatoryForms(List<String> mandatoryForms) {
		this.mandatoryForms = mandatoryForms;
	}
	public List<String> getNonMandatoryForms() {
		return nonMandatoryForms;
	}
	public void setNonMandatoryForms(List<String> nonMandatoryForms) {
		this.nonMandatoryForms = nonMandatoryForms;
	}
	public List<String> getCantBeEmptyGroups() {
		return cantBeEmptyGroups;
	}
	public void setCantBeEmptyGroups(List<String> cantBeEmptyGroups) {
		this.cantBeEmptyGroups = cantBeEmptyGroups;
	}
	public List<String> getImageForms() {
		return imageForms;
	}
	public void setImageForms(List<String> imageForms) {
		this.imageForms = imageForms;
	}
	/**
	 * Returns the held wrapper itself, so forms added through it change this object.
	 */
	public ReferralsDefinitionFormsWS getReferralsDefinitionFormsList() {
		return referralsDefinitionFormsList;
	}
	public void setReferralsDefinitionFormsList(ReferralsDefinitionFormsWS referralsDefinitionFormsList) {
		this.referralsDefinitionFormsList = referralsDefinitionFormsList;
	}
	
}
