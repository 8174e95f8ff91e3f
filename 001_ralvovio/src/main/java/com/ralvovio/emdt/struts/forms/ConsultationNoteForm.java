/*
 * Connects a dynamic consultation-note form to the page that edits it. reset walks the form's
 * page, section and field tree and copies each named field's stored codes into the value map, and
 * into multiValue for multi-valued fields. After the user edits those maps, getReceivedKeys turns
 * them back into FormValue objects on the note, rebuilds the note's XML, and writes one audit
 * entry per added, changed or removed value. Every audit entry is cloned from one base AuditLog
 * built from the current user and patient, so set those before reset or the first audit call.
 */
package com.ralvovio.emdt.struts.forms;

import com.ralvovio.emdt.PatientHistoryBean;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.PatientDocumentMetaData;
import com.ralvovio.entities.User;
import com.ralvovio.entities.auditor.AuditLog;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormField;
import com.ralvovio.entities.autoforms.FormValue;
import com.ralvovio.entities.autoforms.FormView;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.util.ArrayUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

public class ConsultationNoteForm implements Serializable {

    private static final long serialVersionUID = 7171956223985082122L;
    private static final Logger log = LoggerFactory.getLogger(ConsultationNoteForm.class);
    private AuditLog auditLog;
    private List<AuditLog> auditLogs;
    private String actionRequired;
    private FormView view;
    private String filterdCode;
    private String childListId2Filter;
    private String parentListName;
    private String letterPath;
    /**
     * The value, multiValue and multiSelect maps are created once and never cleared by reset, so
     * keys from an earlier form stay in them unless the setters replace the maps.
     */
    private Map<String, MultipartFile> fileUpload = new HashMap<String, MultipartFile>();
    private Map<String, Object> value = new HashMap<String, Object>();
    private Map<String, Object[]> multiValue = new HashMap<String, Object[]>();
    private Map<String, Object[]> multiSelect = new HashMap<String, Object[]>();
    /**
     * Each key processed by getReceivedKeys is put here with an empty string, so it records which
     * fields were handled, not what they hold.
     */
    private Map<String, Object> receivedKeys;
    private String errors;
    private User user;
    private Patient patient;
    private PatientDocumentMetaData patientDocumentMetaData = new PatientDocumentMetaData();
    public MultipartFile notesUpload;
    private boolean prgRedirect = false;
    private List<PatientHistoryBean> patientHistoryItems;

    /**
     * @return the prgRedirect
     */
    public boolean isPrgRedirect() {
        return prgRedirect;
    }

    /**
     * @param prgRedirect the prgRedirect to set
     */
    public void setPrgRedirect(boolean prgRedirect) {
        this.prgRedirect = prgRedirect;
    }

    /**
     * Built lazily from whatever user and patient are set at first call, then reused; reset always
     * rebuilds it. Every audit record comes from cloneAuditLog on this base, so changing it
     * changes the template for later entries.
     */
    public AuditLog getAuditLog() {
        if (auditLog == null) {
            auditLog = new AuditLog(user, patient, "EMDT");
        }
        return auditLog;
    }

    public void setAuditLog(AuditLog auditLog) {
        this.auditLog = auditLog;
    }

    /**
     * The list fills as getReceivedKeys records changes; reset replaces it with an empty one.
     */
    public List<AuditLog> getAuditLogs() {
        if (auditLogs == null) {
            auditLogs = new ArrayList<AuditLog>(100);
        }
        return auditLogs;
    }

    public void setAuditLogs(List<AuditLog> auditLogs) {
        this.auditLogs = auditLogs;
    }

    public String getActionRequired() {
        return actionRequired;
    }

    public void setActionRequired(String actionRequired) {
        this.actionRequired = actionRequired;
    }

    public FormView getView() {
        return view;
    }

    public void setView(FormView view) {
        this.view = view;
    }

    public String getFilterdCode() {
        return filterdCode;
    }

    public void setFilterdCode(String filterdCode) {
        this.filterdCode = filterdCode;
    }

    public String getChildListId2Filter() {
        return childListId2Filter;
    }

    public void setChildListId2Filter(String childListId2Filter) {
        this.childListId2Filter = childListId2Filter;
    }

    public String getParentListName() {
        return parentListName;
    }

