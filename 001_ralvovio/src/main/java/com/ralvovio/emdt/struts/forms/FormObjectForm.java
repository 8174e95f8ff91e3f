/*
 * Holds the editing state for a form object and its structure in one serializable bean: the
 * entered name, label and description, the selected ids, and the domain, group, definition, page,
 * section and field being worked on. It also carries per-field entry maps, a pending banding row,
 * and flags and messages for the view. Getters and setters mostly pass values straight through.
 * getRoles is the exception: it falls back to the comma-separated roles held by formObject when no
 * role array has been set. The value maps, the user name list and the banding row start non-null,
 * so callers can add to them without creating them first.
 */
package com.ralvovio.emdt.struts.forms;

import com.ralvovio.entities.autoforms.AFObjectDto;
import com.ralvovio.entities.autoforms.BandingData;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.autoforms.FormField;
import com.ralvovio.entities.autoforms.FormGroup;
import com.ralvovio.entities.autoforms.FormPage;
import com.ralvovio.entities.autoforms.FormSection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormObjectForm implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable while the field layout is unchanged.
	 */
	private static final long serialVersionUID = 8074865607921770032L;

	private String newName;
	private String newLabel;
	private String newDescription;
	/**
	 * Only the String[] overload of setSelected stores into this field; the int overload leaves it
	 * as it is.
	 */
	private String[] selected;
	private String type;
	private String id;
	private String owner;
	private Integer liveStatus;
	/**
	 * A non-null array here takes precedence over the roles stored on formObject (see getRoles).
	 */
	public String[] roles;

	private List<String> sequenceNames;

	private List<String> fieldNames;

	private String previousName;

	public boolean isCustomForm() {
		return customForm;
	}

	public void setCustomForm(boolean customForm) {
		this.customForm = customForm;
	}

	/**
	 * Starts as an empty list, not null, unlike sequenceNames and fieldNames, which stay null
	 * until set.
	 */
	private List<String> userNames = new ArrayList<String>();

	private String selectedFilterFieldId;

	private List<FormField> formFieldsTypeList;

	private String reorderStr;

	private AFObjectDto formObject;

	private FormDomain formDomain;

	private FormGroup formGroup;

	private FormDefinition formDefinition;

	private FormPage formPage;

	private FormSection formSection;

	private FormField formField;

	/**
	 * Holds one value per key; multiValue and multiSelect below hold an array per key. All three
	 * start empty, so getters return a usable map until a setter replaces it, possibly with null.
	 */
	private Map<String, Object> value = new HashMap<String, Object>();

	private Map<String, Object[]> multiValue = new HashMap<String, Object[]>();

	private Map<String, Object[]> multiSelect = new HashMap<String, Object[]>();

	/**
	 * Pre-built so that input for a new banding row can be bound before any is created explicitly.
	 */
	private BandingData bandingDataNew = new BandingData();

	/**
	 * Boxed Integer so that it can be null, which an int cannot.
	 */
	private Integer selectedBandingDataIndex;

	/**
	 * Defaults to false; only setPrgRedirect changes it.
	 */
	private boolean prgRedirect = false;

	private String errors;

	private boolean customForm = false;

	public boolean isPrgRedirect() {
		return prgRedirect;
	}

	public void setPrgRedirect(boolean prgRedirect) {
		this.prgRedirect = prgRedirect;
	}

	/**
	 * @return the newDescription
	 */
	public String getNewDescription() {
		return newDescription;
	}

	/**
	 * @param newDescription
	 *            the newDescription to set
	 */
	public void setNewDescription(String newDescription) {
		this.newDescription = newDescription;
	}

	/**
	 * @return the newLabel
	 */
	public String getNewLabel() {
		return newLabel;
	}

	/**
	 * @param newLabel
	 *            the newLabel to set
	 */
	public void setNewLabel(String newLabel) {
		this.newLabel = newLabel;
	}

	/**
	 * @return the newName
	 */
	public String getNewName() {
		return newName;
	}

	/**
	 * @param newName
	 *            the newName to set
	 */
	public void setNewName(String newName) {
		this.newName = newName;
	}

	/**
	 * Takes an int and discards it, so this overload never changes the stored selection.
	 */
	public void setSelected(int id) {
		// numeric selections are ignored
	}

	/**
	 * @return the selected
	 */
	public String[] getSelected() {
		return selected;
	}

	/**
	 * @param selected
	 *            the selected to set
	 */
	public void setSelected(String[] selected) {
		this.selected = selected;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}


	/**
	 * Resolves roles in order: the explicit array, then the string on formObject, otherwise null.
	 */
	public String[] getRoles() {
		// An explicitly set array is returned as is, even if it is empty.
		if (this.roles != null) {
			return this.roles;
		}
		// With no roles set and no formObject there is nothing to fall back to.
		if (this.formObject == null) {
			return null;
		}
		String roleString = this.formObject.getRoles();
		if (roleString == null) {
			return null;
		}
		// Splits on commas without trimming: "admin, editor" gives "admin" and " editor". Each
		// call builds a new array, so changing it does not change formObject.
		return roleString.split(",");
	}

	/**
	 * @param roles
	 *            the roles to set
	 */
	public void setRoles(String[] roles) {

		this.roles = roles;
	}

	/**
	 * @return the sequenceNames
	 */
	public List<String> getSequenceNames() {
		return sequenceNames;
	}

	/**
	 * @param sequenceNames
	 *            the sequenceNames to set
	 */
	public void setSequenceNames(List<String> sequenceNames) {
		this.sequenceNames = sequenceNames;
	}

	/**
	 * @return the previousName
	 */
	public String getPreviousName() {
		return previousName;
	}

	/**
	 * @param previousName
	 *            the previousName to set
	 */
	public void setPreviousName(String previousName) {
		this.previousName = previousName;
	}

	/**
	 * @return the fieldNames
	 */
	public List<String> getFieldNames() {
		return fieldNames;
	}

	/**
	 * @param fieldNames
	 *            the fieldNames to set
	 */
	public void setFieldNames(List<String> fieldNames) {
		this.fieldNames = fieldNames;
	}

	/**
	 * @return the userNames
	 */
	public List<String> getUserNames() {
		return userNames;
	}

	/**
	 * @param userNames
	 *            the userNames to set
	 */
	public void setUserNames(List<String> userNames) {
		this.userNames = userNames;
	}

	public Integer getLiveStatus() {
		return liveStatus;
	}

	public String getSelectedFilterFieldId() {
		return selectedFilterFieldId;
	}

	public void setSelectedFilterFieldId(String selectedFilterFieldId) {
		this.selectedFilterFieldId = selectedFilterFieldId;
	}

	public List<FormField> getFormFieldsTypeList() {
		return formFieldsTypeList;
	}

	public void setLiveStatus(Integer liveStatus) {
		this.liveStatus = liveStatus;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setFormFieldsTypeList(List<FormField> formFieldsTypeList) {
		this.formFieldsTypeList = formFieldsTypeList;
	}

	/**
	 * @return the reorderStr
	 */
	public String getReorderStr() {
		return reorderStr;
	}

	/**
	 * @param reorderStr
	 *            the reorderStr to set
	 */
	public void setReorderStr(String reorderStr) {
		this.reorderStr = reorderStr;
	}

	public AFObjectDto getFormObject() {
		return formObject;
	}

	public void setFormObject(AFObjectDto formObject) {
		this.formObject = formObject;
	}

	public FormDomain getFormDomain() {
		return formDomain;
	}

	public void setFormDomain(FormDomain formDomain) {
		this.formDomain = formDomain;
	}

	public FormGroup getFormGroup() {
		return formGroup;
	}

	public void setFormGroup(FormGroup formGroup) {
		this.formGroup = formGroup;
	}

	public FormDefinition getFormDefinition() {
		return formDefinition;
	}

	public void setFormDefinition(FormDefinition formDefinition) {
		this.formDefinition = formDefinition;
	}

	public FormPage getFormPage() {
		return formPage;
	}

	public void setFormPage(FormPage formPage) {
		this.formPage = formPage;
	}

	public FormSection getFormSection() {
		return formSection;
	}

	public void setFormSection(FormSection formSection) {
		this.formSection = formSection;
	}

	public FormField getFormField() {
		return formField;
	}

	public void setFormField(FormField formField) {
		this.formField = formField;
	}

	public Map<String, Object> getValue() {
		return value;
	}

	/**
	 * Replacing the map drops every entry bound so far; passing null makes getValue return null.
	 */
	public void setValue(Map<String, Object> value) {
		this.value = value;
	}

	public Map<String, Object[]> getMultiValue() {
		return multiValue;
	}

	public void setMultiValue(Map<String, Object[]> multiValue) {
		this.multiValue = multiValue;
	}

	public Map<String, Object[]> getMultiSelect() {
		return multiSelect;
	}

	public void setMultiSelect(Map<String, Object[]> multiSelect) {
		this.multiSelect = multiSelect;
	}

	public BandingData getBandingDataNew() {
		return bandingDataNew;
	}

	/**
	 * Replaces the pre-built row; passing null makes getBandingDataNew return null.
	 */
	public void setBandingDataNew(BandingData bandingDataNew) {
		this.bandingDataNew = bandingDataNew;
	}

	/**
	 * @return the selectedBandingDataIndex
	 */
	public Integer getSelectedBandingDataIndex() {
		return selectedBandingDataIndex;
	}

	/**
	 * @param selectedBandingDataIndex
	 *            the selectedBandingDataIndex to set
	 */
	public void setSelectedBandingDataIndex(Integer selectedBandingDataIndex) {
		this.selectedBandingDataIndex = selectedBandingDataIndex;
	}

	/**
	 * @return the errors
	 */
	public String getErrors() {
		return errors;
	}

	/**
	 * @param errors
	 *            the errors to set
	 */
	public void setErrors(String errors) {
		// Plain text, returned unchanged by getErrors.
		this.errors = errors;
	}

}
