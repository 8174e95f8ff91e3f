/*
 * Persistent top level of the form tree, stored with discriminator 0 and holding only FormGroup
 * children, which it creates in its own domain. It adds no columns of its own; type is set to 0 in
 * the simpler constructors and getType returns 0.
 */
package com.ralvovio.entities.autoforms;

import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.Transient;

import java.util.Date;
import java.util.List;

@Entity
@DiscriminatorValue(value = "0")
public class FormDomain extends AFObject {

	private static final long serialVersionUID = 8598406232206820871L;

	public FormDomain() {
		this.type = DOMAIN;
	}

	/**
	 * Passes the name as both arguments of the two-argument parent constructor.
	 */
	public FormDomain(String name) {
		super(name, name);
		this.type = DOMAIN;
	}

	public FormDomain(String label, String name, String domainName) {
		super(label, name,domainName);
	}

	public FormDomain(String backgroundImage, List<AFObject> children, AFObject parent, String colourCode,
			Date creationDate, String description, Integer height, String label, String labelAlign, String labelType,
			String labelUrl, Date modifiedDate, String name, Integer width, String alignment, String uniqueString,
			String domainName, String HAlign, String VAlign, String roles, String tumourGroup) {
		super(
				backgroundImage, 
				children, 
				parent, 
				colourCode, 
				creationDate, 
				description, 
				height, 
				label, 
				labelAlign, 
				labelType, 
				labelUrl, 
				modifiedDate, 
				name, 
				width, 
				alignment, 
				uniqueString, 
				domainName, 
				HAlign, 
				VAlign, 
				roles, 
				tumourGroup
				);
	}

	/**
	 * Non-group children are dropped silently.
	 */
	public void addChild(AFObject o) {
		if (o instanceof FormGroup)
			super.addChild(o);
	}

	/**
	 * Always 0, the same code as the discriminator, whatever the type field holds.
	 */
	public @Transient int getType() {
		return DOMAIN;
	}

	public AFObject createChild() {
		return new FormGroup(domainName, null);
	}

	public @Transient String getTypeString() {
		return "Domain";
	}

	public @Transient String getChildName() {
		return "Group";
	}

}
