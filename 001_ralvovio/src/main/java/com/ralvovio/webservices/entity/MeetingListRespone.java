/*
 * Wraps a list of MeetingDto as the JAXB root element MeetingListRespone, spelled the same way as
 * the class.
 */
package com.ralvovio.webservices.entity;

import com.ralvovio.emdt.dto.MeetingDto;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;
import java.util.List;

@XmlRootElement(name = "MeetingListRespone")
public class MeetingListRespone implements Serializable {
	
	private static final long serialVersionUID = -1819642804399076304L;
	/**
	 * Null until set; the getter returns the stored list itself, not a copy.
	 */
	private List<MeetingDto> meeetingList;

	public List<MeetingDto> getMeeetingList() {
		return meeetingList;
	}

	public void setMeeetingList(List<MeetingDto> meeetingList) {
		this.meeetingList = meeetingList;
	}

	

}
