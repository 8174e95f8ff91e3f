/*
 * One entry of a StatusUpdate: the image study it concerns and two numeric codes. The status code
 * is 0 while the transfer is in progress and 1 once it has ended; the error code is 0 when there
 * is no error. Together they give in progress (0/0), arrived (1/0), cancelled (0/non-zero) or
 * failed (1/non-zero). Filled in by the Castor unmarshaller through the setters; the codes default
 * to 0 and the image id to null.
 */
package com.ralvovio.emdt.imaging.bbrad;

public class StatusUpdateMessage {

	/**
	 * the image study this message refers to
	 */
	private ImageId imageId;

	/**
	 * 0 while in progress, 1 when the transfer has ended
	 */
	private int statusCode;

	/**
	 * 0 for no error, any other value for an error
	 */
	private int errorCode;

	/**
	 * @return the imageId
	 */
	public ImageId getImageId() {
		return imageId;
	}

	/**
	 * @param imageId the imageId to set
	 */
	public void setImageId(ImageId imageId) {
		this.imageId = imageId;
	}

	/**
	 * @return the statusCode
	 */
	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * @param statusCode the statusCode to set
	 */
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * @return the errorCode
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * @param errorCode the errorCode to set
	 */
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

}
