/*
 * Holds a consultation note's metadata together with its form field values, which are kept as an
 * XML string and turned into a map of FormValue objects on first demand. Both constructors copy
 * the same fourteen properties, from a ConsultationNote or from separate arguments, and neither
 * touches the values map. getValues() parses xmlValues through a JAXBContext shared by all
 * instances and caches the resulting map. getValues(String) reads from that map, so it triggers
 * the parse itself when needed.
 */
package com.ralvovio.emdt.dto;

import com.ralvovio.autoforms.FormValuesMap;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormValue;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.util.StringUtils;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;

import java.io.Serializable;
import java.io.StringReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

public class consultationNoteDto implements Serializable{
	private static final long serialVersionUID = 1L;
	private Integer careSpellId;
	private Boolean locked;
	private String lockedBy;
	private Date lockedSince;
	private String formName;

	private Integer id;
	private Date creationDate;
	private Date modifiedDate;
	private boolean deleted;
	private boolean editable;
	private String guid;
	
	private User createdByUser;
	private User modifiedByUser;
	
	private String xmlValues;
	/**
	 * Starts empty with room for 500 entries. An empty map is what tells getValues() to parse
	 * xmlValues, so it doubles as the not-yet-parsed marker.
	 */
	protected Map<String, FormValue> values =  new HashMap<String, FormValue>(500);
	
	/**
	 * Built once when the class loads and shared by every instance; if creation throws, the stack
	 * trace is printed and the field stays null.
	 */
	private static JAXBContext jaxbContext = null;
	
	static {
        try {
            jaxbContext = JAXBContext.newInstance( FormValuesMap.class );
           
        } catch (JAXBException e) {
            e.printStackTrace();
        }
        
    }
	
	/**
	 * Copies the entity's properties one by one. values stays empty, so parsing waits for the
	 * first getValues call.
	 */
	public consultationNoteDto(ConsultationNote cn) {
		this.setCareSpellId(cn.getCareSpellId());
		this.setLocked(cn.getLocked());
		this.setLockedBy(cn.getLockedBy());
		this.setLockedSince(cn.getLockedSince());
		this.setFormName(cn.getFormName());
		this.setId(cn.getId());
		this.setCreationDate(cn.getCreationDate());
		this.setModifiedDate(cn.getModifiedDate());
		this.setDeleted(cn.isDeleted());
		this.setEditable(cn.isEditable());
		this.setGuid(cn.getGuid());
		this.setCreatedByUser(cn.getCreatedByUser());
		this.setModifiedByUser(cn.getModifiedByUser());
		this.setXmlValues(cn.getXmlValues());
	}
	
	
	public consultationNoteDto(Integer careSpellId, Boolean locked,
			String lockedBy, Date lockedSince, String formName, Integer id,
			Date creationDate, Date modifiedDate, boolean deleted,
			boolean editable, String guid, User createdByUser,
			User modifiedByUser, String xmlValues) {		
		this.setCareSpellId(careSpellId);
		this.setLocked(locked);
		this.setLockedBy(lockedBy);
		this.setLockedSince(lockedSince);
		this.setFormName(formName);
		this.setId(id);
		this.setCreationDate(creationDate);
		this.setModifiedDate(modifiedDate);
		this.setDeleted(deleted);
		this.setEditable(editable);
		this.setGuid(guid);
		this.setCreatedByUser(createdByUser);
		this.setModifiedByUser(modifiedByUser);
		this.setXmlValues(xmlValues);
	}


	public Integer getCareSpellId() {
		return careSpellId;
	}


	public void setCareSpellId(Integer careSpellId) {
		this.careSpellId = careSpellId;
	}


	public Boolean getLocked() {
		return locked;
	}


	public void setLocked(Boolean locked) {
		this.locked = locked;
	}


	public String getLockedBy() {
		return lockedBy;
	}


