/*
 * Form bean for the user audit log search criteria: the user chosen (an id, or "All users"), the
 * from and to dates as entered, and the event type. The controller reads the same values from the
 * request parameters of the same names.
 */
package com.ralvovio.webapp.admin.struts.forms;

import java.io.Serializable;

public class UserAuditCriteriaForm implements Serializable
{
	private static final long serialVersionUID = -6195437711235861017L;

	private String selectedUser;
	private String fromDate;
	private String toDate;
	private String eventType;

	public String getSelectedUser() { return selectedUser; }
	public void setSelectedUser(String selectedUser) { this.selectedUser = selectedUser; }

	public String getFromDate() { return fromDate; }
	public void setFromDate(String fromDate) { this.fromDate = fromDate; }

	public String getToDate() { return toDate; }
	public void setToDate(String toDate) { this.toDate = toDate; }

	public String getEventType() { return eventType; }
	public void setEventType(String eventType) { this.eventType = eventType; }
}
