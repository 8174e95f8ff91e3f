/*
 * Validates a submitted consultation note page and also updates the note it carries. For custom
 * forms, every received key must name a field on the current page. Each page field is then handled
 * in turn. Fields missing from the request lose their stored value, list-coded values get their
 * labels resolved, and uploads and text lengths are checked against limits. The note's values and
 * XML are then rewritten. Unless the action is a file or user command, the page's own rules run
 * against the note. All errors are global rejects, not bound to a field.
 */
package com.ralvovio.emdt.spring.validator;

import com.ralvovio.autoforms.FormPageValidator;
import com.ralvovio.autoforms.ValidationError;
import com.ralvovio.emdt.struts.forms.ConsultationNoteForm;
import com.ralvovio.entities.NamedList;
import com.ralvovio.entities.Pair;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.FormField;
import com.ralvovio.entities.autoforms.FormValue;
import com.ralvovio.entities.autoforms.FormView;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.util.FileUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.ListManager;
import com.ralvovio.webapp.ListSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;
import org.springframework.web.multipart.MultipartFile;

@Component
public class ConsultationNoteFormValidator implements Validator {
    private static final Logger log = LoggerFactory.getLogger (ConsultationNoteFormValidator.class) ;

    /**
     * Uses an exact class match, so subclasses of the form are not supported.
     */
    public boolean supports(Class clazz) {
        return clazz.equals(ConsultationNoteForm.class) ;
    }

    @SuppressWarnings(value = "unused")
    public void validate(Object command, Errors errors) {

        ConsultationNoteForm consultationNoteForm = (ConsultationNoteForm)command ;

        Map<String, Object> receivedKeys = consultationNoteForm.getReceivedKeys() ;

        FormView view = consultationNoteForm.getView() ;

        // Every match is later cast to FormField, so this search must only yield FormField
        // instances.
        List<AFObject> fields = view.getCurrentPage().find(FormField.class) ;

        if (view.isCustomForm())
        {
            List<String> fieldNamesInDef = new ArrayList<>() ;
            for (AFObject field : fields)
            {
                fieldNamesInDef.add(field.getName()) ;
            }

            // Copied so that removeAll does not strip entries from the received map through its
            // key set.
            List<String> receivedfieldNames = new ArrayList<>(receivedKeys.keySet()) ;
            // Example: received keys {a, b, x} against page fields {a, b} leave [x], which
            // triggers the error below.
            receivedfieldNames.removeAll(fieldNamesInDef) ;
            if (!receivedfieldNames.isEmpty())
            {
                // Builds a list like "x, y" by adding the separator only after the first name.
                String fieldNamesNotInFormDef = "" ;
                for (String name : receivedfieldNames)
                {
                    if (StringUtils.isEmpty(fieldNamesNotInFormDef))
                        fieldNamesNotInFormDef = name ;
                    else
                        fieldNamesNotInFormDef = fieldNamesNotInFormDef + "," + " " + name ;
                }
                errors.reject("errors", "Configuration error: custom web page layout field names :" + fieldNamesNotInFormDef + " do not match form definition.  Please contact support");
            }
        }

        // Removals in the loop go into this map, which is written back to the note after the loop.
        Map<String, FormValue> fmvtemp = view.getNote().getValues() ;

        for (int i = 0; i < fields.size(); i++) {

            FormField field = (FormField) fields.get(i);

            // A field whose key is absent or mapped to null loses its stored value. The else makes
            // list resolution run only for received fields. The type 9 and type 1 checks below are
            // separate ifs and run either way.
            if (receivedKeys.get(field.getName()) == null) {
                fmvtemp.remove(field.getName()) ;
            }

            else if (FormField.LIST == field.getInputType())
            {
               // Returns false only when a non-empty value matches no code in the field's list,
               // and that counts as an error only on custom forms.
               boolean codeMatched = setLabelFromList(field, consultationNoteForm) ;
               if (view.isCustomForm() && !codeMatched)
                   errors.reject("errors", "Configuration error: custom web page layout field name :" + field.getName() + " do not match form definition, associated list is different.  Please contact support");
            }

            if (FormField.FILE == field.getInputType())
            {
                // Null when nothing was uploaded under this field name, which skips the size
                // check.
                MultipartFile file = consultationNoteForm.getFileUpload().get(field.getName()) ;
                if (file != null && file.getSize() > FileUtils.getMaxUploadFileSizeBytes())
                {
                    errors.reject("errors", "Cannot load big size files.");
                }
            }

            // Both labels read the value stored under "TextReport", whatever the field's own name.
            // A 4000-character value passes and 4001 is rejected.
            if (FormField.TEXT == field.getInputType() && ("Report".equals(field.getLabel()) || "Information".equals(field.getLabel()))) {
                String value = (String)consultationNoteForm.getValue().get("TextReport") ;
                if (value != null && value.length() > 4000) {
                    if ("Report".equals(field.getLabel())) {
                        errors.reject("errors", "Report size can not be more than 4000 characters.");
                    } else if ("Information".equals(field.getLabel())) {
                        errors.reject("errors", "Information can not be more than 4000 characters.");
                    }
                }
            }
            // Applies to type 1 fields whose label type is "text". The limit is 65535 characters,
            // so 65536 is rejected.
            if (FormField.TEXT == field.getInputType() && (field.getLabelType().equals("text"))) {
                String value = (String)consultationNoteForm.getValue().get(field.getName()) ;
                if (value != null && value.length() > 65535) {
                    errors.reject("errors", field.getLabel() + " size can not be more than 65535 characters.");
                }     
            } 
        }

        view.getNote().setValues(fmvtemp) ;
        // The XML is regenerated after write-back so that it reflects the removals and any label
        // updates made above.
        view.getNote().setXmlValues(view.getNote().convertFormValuesToXml()) ;

        String actionRequired = consultationNoteForm.getActionRequired() ;

        // File view, delete and upload actions, and "userCmd", skip page-rule validation. Every
        // other action, including a null one, runs it.
        if (!"fileView".equals(actionRequired) && !"fileDelete".equals(actionRequired) && !"fileUpload".equals(actionRequired) && !"userCmd".equals(actionRequired)) {
            FormPageValidator validator = new FormPageValidator(view.getCurrentPage());
            boolean valid = validator.isValid(view.getNote());
            if (!valid) {
                for (ValidationError error : validator.getErrors()) {
                    log.debug("Adding validation error");
                    errors.reject("errors", error.getMessage());
                }
            }
        }
    }