    public void setParentListName(String parentListName) {
        this.parentListName = parentListName;
    }

    public String getLetterPath() {
        return letterPath;
    }

    public void setLetterPath(String letterPath) {
        this.letterPath = letterPath;
    }

    public Map<String, MultipartFile> getFileUpload() {
        return fileUpload;
    }

    public void setFileUpload(Map<String, MultipartFile> fileUpload) {
        this.fileUpload = fileUpload;
    }

    public Map<String, Object> getValue() {
        return value;
    }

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

    /**
     * Both accessors go through view.getNote(), so view must be set, by reset or setView, before
     * use, or a NullPointerException follows.
     */
    public String getFormName() {
        return view.getNote().getFormName();
    }

    public void setFormName(String formName) {
        view.getNote().setFormName(formName);
    }

    public String getErrors() {
        return errors;
    }

    public void setErrors(String errors) {
        this.errors = errors;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Patient getPatient() {
        return patient;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    /**
     * The order matters. The audit base uses the current user and patient, and view must be
     * assigned before the loop reads view.getForm() and view.getNote(). Every child at the third
     * level of the tree is cast to FormField, so any other AFObject type there throws
     * ClassCastException.
     */
    public void reset(FormView formView, String letterPath) {
        receivedKeys = new HashMap<String, Object>(50);
        this.view = formView;
        auditLog = new AuditLog(user, patient, "EMDT");
        auditLogs = new ArrayList<AuditLog>(100);
        this.letterPath = letterPath;

        // Marks the current user as uploader on the shared metadata object; that object is kept
        // across resets, not replaced.
        getPatientDocumentMetaData().setUploadedBy(user);

        List<AFObject> formPages = view.getForm().getChildren();
        for (AFObject formPage : formPages) {
            List<AFObject> formSections = formPage.getChildren();
            for (AFObject formSection : formSections) {
                List<AFObject> afDefs = formSection.getChildren();
                FormField formField;
                for (AFObject afDef : afDefs) {
                    formField = (FormField) afDef;

                    String key = formField.getName();
                    if (key != null && key.trim().length() != 0) {
                        // A field with no stored values gets a single empty ValueData, so
                        // noteValue[0] below always exists and the value map gets that empty
                        // ValueData's code.
                        ValueData noteValue[] = view.getNote().getValues(key);
                        if (noteValue == null || noteValue.length == 0) {
                            log.debug("value is empty");
                            noteValue = new ValueData[1];
                            noteValue[0] = new ValueData();
                        } else {
                            log.debug("Value for key " + key + " is " + noteValue[0].getCode());
                        }
                        value.put(formField.getName(), noteValue[0].getCode());    // setting values

                        // Only fields with input type 5 and field type 101, 102 or 103 also get an
                        // array in multiValue; all other fields are edited only through the single
                        // value map.
                        if ((formField.getInputType() == FormField.LIST)
                                && ((formField.getFieldType() == FormField.MULTI_SELECT)
                                || (formField.getFieldType() == FormField.RADIO)
                                || (formField.getFieldType() == FormField.CHECKBOX))) {
                            List<Object> olist = new ArrayList<Object>();

                            // Null array elements are dropped, so the array can be shorter than
                            // the stored values; for an unset field it holds one code, the empty
                            // ValueData's.
                            if (noteValue != null) {
                                for (ValueData valueData : noteValue) {
                                    if (valueData != null) {
                                        olist.add(valueData.getCode());
                                    }
                                }
                            }
                            Object o1[] = olist.toArray();
                            multiValue.put(formField.getName(), o1);
                        }
                    }
                }
            }
        }
        log.debug("exit reset method of ConsultationNoteForm");
    }

    public boolean isLetterAvailable() {
        // Throws NullPointerException if letterPath is null, as the File constructor requires a
        // non-null path; otherwise reports only whether something exists at that path.
        File f = new File(letterPath);
        return f.exists();
    }

    public void setReceivedKeys(Map<String, Object> receivedKeys) {
        this.receivedKeys = receivedKeys;
    }

    /**
     * Has side effects despite its name. It starts a fresh fmvtemp, merges single values first and
     * multi values second, then replaces all of the note's values with fmvtemp and regenerates its
     * XML. Any field with no entry in fmvtemp, including one submitted empty, is dropped from the
     * note. Each call also appends audit entries again, so calling it twice logs the same changes
     * twice.
     */
    public Map<String, Object> getReceivedKeys() {
        fmvtemp = new HashMap<String, FormValue>();
        if (receivedKeys == null) {
            receivedKeys = new HashMap<String, Object>(50);
        }

        setNoteValues();

        setNoteMultiValues();

        view.getNote().setValues(fmvtemp);
        view.getNote().setXmlValues(view.getNote().convertFormValuesToXml());
        return receivedKeys;
    }

    /**
     * Scratch map shared by the two merge helpers; it is only valid between its creation in
     * getReceivedKeys and the setValues call there.
     */
    private Map<String, FormValue> fmvtemp;

    /**
     * For each multi-valued key it collects the submitted strings, reuses the old label of any
     * code that was already stored, stores the result in fmvtemp and audits the difference. Codes
     * are compared through ValueData equality on whole elements.
     */
    private void setNoteMultiValues() {
        for (Map.Entry<String, Object[]> entry : multiValue.entrySet()) {
            String key = entry.getKey();
            Object[] multi = entry.getValue();

            receivedKeys.put(key, "");

            ValueData oldVal[] = view.getNote().getValues(key);


            List<String> newVals = new ArrayList<String>(multi.length);

            boolean hasContent = false;
            // Non-String entries and the "emptyPlaceHolder" marker are skipped; the rest are
            // stripped of surrounding whitespace. For example, {" A", "emptyPlaceHolder", 7}
            // yields ["A"].
            for (Object o1 : multi) {
                String value = null;
                if (o1 instanceof String) {
                    value = (String) o1;
                }
                if (value != null && !"emptyPlaceHolder".equals(value)) {
                    value = StringUtils.strip(value);
                    newVals.add(value);
                    hasContent = true;
                }
            }

            if (hasContent) {
                ValueData sa[] = new ValueData[newVals.size()];
                int count = 0;
                for (String value : newVals) {
                    String oldlabel = null;
                    if (oldVal != null) {
                        for (ValueData valueData : oldVal) {
                            if (valueData != null && valueData.getCode() != null && valueData.getCode().equals(value)) {
                                oldlabel = valueData.getLabel();
                                break;
                            }
                        }
                    }
                    sa[count] = ValueData.getValueData(value, oldlabel);
                    count++;
                }
                fmvtemp.put(key, new FormValue(key, sa));
                // With old values [A, B] and new [B, C], A is listed as removed and C as added,
                // giving two audit entries. When there were no old values, or the array was empty,
                // the whole new set is logged as added.
                if (oldVal != null && oldVal.length > 0) {
                    if (!Arrays.asList(sa).equals(Arrays.asList(oldVal))) {
                        List<ValueData> valuesadded = new ArrayList<ValueData>();
                        List<ValueData> valuesremoved = new ArrayList<ValueData>();
                        for (ValueData value : oldVal) {
                            if (!Arrays.asList(sa).contains(value)) {
                                valuesremoved.add(value);
                            }
                        }
                        for (ValueData value : sa) {
                            if (!Arrays.asList(oldVal).contains(value)) {
                                valuesadded.add(value);
                            }
                        }
                        if (valuesadded.size() > 0) {
                            getAuditLogs().add(getAuditLog().cloneAuditLog().update(view.getNote().getFormName() + ".id=" + view.getNote().getId() + " name=" + key + " value=" + ArrayUtils.toCSV(valuesadded.toArray(new ValueData[valuesadded.size()])), "Value Added", view.getNote().getId()));
                        }
                        if (valuesremoved.size() > 0) {
                            getAuditLogs().add(getAuditLog().cloneAuditLog().update(view.getNote().getFormName() + ".id=" + view.getNote().getId() + " name=" + key + " value=" + ArrayUtils.toCSV(valuesremoved.toArray(new ValueData[valuesremoved.size()])), "Value Removed", view.getNote().getId()));
                        }
                    }
                } else {
                    getAuditLogs().add(getAuditLog().cloneAuditLog().update(view.getNote().getFormName() + ".id=" + view.getNote().getId() + " name=" + key + ",value=" + ArrayUtils.toCSV(sa), "Value Added", view.getNote().getId()));
                }

            } else {
                // no data provided
                if (oldVal != null) {
                    getAuditLogs().add(getAuditLog().cloneAuditLog().update(view.getNote().getFormName() + ".id=" + view.getNote().getId() + " name=" + key, "Value Removed", view.getNote().getId()));
                }
            }
        }
    }

    /**
     * Handles keys in the value map that are not also in multiValue, so a multi-valued field is
     * merged and audited only once.
     */
    private void setNoteValues() {

        for (Map.Entry<String, Object> entry : this.value.entrySet()) {
            String key = entry.getKey();

            if (multiValue.containsKey(key)) {
                continue;
            }

            Object value = entry.getValue();
            // Non-empty strings are stripped before any comparison, so " A " and "A" count as the
            // same code.
            if (value instanceof String && value.toString().length() > 0) {
                value = StringUtils.strip(value.toString());
            }

            if (key != null && key.trim().length() != 0) {
                receivedKeys.put(key, "");

                ValueData oldVal = view.getNote().getSingleValue(key);

                // An empty value, or the literal date-format placeholder "dd/mm/yyyy" in any case,
                // counts as no input. It is audited as a removal only if a non-empty code was
                // stored before.
                if (isEmpty(value) || value.toString().equalsIgnoreCase("dd/mm/yyyy")) {
                    // no data provided
                    if (oldVal != null && StringUtils.isNotEmpty(oldVal.getCode())) {
                        getAuditLogs().add(getAuditLog().cloneAuditLog().update(view.getNote().getFormName() + ".id=" + view.getNote().getId() + " name=" + key, "Value Removed", view.getNote().getId()));
                    }
                } else {
                    String oldLabel = "";
                    // The old label is kept only when the code is unchanged; otherwise the new
                    // ValueData gets an empty label.
                    if (oldVal != null && StringUtils.isNotEmpty(oldVal.getCode()) && oldVal.getCode().equals(value)) {
                        oldLabel = oldVal.getLabel();
                    }

                    fmvtemp.put(key, new FormValue(key, new ValueData[]{ValueData.getValueData((String) value, oldLabel)}));

                    // A missing old value compares as "". For example, old "A" and new "B" logs
                    // "Value Changed" with both codes, old null and new "B" logs "Value Added",
                    // and an equal code logs nothing.
                    String oldValueCode = ((oldVal != null) ? oldVal.getCode() : "");
                    if (!value.equals(oldValueCode)) {
                        if (StringUtils.isEmpty(oldValueCode)) {
                            getAuditLogs().add(getAuditLog().cloneAuditLog().update(view.getNote().getFormName() + ".id=" + view.getNote().getId() + " name=" + key + ",value=" + value, "Value Added", view.getNote().getId()));
                        } else {
                            getAuditLogs().add(getAuditLog().cloneAuditLog().update(view.getNote().getFormName() + ".id=" + view.getNote().getId() + " name=" + key + ", new value=" + value + ", old value=" + oldValueCode, "Value Changed", view.getNote().getId()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Null, a blank string, an empty array, or an array whose elements are all empty (checked
     * recursively) count as empty; any other object does not. For example, {"", null} is empty and
     * {" ", "x"} is not.
     */
    public boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof String && ((String) value).trim().length() == 0) {
            return true;
        }
        if (value instanceof Object[]) {
            Object oArray[] = (Object[]) value;
            if (oArray.length == 0) {
                return true;
            }
            for (Object o : oArray) {
                if (!isEmpty(o)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public ConsultationNote getNote() {
        return view.getNote();
    }

    public PatientDocumentMetaData getPatientDocumentMetaData() {
        return patientDocumentMetaData;
    }

    public void setPatientDocumentMetaData(PatientDocumentMetaData patientDocumentMetaData) {
        this.patientDocumentMetaData = patientDocumentMetaData;
    }

    public MultipartFile getNotesUpload() {
        return notesUpload;
    }

    public void setNotesUpload(MultipartFile notesUpload) {
        this.notesUpload = notesUpload;
    }

    public List<PatientHistoryBean> getPatientHistoryItems() {
        return patientHistoryItems;
    }

    public void setPatientHistoryItems(List<PatientHistoryBean> patientHistoryItems) {
        this.patientHistoryItems = patientHistoryItems;
    }
}
