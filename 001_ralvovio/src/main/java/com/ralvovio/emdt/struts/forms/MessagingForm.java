/*
 * Carries the ids of the email and inbox notifications ticked on the messaging screens, the chosen
 * user, and a PRG redirect flag between the page and the messaging action.
 */
package com.ralvovio.emdt.struts.forms;

/**
 * Form for communicating with the messaging action handler, meaning the action
 * that is the entry point for the messaging screens.
 * 
 */
public class MessagingForm {

	private static final long serialVersionUID = 2497714157822945617L;

	/**
	 * Both id arrays are null by default and are stored by reference, not copied.
	 */
	private Integer[] selectedEmailNotifications;
	
	private Integer[] selectedInboxNotifications;

	/**
	 * Id of the user chosen on the screen; null when not set.
	 */
	private Integer selectedUser;
    private boolean prgRedirect = false;



	public Integer[] getSelectedEmailNotifications() {
		return selectedEmailNotifications;
	}

	public void setSelectedEmailNotifications(
			Integer[] selectedEmailNotifications) {
		this.selectedEmailNotifications = selectedEmailNotifications;
	}
	
	public Integer getSelectedUser() {
		return selectedUser;
	}

	public void setSelectedUser(Integer selectedUser) {
		this.selectedUser = selectedUser;
	}
	
	public Integer[] getSelectedInboxNotifications() {
		return selectedInboxNotifications;
	}

	public void setSelectedInboxNotifications(
			Integer[] selectedInboxNotifications) {
		this.selectedInboxNotifications = selectedInboxNotifications;
	}

    public boolean isPrgRedirect() {
		return prgRedirect;
	}

	public void setPrgRedirect(boolean prgRedirect) {
		this.prgRedirect = prgRedirect;
	}
}
