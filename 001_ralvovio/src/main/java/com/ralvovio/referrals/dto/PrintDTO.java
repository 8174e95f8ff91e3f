/*
 * Describes one file prepared for printing a patient pack: its path under the server's print
 * folder, its name and a last-modified text. Sent to the page as JSON through the getters.
 */
package com.ralvovio.referrals.dto;

public class PrintDTO {

	private String filePath;
	private String fileName;
	private String lastmodifiedDate;

	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getLastmodifiedDate() {
		return lastmodifiedDate;
	}
	public void setLastmodifiedDate(String lastmodifiedDate) {
		this.lastmodifiedDate = lastmodifiedDate;
	}

}
