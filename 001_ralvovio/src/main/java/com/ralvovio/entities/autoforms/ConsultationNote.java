/*
 * Form instance specialised as a consultation note, stored under its own discriminator value with
 * a care spell id and lock fields. Label, selection and the date-seen string are not persisted.
 * The label falls back to the form name, and the date string is a dd/MM/yyyy view of the inherited
 * creation date that can also set it. copyFrom copies metadata field by field, while
 * getValueForPrint and getValuesMap flatten the inherited form values for display.
 */
package com.ralvovio.entities.autoforms;

import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.User;

import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.Transient;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A consultation note, stored as a form instance.
 */
@Entity
@DiscriminatorValue("consultationNote")
public class ConsultationNote extends FormInstance implements Serializable {

	private static final long serialVersionUID = -4071431740647460591L;

	private Integer careSpellId;
	private String label;
	/**
	 * Boxed and defaulting to false. The full constructor and setLocked may still set it to null.
	 */
	private Boolean locked = false;
	private String lockedBy;
	private Date lockedSince;

	boolean selected = false;
	
	private static final Logger log = LoggerFactory.getLogger(ConsultationNote.class);
	
	/**
	 * Constructors
	 */
	
	public ConsultationNote () {
		super();
	}
	
	public ConsultationNote(String id) {
		super(id);
	}
	
	
	/**
	 * Constructor setting all values of the note
	 * @param creationDate
	 * @param deleted
	 * @param editable
	 * @param formName
	 * @param modifiedDate
	 * @param values
	 * @param id
	 * @param createdByUser
	 * @param modifiedByUser
	 * @param careSpellId
	 * @param locked
	 * @param lockedBy
	 * @param lockedSince
	 */
	public ConsultationNote (
			Date creationDate
			, boolean deleted
			, boolean editable
			, String formName
			, Date modifiedDate
			, Map<String, FormValue> values
			, String id
			, User createdByUser
			, User modifiedByUser
			, Integer careSpellId
			, Boolean locked
			, String lockedBy
			, Date lockedSince
			) {
		super (
				creationDate
				, deleted
				, editable
				, formName
				, modifiedDate
				, values
				, id
				, createdByUser
				, modifiedByUser);
		
		this.careSpellId = careSpellId;
		this.locked = locked;
		this.lockedBy = lockedBy;
		this.lockedSince = lockedSince;
	}

	/**
	 * cs must be non-null. This constructor calls the no-argument FormInstance constructor
	 * implicitly, so no form name is set.
	 */
	public ConsultationNote(CareSpell cs) {
		careSpellId = cs.getId();
	}
	
	public ConsultationNote(String formName, CareSpell cs) {
		super(formName);
		careSpellId = cs.getId();
	}
	
	/**
	 * Copies identity, audit and lock fields but not the form values. Because setDateSeenAsString
	 * runs before setCreationDate, the copied creation date keeps its time of day.
	 */
	public void copyFrom(ConsultationNote other) {
		this.setLabel(other.getLabel());
		this.setCareSpellId(other.getCareSpellId());
		this.setCreatedByUser(other.getCreatedByUser());
		this.setModifiedByUser(other.getModifiedByUser());
		this.setDateSeenAsString(other.getDateSeenAsString());
		this.setCreationDate(other.getCreationDate());
		this.setModifiedDate(other.getModifiedDate());
		this.setDeleted(other.isDeleted());
		this.setEditable(other.isEditable());
		this.setFormName(other.getFormName());
		this.setGuid(other.getGuid());
		this.setId(other.getId());
		this.setLocked(other.getLocked());
		this.setLockedBy(other.getLockedBy());
		this.setLockedSince(other.getLockedSince());
		this.setSelected(other.getSelected());
	}
	
	/**
	 * Getters and Setters
	 */
		
	@Column(name="cn_carespellId")
	public Integer getCareSpellId() {
		return careSpellId;
	}

	public void setCareSpellId(Integer careSpellId) {
		this.careSpellId = careSpellId;
	}
	
	@Column(name="locked")
	public Boolean getLocked() {
		return locked;
	}

	public void setLocked(Boolean locked) {
		this.locked = locked;
	}

	@Column(name="lockedBy")	
	public String getLockedBy() {
		return lockedBy;
	}

	public void setLockedBy(String lockedBy) {
		this.lockedBy = lockedBy;
	}

	@Column(name="lockedSince")
	public Date getLockedSince() {
		return lockedSince;
	}

	public void setLockedSince(Date lockedSince) {
		this.lockedSince = lockedSince;
	}
	
	@Transient
	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Transient
	public String getLabel() {
		// A stored label takes priority, otherwise the inherited formName is shown. The label
		// column is never written because the getter is transient.
		if(label != null)
			return label;
		else
			return formName;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Object[] getValueForPrint(String name){
		// A missing or null entry prints as "-". An array value is returned as is, and any other
		// value is wrapped in a one-element array.
		Object val = getValues().get(name);
		if(val == null) val = "-";

		if (val instanceof Object []) {
			return (Object []) val;
		} else {
			return new Object [] { val };
		}
	
	}
	
	@Transient
	public String getDateSeenAsString() {
		if(creationDate != null) {
			// A new formatter is created per call, so no SimpleDateFormat instance is shared
			// between threads.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			return sdf.format(creationDate);
		}
		return null;
	}

	/**
	 * @param date the date seen, as dd/MM/yyyy
	 */
	public void setDateSeenAsString(String date) {
		if (date == null)
			return;
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		try {
			// On a parse failure the error is logged and creationDate keeps its previous value.
			// SimpleDateFormat is lenient by default, so out-of-range days roll over into the next
			// month instead of failing.
			creationDate = sdf.parse(date);
		} catch (ParseException e) {
			log.error("Couldn't parse date.", e);
		}
	}

	@Transient
	public Map<String, String> getValuesMap() {
		Map<String, String> fieldvalueMap = new HashMap<String, String>();
		Map<String, FormValue> fv = getValues();
		// Fields with no value data are left out. For a field with several entries, each put
		// overwrites the last, so codes A then B leave B in the map.
		for( String fieldName : fv.keySet()) {
			ValueData[] valueDataList = getValueArray(fieldName);
			if(valueDataList != null && valueDataList.length > 0) {
				for( ValueData valueData : valueDataList) {
					fieldvalueMap.put(fieldName, valueData.getCode());
				}
			}
		}
		
		return fieldvalueMap;
	}

}
