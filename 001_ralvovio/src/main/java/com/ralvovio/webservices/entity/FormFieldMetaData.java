/*
 * Describes one field of a form for listFields: its label, its name, and the names of its input
 * type and field type. JAXB binds it as the root element FormFieldMetaData.
 */
package com.ralvovio.webservices.entity;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;

@XmlRootElement(name = "FormFieldMetaData")
public class FormFieldMetaData implements Serializable {

	private static final long serialVersionUID = -3189547311675406236L;

	private String fieldLabel;
	private String fieldName;
	/**
	 * The two type fields hold the names the form field maps its codes to, not the numeric codes.
	 */
	private String inputType;
	private String fieldType;

	public String getFieldLabel() {
		return fieldLabel;
	}
	public void setFieldLabel(String fieldLabel) {
		this.fieldLabel = fieldLabel;
	}
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public String getInputType() {
		return inputType;
	}
	public void setInputType(String inputType) {
		this.inputType = inputType;
	}
	public String getFieldType() {
		return fieldType;
	}
	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

}
