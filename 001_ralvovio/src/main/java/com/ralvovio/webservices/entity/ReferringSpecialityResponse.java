/*
 * Returned by ReceiveReferralServiceImpl.getReferringSpecialities; pairs a hospital code with a
 * ReferringSpeciality list, and unlike most types here it has no XmlRootElement.
 */
package com.ralvovio.webservices.entity;

import com.ralvovio.webservices.dto.ReferringSpeciality;

import java.io.Serializable;
import java.util.List;

public class ReferringSpecialityResponse implements Serializable {
	
	private static final long serialVersionUID = 2488715668043328241L;
	private String hospitalCode;
	/**
	 * Null until set, so an unfilled response has no list at all rather than an empty one.
	 */
	private List<ReferringSpeciality> referringSpeciality;
	public String getHospitalCode() {
		return hospitalCode;
	}
	public void setHospitalCode(String hospitalCode) {
		this.hospitalCode = hospitalCode;
	}
	public List<ReferringSpeciality> getReferringSpeciality() {
		return referringSpeciality;
	}
	public void setReferringSpeciality(List<ReferringSpeciality> referringSpeciality) {
		this.referringSpeciality = referringSpeciality;
	}
	
	

}
