/*
 * Serializable holder of two Double band limits, a Double value, a message and a colour string. It
 * applies no checks or logic between them, and BandingDataList wraps a list of them for XML
 * binding.
 */
package com.ralvovio.entities.autoforms;

import java.io.Serializable;

public class BandingData implements Serializable{
	
	private static final long serialVersionUID = 7326249686112665140L;
	/**
	 * Boxed Double fields let each value stay null when unset.
	 */
	private Double lowerBand;
	private Double higherBand;
	private Double assignValue;
	private String message;
	private String assignColor;
	
	public Double getLowerBand() {		
		return lowerBand;
	}

	public void setLowerBand(Double lowerBand) {
		this.lowerBand = lowerBand;
	}

	public Double getHigherBand() {
			return higherBand;
	}

	public void setHigherBand(Double higherBand) {
		this.higherBand = higherBand;
	}

	public Double getAssignValue() {
		return assignValue;
	}

	public void setAssignValue(Double assignValue) {
		this.assignValue = assignValue;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getAssignColor() {
		return assignColor;
	}

	public void setAssignColor(String assignColor) {
		this.assignColor = assignColor;
	}
	
}
