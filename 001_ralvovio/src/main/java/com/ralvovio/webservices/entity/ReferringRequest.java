/*
 * Carries a session key, the login user name, a GUID and a list of items to fetch, bound as the
 * JAXB root element ReferringRequest.
 */
package com.ralvovio.webservices.entity;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;
import java.util.List;

@XmlRootElement(name = "ReferringRequest")
public class ReferringRequest implements Serializable {
	
	private static final long serialVersionUID = -2206456717540648335L;
	
	private String sessionKey;
	private String loginUserName;
	private String guid;
	/**
	 * All four fields start null, and the setters store whatever they are given, so an empty list
	 * and a null list stay distinct.
	 */
	private List<String> toBeFetchedList;
	
	public String getSessionKey() {
		return sessionKey;
	}
	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
	public String getLoginUserName() {
		return loginUserName;
	}
	public void setLoginUserName(String loginUserName) {
		this.loginUserName = loginUserName;
	}
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public List<String> getToBeFetchedList() {
		return toBeFetchedList;
	}
	public void setToBeFetchedList(List<String> toBeFetchedList) {
		this.toBeFetchedList = toBeFetchedList;
	}
	
	
	
	

}