	public void setLockedBy(String lockedBy) {
		this.lockedBy = lockedBy;
	}


	public Date getLockedSince() {
		return lockedSince;
	}


	public void setLockedSince(Date lockedSince) {
		this.lockedSince = lockedSince;
	}


	public String getFormName() {
		return formName;
	}


	public void setFormName(String formName) {
		this.formName = formName;
	}


	public Integer getId() {
		return id;
	}


	public void setId(Integer id) {
		this.id = id;
	}


	public Date getCreationDate() {
		return creationDate;
	}


	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}


	public Date getModifiedDate() {
		return modifiedDate;
	}


	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}


	public boolean isDeleted() {
		return deleted;
	}


	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}


	public boolean isEditable() {
		return editable;
	}


	public void setEditable(boolean editable) {
		this.editable = editable;
	}


	public String getGuid() {
		return guid;
	}


	public void setGuid(String guid) {
		this.guid = guid;
	}


	public User getCreatedByUser() {
		return createdByUser;
	}


	public void setCreatedByUser(User createdByUser) {
		this.createdByUser = createdByUser;
	}


	public User getModifiedByUser() {
		return modifiedByUser;
	}


	public void setModifiedByUser(User modifiedByUser) {
		this.modifiedByUser = modifiedByUser;
	}


	public String getXmlValues() {
		return xmlValues;
	}


	/**
	 * Replacing the XML does not clear a map that has already been filled, so getValues keeps
	 * returning the earlier parse after this call.
	 */
	public void setXmlValues(String xmlValues) {
		this.xmlValues = xmlValues;
	}
	
	public Map<String, FormValue> getValues() {
		// Parses only while the map is empty. Missing XML or XML with no fields leaves it empty,
		// so each later call tries again; a failed parse throws IllegalStateException.
		if(values.size() <= 0){
			if(StringUtils.isNotEmpty(xmlValues)) {		
				try {
					// Creates a fresh Unmarshaller on each parse, because the shared JAXBContext
					// may be used from many threads but an Unmarshaller instance is not
					// thread-safe.
					Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
					
					// Reading through an XMLStreamReader built from this text lets the factory
					// settings below govern the parse instead of the unmarshaller's own defaults.
					StringReader reader = new StringReader(StringUtils.getSanitizedXmlValues(xmlValues)); 
					// parse without DTDs or external entities
					XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();
					xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
					xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
					FormValuesMap fvMap = (FormValuesMap) jaxbUnmarshaller.unmarshal(xmlInputFactory.createXMLStreamReader(reader));
					
					// The cached map becomes the one held by the parsed FormValuesMap, replacing
					// the empty initial map.
					values = fvMap.getFormValuesMap();
					
					// Stamps each FormValue with its map key, so an entry stored under key
					// "diagnosis" gets the name "diagnosis" and still knows its field once taken
					// out of the map.
					for(String fieldNameKey : values.keySet()) {
						values.get(fieldNameKey).setName(fieldNameKey);				
					}
				} catch (JAXBException e) {
					throw new IllegalStateException(e);
				} catch (XMLStreamException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return values;
	}


	/**
	 * Setting a non-empty map skips parsing from then on; setting an empty map lets getValues
	 * parse xmlValues again.
	 */
	public void setValues(Map<String, FormValue> values) {
		this.values = values;
	}

	/**
	 * Gets an Array of values given the field name.
	 * 
	 * @param key - fieldName
	 * 
	 * @return Array of {@link ValueData}s, or null if the field has no value
	 */
	public ValueData[] getValues(String key) {
		// Goes through getValues(), so the XML is parsed here if no earlier call has done it.
		FormValue fv = getValues().get(key);

		if(fv != null) {
			// The array is sized to the collection, so a field with two ValueData entries yields a
			// two-element array in the collection's iteration order.
			return fv.getValues().toArray(new ValueData[fv.getValues().size()]);
		}
		
		return null;
	}
	
}
