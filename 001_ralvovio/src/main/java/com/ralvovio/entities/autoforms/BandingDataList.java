/*
 * JAXB root element named bandingData that wraps a list of BandingData entries.
 */
package com.ralvovio.entities.autoforms;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@XmlRootElement(name="bandingData")
@XmlAccessorType(XmlAccessType.FIELD)
public class BandingDataList implements Serializable {
	
	private static final long serialVersionUID = 1736793452452133709L;

	protected List<BandingData> bandingData = new ArrayList<BandingData>();
	
	public List<BandingData> getBandingData(){
		return bandingData;
	}

	public void setBandingData(List<BandingData> bandingData) {
		this.bandingData = bandingData;
	}

}
