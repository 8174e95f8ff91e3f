/*
 * Form bean for editing one NamedList: the list with its domain and name, the key, value and
 * hospital filter of a pair being added, the id, key, value and hospital filter of the pair
 * selected for change, the hospitals offered as filters, and the prgRedirect flag.
 */
package com.ralvovio.webapp.admin.struts.forms;

import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.NamedList;

import java.io.Serializable;
import java.util.List;

public class ListForm implements Serializable
{
	private static final long serialVersionUID = -2286018317326305466L;

	private String domain;
	private String name;
	private NamedList namedList;

	// new pair
	private String newKey;
	private String newValue;
	/**
	 * Hospital code a new pair is restricted to; empty for a pair shared by all hospitals.
	 */
	private String filterHospitalCode;

	// selected pair
	private Integer selectedPairId;
	private String selectedKey;
	private String selectedValue;
	private String selectedfilterHospitalCode;

	private List<Hospitals> hospitalsList;
	private boolean prgRedirect = false;

	public String getDomain() { return domain; }
	public void setDomain(String domain) { this.domain = domain; }

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public NamedList getNamedList() { return namedList; }
	public void setNamedList(NamedList namedList) { this.namedList = namedList; }

	public String getNewKey() { return newKey; }
	public void setNewKey(String newKey) { this.newKey = newKey; }

	public String getNewValue() { return newValue; }
	public void setNewValue(String newValue) { this.newValue = newValue; }

	public String getFilterHospitalCode() { return filterHospitalCode; }
	public void setFilterHospitalCode(String filterHospitalCode) { this.filterHospitalCode = filterHospitalCode; }

	public Integer getSelectedPairId() { return selectedPairId; }
	public void setSelectedPairId(Integer selectedPairId) { this.selectedPairId = selectedPairId; }

	public String getSelectedKey() { return selectedKey; }
	public void setSelectedKey(String selectedKey) { this.selectedKey = selectedKey; }

	public String getSelectedValue() { return selectedValue; }
	public void setSelectedValue(String selectedValue) { this.selectedValue = selectedValue; }

	public String getSelectedfilterHospitalCode() { return selectedfilterHospitalCode; }
	public void setSelectedfilterHospitalCode(String selectedfilterHospitalCode) { this.selectedfilterHospitalCode = selectedfilterHospitalCode; }

	public List<Hospitals> getHospitalsList() { return hospitalsList; }
	public void setHospitalsList(List<Hospitals> hospitalsList) { this.hospitalsList = hospitalsList; }

	public boolean isPrgRedirect() { return prgRedirect; }
	public void setPrgRedirect(boolean prgRedirect) { this.prgRedirect = prgRedirect; }
}
