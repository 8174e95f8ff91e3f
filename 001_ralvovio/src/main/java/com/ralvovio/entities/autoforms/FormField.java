/*
 * Persistent leaf of the form tree describing one input field, stored with discriminator 5 and
 * never holding children. Its getters map the field's settings, such as input type, selection
 * style, default value mode, limits, pattern and lookup references, to formField_ columns. Integer
 * codes are turned into names through two static lookup maps that are rebuilt on each call.
 * Banding data lives in one TEXT column as XML: getBandingData parses it lazily into a list,
 * convertBandingDataToXml writes the list back to a string, and the caller is left to store that
 * string through setBandingDataXmlValue.
 */
package com.ralvovio.entities.autoforms;

import com.ralvovio.util.StringUtils;

import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.Transient;
import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

@Entity
@DiscriminatorValue(value = "5")
public class FormField extends AFObject {

	private static final long serialVersionUID = -1026720731285895994L;

	/**
	 * Codes for inputType; HIDDEN, READONLY and SCORING share the values 100 to 102 with the
	 * selection codes below, so a code alone does not say which group it came from.
	 */
	public static final int NONE = 0;
	public static final int TEXT = 1;
	public static final int LONG = 2;
	public static final int DOUBLE = 3;
	public static final int DATE = 4;
	public static final int LIST = 5;
	public static final int URL = 6;
	public static final int TIME = 7;
	public static final int BUTTON = 8;
	public static final int FILE = 9;
	public static final int METADATA = 10;
	public static final int TRAFFICLIGHT = 11;
	public static final int HIDDEN = 100;
	public static final int READONLY = 101;
	public static final int SCORING = 102;

	/**
	 * Codes for fieldType, which defaults to SINGLE_SELECT; getFieldTypeFromMap turns them into
	 * names.
	 */
	public static final int SINGLE_SELECT = 100;
	public static final int MULTI_SELECT = 101;
	public static final int RADIO = 102;
	public static final int CHECKBOX = 103;

	public static final int SINGLE_LINE = 100;
	public static final int MULTI_LINE = 101;
	public static final int CALCULATION = 104;
	public static final int INVOKEJSFUNCTION = 105;

	/**
	 * Audit codes reuse the 101 to 104 range of the other groups.
	 */
	public static final int Audit_Created_By = 101;
	public static final int Audit_Modified_By = 102;
	public static final int Audit_Created_On = 103;
	public static final int Audit_Modified_On = 104;

	/**
	 * Values for defaultValueMode, which setDefaultValueMode never lets become null.
	 */
	public static final int DEFAULT_VAL_NONE = 0;
	public static final int DEFAULT_VAL_TEXT = 1;
	public static final int DEFAULT_VAL_LAST_FORM = 2;
	public static final int DEFAULT_VAL_OTHER_FORM = 3;
	public static final int DEFAULT_VAL_SEQUENCE = 4;

	protected String pattern;
	protected String defaultValueText;
	protected boolean editable = true;
	protected boolean required;
	protected boolean syncWithReference;
	/**
	 * New fields default to a text input with single selection until set otherwise.
	 */
	protected Integer inputType = TEXT;
	protected String optionsMapName;
	protected String optionsMapDomain;
	protected String externalReferenceForm;
	protected String externalReferenceField;
	protected Integer fieldType = SINGLE_SELECT;
	protected String min;
	protected String max;
	protected String bindExpression;
	protected Integer defaultValueMode = DEFAULT_VAL_NONE;
	protected String defaultSequenceName;
	protected Integer filterChildField;
	protected Integer filterParentField;
	protected String style;
	/**
	 * Code-to-name maps shared by all instances; built once and never changed.
	 */
	private static final Map<Integer, String> inputTypesMap = buildInputTypesMap();
	private static final Map<Integer, String> fieldTypesMap = buildFieldTypesMap();
	protected String filterHospitalCode;
	protected String referencedField;
	protected String bandingDataXmlValue;
	/**
	 * Parsed form of bandingDataXmlValue; it starts empty, and that emptiness is what tells
	 * getBandingData to parse.
	 */
	protected List<BandingData> bandingData = new ArrayList<BandingData>();
	

