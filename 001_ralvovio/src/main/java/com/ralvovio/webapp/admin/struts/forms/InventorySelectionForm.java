/*
 * Form bean holding the AFObject lists of form groups and forms offered for selection, the chosen
 * values as the strings fiGroup and fiForm, and the prgRedirect flag; it only stores what is set
 * and has no logic of its own.
 */
package com.ralvovio.webapp.admin.struts.forms;

import com.ralvovio.entities.autoforms.AFObject;

import java.io.Serializable;
import java.util.List;

public class InventorySelectionForm implements Serializable
{
	private static final long serialVersionUID = 717768931912161380L;
	
	private String fiGroup;
	private String fiForm;

	//selections
	private List<AFObject> formGroups;
	/**
	 * Neither option list is checked against fiGroup or fiForm here.
	 */
	private List<AFObject> forms;

	private boolean prgRedirect = false;

	//getters and setters
	public String getFiGroup() { return fiGroup; }
	public void setFiGroup(String fiGroup) { this.fiGroup = fiGroup; }
	public String getFiForm() { return fiForm; }
	public void setFiForm(String fiForm) { this.fiForm = fiForm; }

	public List<AFObject> getFormGroups() { return formGroups; }
	public void setFormGroups(List<AFObject> formGroups) { this.formGroups = formGroups; }
	public List<AFObject> getForms() { return forms; }	
	public void setForms(List<AFObject> forms) { this.forms = forms; }

	public boolean isPrgRedirect() { return prgRedirect; }
	public void setPrgRedirect(boolean prgRedirect) { this.prgRedirect = prgRedirect; }
	
}//end-class
