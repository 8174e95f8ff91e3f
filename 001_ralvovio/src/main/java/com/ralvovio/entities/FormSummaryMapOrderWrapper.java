/*
 * Plain, unmapped copy of a FormSummaryMapOrder entry of a referral pathway: the name, type,
 * location and group of a form or summary, its summary id or form path. ReferralsDefinition keeps
 * a list of these beside its mapped entries so that XML export and import can see the entries,
 * and converts between the two lists field by field.
 */
package com.ralvovio.entities;

import java.io.Serializable;

public class FormSummaryMapOrderWrapper implements Serializable {

	private static final long serialVersionUID = 5316873245630790628L;

	private String name;
	private String type;
	private Integer location;
	private String groupName;
	private String formOrSummaryName;
	private Integer summaryId;
	private String formFullPath;

	public FormSummaryMapOrderWrapper() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Integer getLocation() {
		return location;
	}

	public void setLocation(Integer location) {
		this.location = location;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getFormOrSummaryName() {
		return formOrSummaryName;
	}

	public void setFormOrSummaryName(String formOrSummaryName) {
		this.formOrSummaryName = formOrSummaryName;
	}

	public Integer getSummaryId() {
		return summaryId;
	}

	public void setSummaryId(Integer summaryId) {
		this.summaryId = summaryId;
	}

	public String getFormFullPath() {
		return formFullPath;
	}

	public void setFormFullPath(String formFullPath) {
		this.formFullPath = formFullPath;
	}
}
