/*
 * One service booked on a chemotherapy appointment, as parsed by Gson from the appointments REST
 * answer and sent on to the page as JSON: its code and its description.
 */
package com.ralvovio.emdt;

public class ChemoService {

	private String code;

	private String description;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
