/*
 * Holds one failed check: the field, the submitted codes joined into one string, and the message
 * text.
 */
package com.ralvovio.autoforms;

import com.ralvovio.entities.autoforms.FormField;

public class ValidationError {

	private FormField field;
	private String value;
	private String message;
	
	/**
	 * messageKey is stored as the displayed message; FormPageValidator passes finished sentences,
	 * not keys.
	 */
	public ValidationError(FormField field, String value, String messageKey) {
		this.field = field;
		this.value = value;
		this.message = messageKey;
	}
	
	public FormField getField() {
		return field;
	}
	public void setField(FormField field) {
		this.field = field;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String messageKey) {
		this.message = messageKey;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
	
}
