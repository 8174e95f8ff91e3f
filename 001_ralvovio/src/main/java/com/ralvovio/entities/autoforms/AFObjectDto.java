/*
 * Form-backing copy of the editable properties of a form object (domain, group, definition, page,
 * section or field). The form object editor fills it from the AFObject, binds the submitted
 * values to it and copies them back. The type is the AFObject type code and is only carried
 * along; roles is the comma-separated role list of the object.
 */
package com.ralvovio.entities.autoforms;

import java.io.Serializable;

public class AFObjectDto implements Serializable {
	private static final long serialVersionUID = -6164542716316920358L;

	private Integer id;
	private String domainName;
	private String name;
	private String description;
	private String label;
	private String colourCode;
	private String tumourGroup;
	private String hAlign;
	private String vAlign;
	private Integer width;
	private Integer height;
	private String labelUrl;
	private String labelAlign;
	private String labelType;
	private String alignment;
	private int type;
	private String roles;

	public AFObjectDto() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getColourCode() {
		return colourCode;
	}

	public void setColourCode(String colourCode) {
		this.colourCode = colourCode;
	}

	public String getTumourGroup() {
		return tumourGroup;
	}

	public void setTumourGroup(String tumourGroup) {
		this.tumourGroup = tumourGroup;
	}

	public String gethAlign() {
		return hAlign;
	}

	public void sethAlign(String hAlign) {
		this.hAlign = hAlign;
	}

	public String getvAlign() {
		return vAlign;
	}

	public void setvAlign(String vAlign) {
		this.vAlign = vAlign;
	}

	public Integer getWidth() {
		return width;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}

	public Integer getHeight() {
		return height;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	public String getLabelUrl() {
		return labelUrl;
	}

	public void setLabelUrl(String labelUrl) {
		this.labelUrl = labelUrl;
	}

	public String getLabelAlign() {
		return labelAlign;
	}

	public void setLabelAlign(String labelAlign) {
		this.labelAlign = labelAlign;
	}

	public String getLabelType() {
		return labelType;
	}

	public void setLabelType(String labelType) {
		this.labelType = labelType;
	}

	public String getAlignment() {
		return alignment;
	}

	public void setAlignment(String alignment) {
		this.alignment = alignment;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getRoles() {
		return roles;
	}

	public void setRoles(String roles) {
		this.roles = roles;
	}
}
