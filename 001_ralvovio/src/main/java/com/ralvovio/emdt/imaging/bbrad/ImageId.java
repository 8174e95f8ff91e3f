/*
 * Identifies the image study a status update message refers to, by its accession number. Filled
 * in by the Castor unmarshaller through the setter; nothing checks or formats the number, so an
 * unset one reads back as null.
 */
package com.ralvovio.emdt.imaging.bbrad;

/**
 * Holds the identifier of the image study within a StatusUpdateMessage.
 */
public class ImageId {

	/**
	 * accession number of the image study
	 */
	private String accessionNumber;

	/**
	 * @return the accessionNumber
	 */
	public String getAccessionNumber() {
		return accessionNumber;
	}

	/**
	 * @param accessionNumber the accessionNumber to set
	 */
	public void setAccessionNumber(String accessionNumber) {
		this.accessionNumber = accessionNumber;
	}

}