	public FormField() {
		// Both the no-argument and the domain/name constructors set type to 5, the same code as
		// the discriminator.
		this.type = FIELD;
	}

	public FormField(String domain, String name) {
		super(domain, name);
		this.type = FIELD;
	}

	public FormField(String label, String name, String domainName) {
		super(label, name, domainName);
	}

	/**
	 * The full constructor takes no editable or bandingData argument, so those keep their defaults
	 * of true and an empty list.
	 */
	public FormField(String backgroundImage, List<AFObject> children, AFObject parent, String colourCode, Date creationDate,
			String description, Integer height, String label, String labelAlign, String labelType, String labelUrl, Date modifiedDate,
			String name, Integer width, String alignment, String uniqueString, String domainName, String HAlign, String VAlign,
			String roles, String tumourGroup, Integer filterChildField, Integer filterParentField, Integer defaultValueMode,
			String defaultValueText, String externalReferenceForm, String externalReferenceField, Integer inputType, String optionsMapName,
			boolean required, Integer fieldType, String max, String min, String pattern, String optionsMapDomain,
			boolean syncWithReference, String bindExpression, String defaultSequenceName, String style, String filterHospitalCode, String referencedField, String bandingDataXmlValue) {
		super(backgroundImage, children, parent, colourCode, creationDate, description, height, label, labelAlign, labelType, labelUrl,
				modifiedDate, name, width, alignment, uniqueString, domainName, HAlign, VAlign, roles, tumourGroup);
		this.filterChildField = filterChildField;
		this.filterParentField = filterParentField;
		this.defaultValueMode = defaultValueMode;
		this.defaultValueText = defaultValueText;
		this.externalReferenceForm = externalReferenceForm;
		this.externalReferenceField = externalReferenceField;
		this.inputType = inputType;
		this.optionsMapName = optionsMapName;
		this.required = required;
		this.fieldType = fieldType;
		this.max = max;
		this.min = min;
		this.pattern = pattern;
		this.optionsMapDomain = optionsMapDomain;
		this.syncWithReference = syncWithReference;
		this.bindExpression = bindExpression;
		this.defaultSequenceName = defaultSequenceName;
		this.style = style;
		this.filterHospitalCode = filterHospitalCode;
		this.referencedField = referencedField;
		this.bandingDataXmlValue = bandingDataXmlValue;
	}

	@Column(name = "formField_filter_childField")
	public Integer getFilterChildField() {
		return filterChildField;
	}

	public void setFilterChildField(Integer filterChildField) {
		this.filterChildField = filterChildField;
	}

	@Column(name = "formField_filter_parentField")
	public Integer getFilterParentField() {
		return filterParentField;
	}

	public void setFilterParentField(Integer filterParentField) {
		this.filterParentField = filterParentField;
	}

	@Column(name = "formField_defValMode")
	public Integer getDefaultValueMode() {
		return defaultValueMode;
	}

	public void setDefaultValueMode(Integer defaultValueMode) {
		// A null mode, for example from an empty column, is stored as DEFAULT_VAL_NONE, so
		// getDefaultValueMode does not return null after this setter runs.
		if (defaultValueMode == null) {
			this.defaultValueMode = DEFAULT_VAL_NONE;
		} else {
			this.defaultValueMode = defaultValueMode;
		}
	}

	@Column(name = "formField_defValue")
	public String getDefaultValueText() {
		return defaultValueText;
	}

	public void setDefaultValueText(final String defaultValue) {
		this.defaultValueText = defaultValue;
	}

	@Column(name = "formField_extRef")
	public String getExternalReferenceForm() {
		return externalReferenceForm;
	}

	public void setExternalReferenceForm(final String externalReferenceForm) {
		this.externalReferenceForm = externalReferenceForm;
	}

	@Column(name = "formField_extRefField")
	public String getExternalReferenceField() {
		return externalReferenceField;
	}

	public void setExternalReferenceField(String externalReferenceField) {
		this.externalReferenceField = externalReferenceField;
	}

	@Column(name = "formField_inputType")
	public Integer getInputType() {
		return inputType;
	}

	public void setInputType(final Integer inputType) {
		this.inputType = inputType;
	}

