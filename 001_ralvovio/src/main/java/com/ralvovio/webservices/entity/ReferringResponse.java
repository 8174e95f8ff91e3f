/*
 * Returns referral pathways, referring specialist names and NamedList entries as the JAXB root
 * element ReferringResponse.
 */
package com.ralvovio.webservices.entity;

import com.ralvovio.entities.NamedList;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@XmlRootElement(name = "ReferringResponse")
public class ReferringResponse implements Serializable {
	
	private static final long serialVersionUID = 5659873385810613326L;
	
	/**
	 * All three lists start as empty ArrayLists, so a fresh response holds no null lists, and
	 * callers can add to the live lists the getters return without using the setters.
	 */
	private List<ReferralPathways> referralPathwaysList = new ArrayList<ReferralPathways>();
	private List<String> referringSpecialist = new ArrayList<String>();
	private List<NamedList> nl = new ArrayList<NamedList>();
	
	
	
	public List<ReferralPathways> getReferralPathwaysList() {
		return referralPathwaysList;
	}





	public void setReferralPathwaysList(List<ReferralPathways> referralPathwaysList) {
		this.referralPathwaysList = referralPathwaysList;
	}





	public List<String> getReferringSpecialist() {
		return referringSpecialist;
	}



	public void setReferringSpecialist(List<String> referringSpecialist) {
		this.referringSpecialist = referringSpecialist;
	}




	public List<NamedList> getNl() {
		return nl;
	}




	/**
	 * Replaces the list outright; passing null undoes the empty default.
	 */
	public void setNl(List<NamedList> nl) {
		this.nl = nl;
	}
}
