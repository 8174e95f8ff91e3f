/*
 * Wraps a list of ReferralsDefinitionForms so that ReferralPathways can hold it as one property;
 * unlike the types around it, it carries no XmlRootElement.
 */
package com.ralvovio.webservices.entity;

import com.ralvovio.entities.ReferralsDefinitionForms;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReferralsDefinitionFormsWS implements Serializable {
	
	private static final long serialVersionUID = -4472169832909126001L;
	
	/**
	 * Starts as an empty ArrayList; the setter may replace it, including with null.
	 */
	private List<ReferralsDefinitionForms> formsList = new ArrayList<ReferralsDefinitionForms>();
	public List<ReferralsDefinitionForms> getFormsList() {
		return formsList;
	}
	public void setFormsList(List<ReferralsDefinitionForms> formsList) {
		this.formsList = formsList;
	}		
}
