/*
 * Pairs an image transfer method string with an ordered list of StatusUpdateMessage entries. The
 * list starts empty and is handed out by reference, so callers can append messages through
 * getStatusUpdateMessages. setStatusUpdateMessages swaps in the caller's own list, and passing
 * null there makes the getter return null.
 */
package com.ralvovio.emdt.imaging.bbrad;

import java.util.ArrayList;
import java.util.List;

public class StatusUpdate {

	/**
	 * method used to transfer the images
	 */
	private String imageTransferMethod;

	/**
	 * list of Status Update messages
	 */
	private List<StatusUpdateMessage> statusUpdateMessages = new ArrayList<StatusUpdateMessage>();

	/**
	 * @return the imageTransferMethod
	 */
	public String getImageTransferMethod() {
		return imageTransferMethod;
	}

	/**
	 * @param imageTransferMethod the imageTransferMethod to set
	 */
	public void setImageTransferMethod(String imageTransferMethod) {
		this.imageTransferMethod = imageTransferMethod;
	}

	/**
	 * @return the statusUpdateMessages
	 */
	public List<StatusUpdateMessage> getStatusUpdateMessages() {
		return statusUpdateMessages;
	}

	/**
	 * @param statusUpdateMessages the statusUpdateMessages to set
	 */
	public void setStatusUpdateMessages(List<StatusUpdateMessage> statusUpdateMessages) {
		this.statusUpdateMessages = statusUpdateMessages;
	}

}
