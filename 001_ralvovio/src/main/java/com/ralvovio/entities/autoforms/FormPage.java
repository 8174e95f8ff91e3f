/*
 * Defines a persistent form page, an AFObject subtype stored with discriminator value 3, whose
 * children are limited to FormSection objects. It also stores how many sections to lay out per
 * row, defaulting to 2. createChild builds a new section in the page's domain, and importItem
 * copies another page's sections in through the same filtering addChild.
 */
package com.ralvovio.entities.autoforms;

import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.Transient;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

@Entity
@DiscriminatorValue("3")
public class FormPage extends AFObject {
	private static final long serialVersionUID = -6728200432914632893L;
	private int sectionsPerRow = 2;
	
	
	public FormPage() {
		this.type = PAGE;
	}

	public FormPage(String domain, String name){
		super(domain, name);
		this.type = PAGE;
	}

	public FormPage(String label, String name, String domainName) {
		super(label, name, domainName);
	}
	
	public FormPage(String backgroundImage,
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
			String tumourGroup,
			int sectionsPerRow) {

		super(backgroundImage, children, parent, colourCode, creationDate,
				description, height, label, labelAlign, labelType, labelUrl,
				modifiedDate, name, width, alignment, uniqueString, domainName,
				HAlign, VAlign, roles, tumourGroup);

		this.sectionsPerRow = sectionsPerRow;
	}
	
	@Column(name="formPage_sectPerRow")
	public int getSectionsPerRow() {
		return sectionsPerRow;
	}

	public void setSectionsPerRow(int sectionsPerRow) {
		this.sectionsPerRow = sectionsPerRow;
	}

	/**
	 * Only sections can be added to a page.
	 * @param o
	 */
	public void addChild(AFObject o){
		// Anything that is not a FormSection, null included, is dropped without error.
		if (o instanceof FormSection) {
			super.addChild(o);
		} 
	}
	
	@Transient
	public int getType() {
		return PAGE;
	}

	public AFObject createChild(){
		// The new section has this page's domain and a null name, and is not added to this page.
		return new FormSection(this.domainName,null);
	}

	public void importItem(AFObject o) {
		if (o instanceof FormPage) {
	        // Every child of the source page is cast to FormSection before addChild can filter it,
	        // so a child of any other type throws ClassCastException.
	        Iterator i =  o.getChildren().iterator();
	        while (i.hasNext()) {
	        	this.addChild((FormSection) i.next());
	        }	
		}
	}
	
	@Transient
	public List<AFObject> getSections() {
		// Sections are stored as ordinary children, so this returns exactly what getChildren
		// returns.
		return super.getChildren();
	}
	
	public void setSections(List<AFObject> sections) {
		super.setChildren(sections);
	}
	
	@Transient
	public String getTypeString() {
		return "PAGE";
	}
	
	@Transient
	public String getChildName() {
		return "SECTION";
	}
}
