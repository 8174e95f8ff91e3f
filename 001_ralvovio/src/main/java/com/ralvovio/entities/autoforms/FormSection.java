/*
 * Defines a persistent form section, an AFObject subtype stored with discriminator value 4, whose
 * children are limited to FormField objects. getType always reports 4. createChild makes an empty
 * field in the section's domain. importItem copies another section's fields through addChild.
 */
package com.ralvovio.entities.autoforms;

import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.Transient;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

@Entity
@DiscriminatorValue("4")
public class FormSection extends AFObject {

	private static final long serialVersionUID = -1261533821276013389L;
	
	public FormSection() {
		this.type = SECTION;
	}

	public FormSection(String domain, String name) {
		super(domain, name);
		this.type = SECTION;
	}

	public FormSection(String label, String name, String domainName) {
		super(label, name, domainName);
	}
	
	public FormSection(String backgroundImage,
			List<AFObject> children, AFObject parent,
			String colourCode, Date creationDate,
			String description, Integer height,
			String label, String labelAlign,
			String labelType, String labelUrl,
			Date modifiedDate, String name,
			Integer width, String alignment,
			String uniqueString, String domainName,
			String HAlign,
			String VAlign,
			String roles,
			String tumourGroup) {

		super(backgroundImage, children, parent, colourCode, creationDate,
				description, height, label, labelAlign, labelType, labelUrl,
				modifiedDate, name, width, alignment, uniqueString, domainName,
				HAlign, VAlign, roles, tumourGroup);
	}

	/**
	 * Only fields can be added to a section.
	 * @param o
	 */
	public void addChild(AFObject o){
		// Children that are not FormField objects, including null, are silently ignored.
		if (o instanceof FormField) {
			super.addChild(o);
		}
	}

	@Transient
	public int getType() {
		return SECTION;
	}

	public void importItem(AFObject o) {
		if (o instanceof FormSection) {
	        // Only a FormSection source is copied, and each child is cast to FormField first, so a
	        // child of any other type throws ClassCastException.
	        Iterator i =  o.getChildren().iterator();
	        while (i.hasNext()) {
	        	this.addChild((FormField) i.next());
	        }	
		}
	}
	
	@Transient
	public List<AFObject> getFields() {
		return super.getChildren();
	}
	
	
	public void setFields(List<AFObject> fields) {
		super.setChildren(fields);
	}
	
	@Transient
	public String getTypeString() {
		return "Section";
	}
	
	@Transient
	public String getChildName() {
		return "Field";
	}

	public AFObject createChild(){
		// The field is created with a null name and is not attached to this section.
		return new FormField(this.domainName,null);
	}

}
