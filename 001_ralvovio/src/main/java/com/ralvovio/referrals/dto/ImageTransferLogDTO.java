/*
 * Holds the transfer history of one image study for display as five parallel lists: index i of
 * each list describes the same log entry (date, description, error, transfer method and the name
 * of the user, or System). The lists are null until the controller sets them.
 */
package com.ralvovio.referrals.dto;

import java.util.List;

public class ImageTransferLogDTO {

	private List<String> eventDates;
	private List<String> eventDescriptions;
	private List<String> errorMessages;
	private List<String> transferMethods;
	private List<String> userNames;

	public List<String> getEventDates() {
		return eventDates;
	}
	public void setEventDates(List<String> eventDates) {
		this.eventDates = eventDates;
	}
	public List<String> getEventDescriptions() {
		return eventDescriptions;
	}
	public void setEventDescriptions(List<String> eventDescriptions) {
		this.eventDescriptions = eventDescriptions;
	}
	public List<String> getErrorMessages() {
		return errorMessages;
	}
	public void setErrorMessages(List<String> errorMessages) {
		this.errorMessages = errorMessages;
	}
	public List<String> getTransferMethods() {
		return transferMethods;
	}
	public void setTransferMethods(List<String> transferMethods) {
		this.transferMethods = transferMethods;
	}
	public List<String> getUserNames() {
		return userNames;
	}
	public void setUserNames(List<String> userNames) {
		this.userNames = userNames;
	}

}
