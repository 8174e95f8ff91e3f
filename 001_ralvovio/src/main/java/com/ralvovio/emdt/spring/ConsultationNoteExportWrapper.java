/*
 * Adapts a ConsultationNote for JAXB XML as a consultation-note element. Most note properties are
 * exposed as attributes or elements through getters and setters that delegate to an internal
 * ConsultationNote. Form values are kept in a separate list and written as repeated form-value
 * elements. Primary site and care spell GUID are stored on the wrapper itself. The copying
 * constructor fills both the note and the list from an existing note, while the no-argument
 * constructor, which XML binding needs, starts with an empty note and an empty list.
 */
package com.ralvovio.emdt.spring;

import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormValue;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlTransient;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@XmlRootElement(name="consultation-note")
public class ConsultationNoteExportWrapper
{
	private ConsultationNote consultationNote;
	
	/**
	 * The capacity of 200 only presizes the backing array, and the list grows beyond it as needed;
	 * setNewFormValues replaces this list reference rather than its contents.
	 */
	private List<FormValue> newFormValues = new ArrayList<FormValue>(200);
	
	/**
	 * Held only on the wrapper and never copied into the wrapped note.
	 */
	private String primarySite;

	@XmlAttribute(name="primary-site")
	public String getPrimarySite() {
		return primarySite;
	}


	public void setPrimarySite(String primarySite) {
		this.primarySite = primarySite;
	}

	/**
	 * Copies cn into a new note instead of keeping cn, so the wrapper's setters write to that new
	 * instance and not to the caller's note.
	 */
	public ConsultationNoteExportWrapper(ConsultationNote cn)
	{
		consultationNote = new ConsultationNote();
		consultationNote.copyFrom(cn);
		
		// Only the map's values are kept and its keys are dropped; the importer later re-keys each
		// value by its name.
		newFormValues.addAll(cn.getValues().values());
	}
	
	public ConsultationNoteExportWrapper()
	{
		consultationNote = new ConsultationNote();
	}
	
	@XmlAttribute
	public Integer getId()
	{
		return consultationNote.getId();
	}
	
	public void setId(Integer id)
	{
		consultationNote.setId(id);
	}
	
	@XmlAttribute
    public String getGuid() 
	{
        return consultationNote.getGuid();
    }

    public void setGuid(String guid) 
    {
        this.consultationNote.setGuid(guid);
    }

	@XmlAttribute(name="creation-date")
	public Date getCreationDate()
	{
		return consultationNote.getCreationDate();
	}

	
	@XmlAttribute(name="form-name")
	public String getFormName()
	{
		return consultationNote.getFormName();
	}

	@XmlElement
	public String getLabel()
	{
		return consultationNote.getLabel();
	}


	@XmlAttribute
	public boolean isDeleted()
	{
		return consultationNote.isDeleted();
	}


	@XmlAttribute
	public boolean isEditable()
	{
		return consultationNote.isEditable();
	}


	public void setCreationDate(Date creationDate)
	{
		consultationNote.setCreationDate(creationDate);
	}

	public void setDeleted(boolean deleted)
	{
		consultationNote.setDeleted(deleted);
	}

	public void setEditable(boolean editable)
	{
		consultationNote.setEditable(editable);
	}

	public void setFormName(String formName)
	{
		consultationNote.setFormName(formName);
	}

	public void setLabel(String label)
	{
		consultationNote.setLabel(label);
	}
	
	@XmlAttribute(name="modified-date")
	public Date getModifiedDate()
	{
		return consultationNote.getModifiedDate();
	}

	public void setModifiedDate(Date modifiedDate)
	{
		consultationNote.setModifiedDate(modifiedDate);
	}

	/**
	 * Left out of the XML so the note's fields appear only through the delegating accessors above;
	 * the importer reads the populated note through this getter.
	 */
	@XmlTransient
	public ConsultationNote getConsultationNote()
	{
		return consultationNote;
	}
	
	@XmlElement(name="form-value")
	public List<FormValue> getNewFormValues()
	{
		return newFormValues;
	}

	public void setNewFormValues(List<FormValue> newFormValues)
	{
		this.newFormValues = newFormValues;
	}
	
		/**
		 * Stored on the wrapper like primarySite, not in the wrapped note.
		 */
		private String careSpellGuid;
		@XmlAttribute
	    public String getCareSpellGuid()
		{
			return careSpellGuid;
		}

		public void setCareSpellGuid(String careSpellGuid)
		{
			this.careSpellGuid = careSpellGuid;
		}
	
}
