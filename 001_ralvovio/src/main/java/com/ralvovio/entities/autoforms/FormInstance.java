/*
 * Stores one filled-in form as a persisted entity whose field values live in a single XML text
 * column and are handled in memory as a map from field key to FormValue. getValues lazily
 * unmarshals that XML into the map on first use. putValue, the typed getters and the comparison
 * methods all reach the map through getValues, so they see parsed data. The methods equal,
 * contains, greaterThan, lessThan, empty and notEmpty each test one key against a given value; for
 * metadata input they read the creator, modifier or dates from the entity instead of the map.
 * convertFormValuesToXml turns the map back into XML.
 */
package com.ralvovio.entities.autoforms;

import com.ralvovio.autoforms.FormValuesMap;
import com.ralvovio.entities.User;
import com.ralvovio.util.CalendarUtils;
import com.ralvovio.util.StringUtils;

import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorColumn;
import jakarta.persistence.DiscriminatorType;
import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Inheritance;
import jakarta.persistence.InheritanceType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;
import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Entity implementation class for Entity: FormInstance
 *
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "afFormInstance_type", 
discriminatorType = DiscriminatorType.STRING)
@DiscriminatorValue("formInstance")
@Table(name="afFormInstance")
public class FormInstance implements Serializable {
	private static final long serialVersionUID = -2799298164818038891L;
	protected String formName;
	/**
	 * Starts empty so getValues knows to parse xmlValues; 500 is only the initial HashMap
	 * capacity.
	 */
	protected Map<String, FormValue> values = new HashMap<String, FormValue>(500);
	protected Integer id;
	protected Date creationDate = new Date();
	protected Date modifiedDate = new Date();
	protected boolean deleted;
	protected boolean editable;
	/**
	 * Every new instance gets a fresh random UUID; the full constructor and setGuid replace it,
	 * and the column is unique and non-null.
	 */
	private String guid = UUID.randomUUID().toString();
	protected User createdByUser;
	protected User modifiedByUser;
	/**
	 * Used only to turn creation and modified dates into dd/MM/yyyy strings for metadata
	 * comparisons.
	 */
	protected SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

	private String xmlValues;
	/**
	 * Built once for FormValuesMap and used by getValues. If creation fails, the stack trace is
	 * printed and the field stays null.
	 */
	private static JAXBContext jaxbContext = null;
	static{		
		try {
			jaxbContext = JAXBContext.newInstance(FormValuesMap.class);
		} catch (JAXBException e) {
			e.printStackTrace();
		}
		
	}

	public FormInstance() {
		super();
	}

	public FormInstance(String name) {
		super();
		formName = name;
	}

	public FormInstance(Date creationDate,
						boolean deleted,
						boolean editable,
						String formName,
						Date modifiedDate,
						Map<String, FormValue> values,
						String guid,
						User createdByUser,
						User modifiedByUser) {
		super();
		this.creationDate = creationDate;
		this.deleted = deleted;
		this.editable = editable;
		this.formName = formName;
		this.modifiedDate = modifiedDate;
		// The caller's map is stored as is, not copied. Passing a non-empty map also stops
		// getValues from ever parsing xmlValues.
		this.values = values;
		this.guid = guid;
		this.createdByUser = createdByUser;
		this.modifiedByUser = modifiedByUser;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "afFormInstance_id", nullable = false, updatable = false)
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Column(name = "afFormInstance_creationDate")
	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	@Column(name = "afFormInstance_deleted")
	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	@Column(name = "afFormInstance_editable")
	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	@Column(name = "afFormInstance_formName")
	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	@Column(name = "afFormInstance_modifiedDate")
	public Date getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	/**
	 * The map itself is not a column; its persisted form is xmlValues.
	 */
	@Transient
	public Map<String, FormValue> getValues() {
		// Parses only while the map is empty, so once it is filled, later changes to xmlValues are
		// not picked up.
		if (values.size() == 0 && StringUtils.isNotEmpty(xmlValues)) {
			Unmarshaller jaxbUnmarshaller;
			try {
				jaxbUnmarshaller = jaxbContext.createUnmarshaller();

				// The XML passes through StringUtils.getSanitizedXmlValues before unmarshalling.
				StringReader reader = new StringReader(StringUtils.getSanitizedXmlValues(xmlValues));
				FormValuesMap fvMap = (FormValuesMap) jaxbUnmarshaller
						.unmarshal(reader);
				values = fvMap.getFormValuesMap();
				// Each FormValue's name is set from its map key after parsing, so the name and the
				// key agree.
				for(String fieldNameKey : values.keySet()){
					values.get(fieldNameKey).setName(fieldNameKey);
				}

			} catch (JAXBException e) {
				// On a parse failure the trace is printed and the empty map from before is
				// returned.
				e.printStackTrace();
			}
		}
		return values;
	}

