/*
 * Extends FileUploadBean with the group id chosen for an import and a post-redirect-get flag that
 * starts as false.
 */
package com.ralvovio.webapp.admin.spring;

public class FormDefinitionImportBean extends FileUploadBean
{
	private Integer groupId;
	private boolean prgRedirect = false;
	public boolean isPrgRedirect()
	{
	    return prgRedirect;
	}
    public void setPrgRedirect(boolean prgRedirect)
	{
	    this.prgRedirect = prgRedirect;
	}
	public Integer getGroupId()
	{
		return groupId;
	}

	public void setGroupId(Integer selectedGroupId)
	{
		this.groupId = selectedGroupId;
	}
}
