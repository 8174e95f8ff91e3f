/*
 * Subclass of the consultation note form whose overridden accessors return null or do nothing,
 * with fixed answers for the two boolean checks. The keyed getters and setters are overloads next
 * to the inherited map accessors, not overrides. Inherited methods such as reset(FormView, String)
 * and getReceivedKeys still work on the real maps and view.
 */
package com.ralvovio.emdt.struts.forms;

import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormValue;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Map;

public class DummyNoteForm extends ConsultationNoteForm {

    private static final long serialVersionUID = 3550929166711844357L;

    public void reset(HttpServletRequest request) {
    }

    public void invalidate() {
    }

    /**
     * These keyed methods take a key parameter the base class does not have, so code calling
     * getValue() or getMultiValue() still gets the inherited maps.
     */
    public Object getValue(String key) {
        return null;
    }

    public void setValue(String key, Object value) {
    }

    public Object[] getMultiValue(String key) {
        return null;
    }

    public void setMultiValue(String key, Object[] multiValue) {
    }

    public Object[] getMultiSelect(String key) {
        return null;
    }

    public void setMultiSelect(String key, Object[] multiSelect) {
    }

    /**
     * Only calls through this getter see null. Inherited methods that read view.getNote() directly
     * still reach the real note.
     */
    @Override
    public ConsultationNote getNote() {
        return null;
    }

    public void setNote(ConsultationNote note) {
    }

    @Override
    public String getFormName() {
        return null;
    }

    @Override
    public void setFormName(String formName) {
    }

    public Map<String, FormValue> getValues() {
        return null;
    }

    public void setValues(Map<String, FormValue> noteValues) {
    }

    @Override
    public String getActionRequired() {
        return null;
    }

    @Override
    public void setActionRequired(String actionRequired) {
    }

    /**
     * Never reports a value as empty. Base-class methods that call isEmpty, such as the
     * single-value merge, therefore treat every submitted value as real input.
     */
    @Override
    public boolean isEmpty(Object value) {
        return false;
    }

    @Override
    public boolean isLetterAvailable() {
        return true;
    }
}