	public void setValues(Map<String, FormValue> values) {
		this.values = values;
	}

	@Column(name = "guid", unique=true, nullable=false)
	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name="created_by_user")
	public User getCreatedByUser() {
		return createdByUser;
	}

	public void setCreatedByUser(User createdByUser) {
		this.createdByUser = createdByUser;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name="modified_by_user")
	public User getModifiedByUser() {
		return modifiedByUser;
	}

	public void setModifiedByUser(User modifiedByUser) {
		this.modifiedByUser = modifiedByUser;
	}
	
	@Column(name = "afFormInstance_xml", columnDefinition="TEXT")
	public String getXmlValues() {
		return xmlValues;
	}

	public void setXmlValues(String xmlValues) {
		this.xmlValues = xmlValues;
	}
	
	/**
	 * Marshals the values through getValues, so an instance loaded from the database writes the
	 * values of its stored XML. Each call builds a new JAXBContext instead of using the static one,
	 * and the output is unformatted. On JAXBException, whatever bytes were written so far are
	 * returned, decoded as UTF-8.
	 */
	public String convertFormValuesToXml() {
		FormValuesMap fvMap = new FormValuesMap();
		fvMap.setFormValuesMap(getValues());
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(FormValuesMap.class);
			Marshaller marshaller = jaxbContext.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, false);

			marshaller.marshal(fvMap, baos);
		} catch (JAXBException e) {
			e.printStackTrace();
		}
		
		return baos.toString(StandardCharsets.UTF_8);
	}
	
	
	/**
	 * Unlike getValues, this neither sanitizes the XML nor sets FormValue names. It returns null
	 * for a null or empty string and also when parsing fails.
	 */
	public static FormValuesMap convertXmlToFormValues(String xmlString) {
		FormValuesMap fvMap = null;
		if (StringUtils.isNotEmpty(xmlString)) {
			Unmarshaller jaxbUnmarshaller;
	
			try {
				JAXBContext jaxbContext = JAXBContext.newInstance(FormValuesMap.class);
				jaxbUnmarshaller = jaxbContext.createUnmarshaller();
	
				StringReader reader = new StringReader(xmlString);
				fvMap = (FormValuesMap) jaxbUnmarshaller.unmarshal(reader);
	
			} catch (JAXBException e) {
				e.printStackTrace();
			}
		}
		return fvMap;
	}

	/**
	 * Both putValue overloads go through getValues so that stored XML is parsed first; a put on
	 * the raw field would make the map non-empty and block that parse. An existing entry for the
	 * key is replaced, not merged.
	 */
	public void putValue(String key, ValueData[] vals) {
		getValues().put(key, new FormValue(key, vals));
	}
	
	public void putValue(String key, ValueData val) {
		getValues().put(key, new FormValue(key, new ValueData[]{val}));
	}

	/**
	 * Returns an array of the possible values for a given key
	 * @param key
	 * @return the values, or null if the key has no value
	 */
	public ValueData[] getValues(String key) {
		// Returns a new array copied from the value list, or null for a missing key.
		FormValue fv = getValues().get(key);
		if(fv != null) {
			return fv.getValues().toArray(new ValueData[fv.getValues().size()]);
		}
		return null;
	}

	public String[] getStringValues(String key) {
		FormValue fv = getValues().get(key);
		String[] stringValue = null;
		if (fv != null) {
			// The array is sized for every entry, but null ValueData are skipped without shifting
			// the slot index. Nulls therefore gather at the end: entries [a, null, c] give [codeA,
			// codeC, null].
			stringValue = new String[fv.getValues().size()];
			int count = 0;
			for (ValueData vd : fv.getValues()) {
				if (vd != null) {
					stringValue[count] = ValueData.getCode(vd);
					count++;
				}
				
			}
		}
		return stringValue;
	}

	public ValueData[] getValueArray(String key){
		return getValues(key);
	}
	
	/**
	 * Unlike getSingleValue, a missing key gives a new empty ValueData rather than null.
	 */
	public ValueData getValue(String key) {
		FormValue fv = getValues().get(key);
		if(fv != null) {
			return fv.getValue();
		}
		return new ValueData();
	}

	/**
	 * Returns the first value for the given key
	 * @param key
	 * @return the first value, or null if there is none
	 */
	public ValueData getSingleValue(String key) {
		FormValue fv = getValues().get(key);
		// Also returns null when the key exists but its value list is empty.
		if(fv != null && fv.getValues().size() != 0) {
			return fv.getValues().get(0);
		}
		return null;
	}

	/**
	 * Returns true as soon as any stored value for the key matches. For input type 10 the map
	 * entry is replaced by convertMetaDataToFormValue. For input type 9 each code is expanded by
	 * createFileName and each resulting name is compared. In that branch a null or blank code
	 * returns false at once, even if a later value would match.
	 */
	public boolean equal(String key, String value, boolean ignoreCase, int inputType, int fieldType) {
		FormValue fv = getValues().get(key);
		if (inputType == FormField.METADATA){ //metaData
			fv = convertMetaDataToFormValue(key, fieldType);
		}
		if(fv == null) {
			return false;
		}
		for(ValueData s : fv.getValues()) {
			if (FormField.FILE == inputType){
				String[] strArr = createFileName(ValueData.getCode(s));
				if (strArr == null)
					return false;
				for(String s1 : strArr){
					if (ignoreCase) {
						if(s1.equalsIgnoreCase(value)) {
							return true;
						}
					} else {
						if(s1.equals(value)) {
							return true;
						}
					}
				}
			}
			else if (ignoreCase) {
				if(s.getCode().equalsIgnoreCase(value)) {
					return true;
				}
			} else {
				if(s.getCode().equals(value)) {
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * Builds a one-value FormValue whose code and label are both the metadata text, so the
	 * comparison methods can treat metadata like a stored field. Field types 101 and 102 give the
	 * user's full name, and 103 and 104 give the date as dd/MM/yyyy. Any other field type, or a
	 * missing user or date, gives null, which callers read as no value.
	 */
	private FormValue convertMetaDataToFormValue(String key, int fieldType) {
		String metaValue = null;
		switch (fieldType) {
		case FormField.Audit_Created_By: // created by
			metaValue = getCreatedByUser() != null ? getCreatedByUser().getFullName() : null;
			break;

		case FormField.Audit_Modified_By: // modified by
			metaValue = getModifiedByUser() != null ? getModifiedByUser().getFullName() : null;
			break;

		case FormField.Audit_Created_On: // creation date
			metaValue = getCreationDate() != null ? dateFormat.format(getCreationDate()) : null;
			break;

		case FormField.Audit_Modified_On: // modified date
			metaValue = getModifiedDate() != null ? dateFormat.format(getModifiedDate()) : null;
			break;

		default:
			break;
		}

		if (metaValue == null) {
			return null;
		}

		ValueData vd = new ValueData();
		vd.setCode(metaValue);
		vd.setLabel(metaValue);
		FormValue fv = new FormValue(key, new ValueData[]{vd});
		return fv;
	}

	/**
	 * Splits a '|'-separated list of stored paths and returns one display name per entry. For each
	 * entry it takes the part after the first '/', keeps the extension and, if the base name has
	 * at least 21 characters, removes the last 21. For example, 'd/abc' followed by 21 characters
	 * and '.pdf' becomes 'abc.pdf'. Returns null for null or blank input.
	 */
	public static String[] createFileName(String databaseVal){
		if (databaseVal == null || databaseVal.trim().length() == 0)
			return null;
		String newVal = "";
		String[] fileArr = databaseVal.split("\\|");
		String[] valArr = new String[fileArr.length];
		int i = 0;
		for (String fileName : fileArr){
			newVal = fileName;
			String[] nameParts = fileName.split("/");
			if (nameParts.length > 1){
				newVal = nameParts[1];
				int dot = newVal.lastIndexOf(".");
				String newValExt = dot >= 0 ? newVal.substring(dot) : "";
				newVal = dot >= 0 ? newVal.substring(0, dot) : newVal;
				if (newVal.length() >= 21){
					newVal = newVal.substring(0, newVal.length()-21); //take off the 21-character suffix at the end
				}
				newVal = newVal + newValExt;
			}
			valArr[i] = newVal;
			i++;
		}
		return valArr;
	}

	/**
	 * Substring test with the same branching as equal; with ignoreCase, both sides are upper-cased
	 * before the test. The value argument must not be null.
	 */
	public boolean contains(String key, String value, boolean ignoreCase, int inputType, int fieldType) {
		FormValue fv = getValues().get(key);
		if (inputType == FormField.METADATA){ //metaData
			fv = convertMetaDataToFormValue(key, fieldType);
		}
		if(fv == null) {
			return false;
		}
		for(ValueData s : fv.getValues()) {
			if (FormField.FILE == inputType){
				String[] strArr = createFileName(ValueData.getCode(s));
				if (strArr == null)
					return false;
				for(String s1 : strArr){
					if (ignoreCase) {
						if(s1.toUpperCase().contains(value.toUpperCase())) {
							return true;
						}
					} else {
						if(s1.contains(value)) {
							return true;
						}
					}
				}
			}
			else	if (ignoreCase) {
				if(s.getCode().toUpperCase().contains(value.toUpperCase())) {
					return true;
				}
			} else {
				if(s.getCode().contains(value)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Like equal, but true if any stored value sorts after value. Text is compared
	 * lexicographically, so '10' is less than '9'.
	 */
	public boolean greaterThan(String key, String value, boolean ignoreCase, int inputType, int fieldType) {
		FormValue fv = getValues().get(key);
		if (inputType == FormField.METADATA){ //metaData
			fv = convertMetaDataToFormValue(key, fieldType);
		}
		if(fv == null) {
			return false;
		}
		for(ValueData s : fv.getValues()) {
			if (FormField.FILE == inputType){
				String[] strArr = createFileName(ValueData.getCode(s));
				if (strArr == null)
					return false;
				for(String s1 : strArr){
					if (ignoreCase) {
						if(s1.compareToIgnoreCase(value) > 0) {
							return true;
						}
					} else {
						if(s1.compareTo(value) > 0) {
							return true;
						}
					}
				}
			}
			// date, date-time, or creation/modified date metadata
			else	if (FormField.DATE == inputType || FormField.TIME == inputType || (FormField.METADATA == inputType && (FormField.Audit_Created_On == fieldType || FormField.Audit_Modified_On == fieldType))){
				try {
					Date codeDate;
					Date compareWithDate;
					if (FormField.TIME == inputType){
						codeDate = CalendarUtils.sdf3.parse(s.getCode());
						compareWithDate = CalendarUtils.sdf3.parse(value);

					}
					else{
						codeDate = CalendarUtils.sdf1.parse(s.getCode());
						compareWithDate = CalendarUtils.sdf1.parse(value);

					}
					// If value itself cannot be parsed, every element throws and is skipped, so
					// the method returns false.
					if (codeDate.after(compareWithDate)){
						return true;
					}
				}
				catch(Exception e){
					//values that cannot be parsed as dates are skipped
				}

			}
			else	if (ignoreCase) {
				if(s.getCode().compareToIgnoreCase(value) > 0) {
					return true;
				}
			} else {
				if(s.getCode().compareTo(value) > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Mirrors greaterThan with the same branches: true if any stored value sorts, or as a date
	 * falls, before value.
	 */
	public boolean lessThan(String key, String value, boolean ignoreCase, int inputType, int fieldType) {
		FormValue fv = getValues().get(key);
		if (inputType == FormField.METADATA){ //metaData
			fv = convertMetaDataToFormValue(key, fieldType);
		}
		if(fv == null) {
			return false;
		}
		for(ValueData s : fv.getValues()) {
			if (FormField.FILE == inputType){
				String[] strArr = createFileName(ValueData.getCode(s));
				if (strArr == null)
					return false;
				for(String s1 : strArr){
					if (ignoreCase) {
						if(s1.compareToIgnoreCase(value) < 0) {
							return true;
						}
					} else {
						if(s1.compareTo(value) < 0) {
							return true;
						}
					}
				}
			}
			// date, date-time, or creation/modified date metadata
			else	if (FormField.DATE == inputType || FormField.TIME == inputType || (FormField.METADATA == inputType && (FormField.Audit_Created_On == fieldType || FormField.Audit_Modified_On == fieldType))){
				try {
					Date codeDate;
					Date compareWithDate;
					if (FormField.TIME == inputType){
						codeDate = CalendarUtils.sdf3.parse(s.getCode());
						compareWithDate = CalendarUtils.sdf3.parse(value);

					}
					else{
						codeDate = CalendarUtils.sdf1.parse(s.getCode());
						compareWithDate = CalendarUtils.sdf1.parse(value);

					}
					if (codeDate.before(compareWithDate)){
						return true;
					}
				}
				catch(Exception e){
					//values that cannot be parsed as dates are skipped
				}

			}
			else	if (ignoreCase) {
				if(s.getCode().compareToIgnoreCase(value) < 0) {
					return true;
				}
			} else {
				if(s.getCode().compareTo(value) < 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Tests only for the presence of a map entry or metadata, so an entry whose value list is
	 * empty still counts as not empty.
	 */
	public boolean empty(String key, String value, int inputType, int fieldType) {
		FormValue fv = getValues().get(key);
		if (inputType == FormField.METADATA){ //metaData
			fv = convertMetaDataToFormValue(key, fieldType);
		}
		if(fv == null) {
			return true;
		}

		return false;
	}

	/**
	 * Always the opposite of empty for the same key, input type and field type.
	 */
	public boolean notEmpty(String key, String value, int inputType, int fieldType) {
		FormValue fv = getValues().get(key);
		if (inputType == FormField.METADATA){ //metaData
			fv = convertMetaDataToFormValue(key, fieldType);
		}
		if(fv != null) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the keys of the form values as an array
	 * @return the value keys
	 */
	@Transient
	public String[] getKeys() {
		// Keys come out in HashMap iteration order, not in the order the values were put.
		Set<String> keys = getValues().keySet();
		String[] array = new String[keys.size()];
		int i = 0;
		for(Iterator<String> iter = keys.iterator(); iter.hasNext(); i++) {
			array[i] = String.valueOf(iter.next());
		}
		return array;
	}		

	public String toString() {
		return "Form name " + formName + ", id " + id;
	}
}
