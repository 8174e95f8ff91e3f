/*
 * Form bean for the groups page: the groups shown, the selected array that is stored and read back
 * unchanged, and the prgRedirect flag, which is false by default.
 */
package com.ralvovio.webapp.admin.struts.forms;

import com.ralvovio.entities.security.AclGroup;

import java.io.Serializable;
import java.util.List;

public class GroupsForm implements Serializable
{
	private static final long serialVersionUID = -5195806174843588886L;

	private List<AclGroup> groups;
	/**
	 * Public as well as exposed through accessors, so code can also set it directly.
	 */
	public String[] selected;
	private boolean prgRedirect = false;
	
	//getters and setters
	public String[] getSelected() {
		return selected;
	}
	public void setSelected(String[] selected) {
		this.selected = selected;
	}
	public List<AclGroup> getGroups()           { return groups; }
    public void setGroups(List<AclGroup> _groups)    { this.groups = _groups; }
	public boolean isPrgRedirect() {
		return prgRedirect;
	}
	public void setPrgRedirect(boolean prgRedirect) {
		this.prgRedirect = prgRedirect;
	}
	

}//end-class
