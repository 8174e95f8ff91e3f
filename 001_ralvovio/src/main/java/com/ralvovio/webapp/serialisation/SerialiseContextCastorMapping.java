/*
 * Builds one Castor Mapping by merging per-class XML mapping resources, one for SerialiseContext
 * and one for each other listed class. getMapping asks getMappingSource for each class's source
 * and loads them in a fixed order into the same Mapping. getMappingSource finds each resource by
 * the class's simple name plus a fixed suffix. Errors are printed and swallowed, so callers always
 * get a Mapping, but it may hold only the classes loaded before the failure.
 */
package com.ralvovio.webapp.serialisation;

import com.ralvovio.emdt.PatientRecord;
import com.ralvovio.emdt.imaging.bbrad.BBRadStatusUpdateMessage;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.NamedList;
import com.ralvovio.entities.Pair;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.QueryBuilder;
import com.ralvovio.entities.QueryFieldMatch;
import com.ralvovio.entities.ReferralsDefinition;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.reports.PatientSummary;
import com.ralvovio.entities.reports.SummaryField;
import com.ralvovio.entities.reports.SummaryForm;
import com.ralvovio.util.NamedListContainer;
import com.ralvovio.webapp.UserDto;
import com.ralvovio.webapp.UserExportInfo;

import java.io.IOException;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.xml.sax.InputSource;

public class SerialiseContextCastorMapping {

    /**
     * Appended to the simple class name, so Patient resolves to "Patient.cmf.xml", looked up by
     * Class.getResourceAsStream relative to that class's package.
     */
    private static final String MAPPING_FILE_EXT = ".cmf.xml";
    
    public static Mapping getMapping() {
        Mapping m = new Mapping();
        try {
            // One try block covers every load, so the first IOException or MappingException skips
            // all later classes while earlier ones stay loaded.
            m.loadMapping(getMappingSource(SerialiseContext.class));
            m.loadMapping(getMappingSource(Patient.class));
            m.loadMapping(getMappingSource(ConsultationNote.class));
            m.loadMapping(getMappingSource(CareSpell.class));
            m.loadMapping(getMappingSource(QueryBuilder.class));
            m.loadMapping(getMappingSource(QueryFieldMatch.class));
            m.loadMapping(getMappingSource(PatientSummary.class));
            m.loadMapping(getMappingSource(SummaryForm.class));
            m.loadMapping(getMappingSource(SummaryField.class));
            m.loadMapping(getMappingSource(User.class));
            m.loadMapping(getMappingSource(BBRadStatusUpdateMessage.class));
            m.loadMapping(getMappingSource(ReferralsDefinition.class));
            m.loadMapping(getMappingSource(NamedListContainer.class));
            m.loadMapping(getMappingSource(NamedList.class));
            m.loadMapping(getMappingSource(Pair.class));
            m.loadMapping(getMappingSource(UserExportInfo.class));
            m.loadMapping(getMappingSource(PatientRecord.class));
            m.loadMapping(getMappingSource(AFObject.class));
            m.loadMapping(getMappingSource(UserDto.class));
        }
        catch (RuntimeException e) {
            // The exception is only printed, and execution falls through to return the partly
            // filled Mapping.
            e.printStackTrace();
        }
        return m;
    }
    
    public static InputSource getMappingSource(Class clazz) {
        try {
            // getResourceAsStream gives null for a missing resource, and the InputSource is still
            // built around it, so a missing file shows up later inside loadMapping rather than
            // here.
            return new InputSource(clazz.getResourceAsStream(clazz.getSimpleName() + MAPPING_FILE_EXT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only if building the InputSource throws.
        return null;
    }

}
