/*
 * Carries a session key, the username, a patient GUID, the form name and label, the field values
 * keyed by field name and a list of files to attach, bound as the JAXB root element
 * CreateNoteRequest. createForm saves the values into a form of that name on the patient's latest
 * care spell and uploads each attachment into it.
 */
package com.ralvovio.webservices.entity;

import com.ralvovio.entities.autoforms.ValueData;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@XmlRootElement(name = "CreateNoteRequest")
public class CreateNoteRequest implements Serializable {

	private static final long serialVersionUID = 7457163519934574032L;

	private String sessionKey;
	private String username;
	/**
	 * GUID of the patient the form belongs to.
	 */
	private String guid;
	/**
	 * Name of the form within the patient's referral pathway; "Response" selects the response
	 * form.
	 */
	private String formName;
	/**
	 * The property keeps the spelling formLable.
	 */
	private String formLable;
	/**
	 * The map and the list start empty, so a request that sets no values or attachments is read
	 * as having none rather than failing on null.
	 */
	private Map<String, ValueData> fieldValueMap = new HashMap<String, ValueData>();
	/**
	 * Files as paths readable by the receiving server; a File carries a path, not the contents.
	 */
	private List<File> attachments = new ArrayList<File>();

	public String getSessionKey() {
		return sessionKey;
	}
	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public String getFormName() {
		return formName;
	}
	public void setFormName(String formName) {
		this.formName = formName;
	}
	public String getFormLable() {
		return formLable;
	}
	public void setFormLable(String formLable) {
		this.formLable = formLable;
	}
	public Map<String, ValueData> getFieldValueMap() {
		return fieldValueMap;
	}
	public void setFieldValueMap(Map<String, ValueData> fieldValueMap) {
		this.fieldValueMap = fieldValueMap;
	}
	public List<File> getAttachments() {
		return attachments;
	}
	public void setAttachments(List<File> attachments) {
		this.attachments = attachments;
	}

}