	@Column(name = "formField_mapName")
	public String getOptionsMapName() {
		return optionsMapName;
	}

	public void setOptionsMapName(final String optionsMapName) {
		this.optionsMapName = optionsMapName;
	}

	@Column(name = "formField_required")
	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	@Column(name = "formField_fieldType")
	public Integer getFieldType() {
		return fieldType;
	}

	public void setFieldType(Integer fieldType) {
		this.fieldType = fieldType;
	}

	@Column(name = "formField_max")
	public String getMax() {
		return max;
	}

	public void setMax(String max) {
		this.max = max;
	}

	@Column(name = "formField_min")
	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}

	@Column(name = "formField_pattern", length = 1000)
	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	@Column(name = "formField_mapDomain")
	public String getOptionsMapDomain() {
		return optionsMapDomain;
	}

	public void setOptionsMapDomain(String optionsMapDomain) {
		this.optionsMapDomain = optionsMapDomain;
	}

	@Column(name = "formField_syncWithReference")
	public boolean isSyncWithReference() {
		return syncWithReference;
	}

	public void setSyncWithReference(Boolean syncWithReference) {
		// The setter takes a Boolean but the field is a primitive, so null maps to false instead
		// of failing on unboxing.
		this.syncWithReference = syncWithReference == null ? false : syncWithReference;
	}

	@Column(name = "bindExp")
	public String getBindExpression() {
		return bindExpression;
	}

	public void setBindExpression(String bindExpression) {
		this.bindExpression = bindExpression;
	}

	@Column(name = "formField_defSequence")
	public String getDefaultSequenceName() {
		return defaultSequenceName;
	}

	public void setDefaultSequenceName(String defaultSequenceName) {
		this.defaultSequenceName = defaultSequenceName;
	}

	/**
	 * Style strings longer than the 12 declared characters do not fit the column.
	 */
	@Column(name = "formField_style", length = 12)
	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	@Column(name = "formField_filter_HospitalCode")
	public String getFilterHospitalCode() {
		return filterHospitalCode;
	}

	public void setFilterHospitalCode(String filterHospitalCode) {
		this.filterHospitalCode = filterHospitalCode;
	}

	@Column(name = "formField_referencedField")
	public String getReferencedField() {
		return referencedField;
	}

	public void setReferencedField(String referencedField) {
		this.referencedField = referencedField;
	}

	@Column(name = "formField_bandingDataXmlValue", columnDefinition = "TEXT")
	public String getBandingDataXmlValue() {
		return bandingDataXmlValue;
	}

	public void setBandingDataXmlValue(String bandingDataXmlValue) {
		this.bandingDataXmlValue = bandingDataXmlValue;
	}

	/**
	 * Calls are ignored, so a field never gains children through this method.
	 */
	public void addChild(AFObject o) {
		/*
		 * No children allowed.
		 */
	}

	public @Transient boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public @Transient int getType() {
		return FIELD;
	}

	/**
	 * Returns null because fields have no child type; callers must check for it.
	 */
	public AFObject createChild() {
		return null;
	}

	@SuppressWarnings("rawtypes")
	public void importItem(AFObject o) {
		/*
		 * No children allowed.
		 */
	}

	/**
	 * Builds the input-type name map for codes 0 to 11.
	 */
	private static Map<Integer, String> buildInputTypesMap() {
		Map<Integer, String> map = new HashMap<Integer, String>();
		map.put(0, "NONE");
		map.put(1, "TEXT");
		map.put(2, "LONG");
		map.put(3, "DOUBLE");
		map.put(4, "DATE");
		map.put(5, "LIST");
		map.put(6, "URL");
		map.put(7, "TIME");
		map.put(8, "BUTTON");
		map.put(9, "FILE");
		map.put(10, "METADATA");
		map.put(11, "TRAFFICLIGHT");
		return Collections.unmodifiableMap(map);
	}

	/**
	 * Looks up inputType in the input-type map; codes outside 0 to 11, such as HIDDEN (100), and a
	 * null inputType give null.
	 */
	public @Transient String getInputTypeFromMap() {
		return inputTypesMap.get(this.inputType);
	}

	/**
	 * Builds the field-type name map with keys 100 to 106.
	 */
	private static Map<Integer, String> buildFieldTypesMap() {
		Map<Integer, String> map = new HashMap<Integer, String>();
		map.put(100, "SINGLE_SELECT");
		map.put(101, "MULTI_SELECT");
		map.put(102, "RADIO");
		map.put(103, "CHECKBOX");
		map.put(104, "CALCULATION");
		map.put(105, "INVOKEJSFUNCTION");
		map.put(106, "CALCULATION");
		return Collections.unmodifiableMap(map);
	}

	/**
	 * Looks up fieldType by its integer code in the field-type map, for example 101 gives
	 * MULTI_SELECT; codes not in the map and null give null.
	 */
	public @Transient String getFieldTypeFromMap() {
		return fieldTypesMap.get(this.fieldType);
	}

	public @Transient String getTypeString() {
		return "Field";
	}

	// DTDs and external entities are disabled so stored XML cannot pull in outside content
	private static XMLStreamReader createXmlReader(String xml) throws XMLStreamException {
		XMLInputFactory factory = XMLInputFactory.newFactory();
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		return factory.createXMLStreamReader(new StringReader(xml));
	}
	
	/**
	 * Parses the XML only while the list is empty and the XML string passes isNotEmpty, then keeps
	 * the result; a parse failure prints the stack trace and returns the still-empty list, so the
	 * next call tries again. The list is not re-read when bandingDataXmlValue changes after a
	 * successful parse.
	 */
	public @Transient List<BandingData> getBandingData(){
		if(bandingData.size()<=0 && StringUtils.isNotEmpty(bandingDataXmlValue)) {
			try {
	            JAXBContext jaxbContext = JAXBContext.newInstance(BandingDataList.class);
	            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
	            // The reader from createXmlReader is handed to the unmarshaller instead of the raw
	            // string, so the factory settings there govern parsing.
	            XMLStreamReader reader = createXmlReader(bandingDataXmlValue);
	            BandingDataList bandingDataList = (BandingDataList) jaxbUnmarshaller.unmarshal(reader);
	            bandingData = bandingDataList.getBandingData();
	        } catch (JAXBException | XMLStreamException e) {
	            e.printStackTrace();
	        }
		}
		return bandingData;
	}
	
	/**
	 * Replacing the list here does not touch bandingDataXmlValue; convertBandingDataToXml must be
	 * called and its result set for the change to be stored.
	 */
	public void setBandingData(List<BandingData> bandingData) {
		this.bandingData = bandingData;
	}

	/**
	 * Serialises the current in-memory list, not the stored XML, as unformatted XML wrapped in a
	 * BandingDataList.
	 */
	public String convertBandingDataToXml() {
		BandingDataList bandingDataList = new BandingDataList();
        bandingDataList.setBandingData(bandingData);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            JAXBContext jaxbContext = JAXBContext.newInstance(BandingDataList.class);
            Marshaller marshaller = jaxbContext.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, false);
            marshaller.marshal(bandingDataList, baos);
        } catch (JAXBException e) {
            e.printStackTrace();
        }
        // The marshalled bytes are decoded as UTF-8, the marshaller's default encoding; if marshalling
        // failed the result holds whatever was written, possibly an empty string.
        return new String(baos.toByteArray(), StandardCharsets.UTF_8);
	}
	
	/**
	 * Static parse helper that neither reads nor changes any instance; it returns null when the
	 * string fails StringUtils.isNotEmpty or parsing fails, so callers must check for null.
	 */
	public static BandingDataList convertXmlToBandingDataList(String xmlString) {
		BandingDataList bandingDataList = null;
		if(StringUtils.isNotEmpty(xmlString)) {
			try {
	            JAXBContext jaxbContext = JAXBContext.newInstance(BandingDataList.class);
	            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
	            XMLStreamReader reader = createXmlReader(xmlString);
	            bandingDataList = (BandingDataList) jaxbUnmarshaller.unmarshal(reader);
	        } catch (JAXBException | XMLStreamException e) {
	            e.printStackTrace();
	        }
		}
		return bandingDataList;
	}
}
