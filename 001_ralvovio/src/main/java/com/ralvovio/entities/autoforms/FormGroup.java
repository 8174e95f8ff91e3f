/*
 * Defines the group entity in the AFObject hierarchy, stored with discriminator value 1, whose
 * children are limited to form definitions. addChild filters what enters the child list, and
 * importItem copies another group's children through that same filter. createChild makes a blank
 * FormDefinition in the group's domain.
 */
package com.ralvovio.entities.autoforms;

import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.Transient;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Entity implementation class for Entity: FormGroup
 *
 */
@Entity
@DiscriminatorValue("1")
public class FormGroup extends AFObject {
	private static final long serialVersionUID = -2844059162582703086L;

	/**
	 * Sets the inherited type field to 1 to match the discriminator; the three-argument and full
	 * constructors leave type as the superclass sets it.
	 */
	public FormGroup() {
		super();
		type = 1;
	}

	public FormGroup(String domain, String name) {
		super(domain, name);
		type = 1;
	}

	public FormGroup(String label, String name, String domainName) {
		super(label, name, domainName);
	}
	
	public FormGroup(String backgroundImage,
			List<AFObject> children, AFObject parent, String colourCode,
			Date creationDate, String description, Integer height,
			String label, String labelAlign, String labelType,
			String labelUrl, Date modifiedDate, String name,
			Integer width, String alignment, String uniqueString, String domainName,
			String HAlign, String VAlign, String roles, String tumourGroup) {
		super(backgroundImage, children, parent, colourCode, creationDate,
				description, height, label, labelAlign, labelType,
				labelUrl, modifiedDate, name, width, alignment,
				uniqueString, domainName, HAlign, VAlign, roles, tumourGroup);
	}	

	@Transient
	public List<AFObject> getDefinitions() {
		return super.getChildren();
	}

	/**
	 * Anything that is not a FormDefinition, including null, is dropped without error, so the
	 * child list only grows with form definitions.
	 */
	@Override
	public void addChild(AFObject o) {
		if(o instanceof FormDefinition) {
			super.addChild(o);
		}		
	}

	/**
	 * Returns the constant 1 without reading the type field.
	 */
	@Transient
	public int getType() {
		return GROUP;
	}

	/**
	 * The new definition has a null name and is not added to this group.
	 */
	public AFObject createChild() {
		return new FormDefinition(this.domainName, null);
	}

	/**
	 * Adds the form definitions of the given group to this group.
	 * @param o The group to import from
	 */
	public void importItem(AFObject o) {
		if(o instanceof FormGroup) {
			Iterator i = o.getChildren().iterator();
			while(i.hasNext()) {
				this.addChild((FormDefinition)i.next());
			}
		}
	}

	@Transient
	public String getTypeString() {
		return "Group";
	}

	@Transient
	public String getChildName() {
		return "Form";
	}

}