    /**
     * Looks up the field's value and returns true when it is absent or empty. Otherwise it scans
     * the field's list for a pair whose first element equals the value. On the first match it
     * writes the pair's second element as the label of the note's stored value and logs an audit
     * entry when that label was empty or different. It returns false when no pair matches.
     */
    private boolean setLabelFromList(FormField field,  ConsultationNoteForm consultationNoteForm) {

        ListManager lm = ListSession.getListManager() ;
String code = "" ;
boolean codeMatched = true ;
        if (consultationNoteForm.getValue().get(field.getName()) != null && StringUtils.isNotEmpty(consultationNoteForm.getValue().get(field.getName()).toString()) ) 
        {
             code = (String)consultationNoteForm.getValue().get(field.getName()) ;

            NamedList nl = null ;
                // A hospital code filter selects a per-hospital list through the session's list
                // manager; otherwise the list is fetched by domain and name alone.
                if (StringUtils.isNotEmpty(field.getFilterHospitalCode())) {
                    nl = lm.getListByHospCode(field.getOptionsMapDomain(), field.getOptionsMapName(), field.getFilterHospitalCode());
                } else {
                    nl = ListManager.getList(field.getOptionsMapDomain(), field.getOptionsMapName());
                }
            codeMatched = false ;
                for (Pair pairs : nl.getPairs()) {
                   // Null pairs are skipped, and the match is an exact, case-sensitive equals on
                   // the code.
                   if (pairs != null && pairs.getFirst().equals(code)) {
                   codeMatched = true ;

                     // If the note holds no value for this field, the loop keeps scanning but the
                     // result is already true.
                     ValueData vd = consultationNoteForm.getView().getNote().getSingleValue(field.getName()) ;

                     if (vd != null) {
                     // An empty old label is audited as added and a different one as changed. An
                     // equal label adds no entry, but the label is still set below.
                     if (StringUtils.isEmpty(vd.getLabel())) {
                      consultationNoteForm.getAuditLogs().add(consultationNoteForm.getAuditLog().cloneAuditLog().update(consultationNoteForm.getView().getNote().getFormName() + ".id=" + consultationNoteForm.getView().getNote().getId() + " label= " + pairs.getSecond() + " added for key = " + pairs.getFirst() + " for the field= " + field.getName(), "Lable Added", consultationNoteForm.getView().getNote().getId()));
                      } else if (!vd.getLabel().equals(pairs.getSecond())) {
                       consultationNoteForm.getAuditLogs().add(consultationNoteForm.getAuditLog().cloneAuditLog().update(consultationNoteForm.getView().getNote().getFormName() + ".id=" + consultationNoteForm.getView().getNote().getId() + " label  changed from " + vd.getLabel() + " to " + pairs.getSecond() + "  for key = " + pairs.getFirst() + " for the field= " + field.getName(), "Lable Changed", consultationNoteForm.getView().getNote().getId())); 
                           }        
                      // The label is set after the audit entry so that the change message can
                      // still show the old label.
                      vd.setLabel(pairs.getSecond()) ;  

                      return codeMatched ;
                      }     
                      }
                    }
                 return codeMatched ;
                 }
          return codeMatched ;
          }           
    }
