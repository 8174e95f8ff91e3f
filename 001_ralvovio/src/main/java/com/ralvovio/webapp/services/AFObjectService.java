/*
 * Declares the service contract for autoform objects (AFObject). It covers loading, saving inside
 * a transaction, evicting, checking name clashes for a form type, and renames that carry a new
 * name into related form, field, summary and pathway data. It also declares auditing of form
 * creation, deletion and update by a User, and reordering of pages, sections and fields within a
 * FormDomain.
 */
package com.ralvovio.webapp.services;

import com.ralvovio.entities.ReferralsDefinition;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.autoforms.FormGroup;

import java.util.List;

public interface AFObjectService {

    AFObject load(int id);

    FormDomain getFormDomain();

    void evict(AFObject aFObject);

    AFObject saveOrUpdateWithTx(AFObject afObject);

    boolean isFormNameExist(AFObject afObject, String name, int formType);

    void renameFormGroupData(AFObject afObject, String previousName);

    void renameFormDefinitionData(AFObject afObject, String previousName);

    void auditFormCreation(final User webAppUser, final AFObject afObject, final AFObject child);

    void auditFormDeletion(final User webAppUser, final AFObject afObject, final AFObject child);

    void auditFormUpdation(final User webAppUser, final AFObject afObject);

    /**
     * The reorder methods take the encoded new order as a String and the AFObject whose children move,
     * and return an AFObject.
     */
    AFObject reorderPage(final String reorderStr, final AFObject formDef, final FormDomain domain);

    AFObject reorderSection(final String reorderStr, final AFObject page, final FormDomain formDomain);

    AFObject reorderFields(final String reorderStr, final AFObject section, final FormDomain formDomain);

    FormDefinition getFormDefinition(final String formName);

    AFObject getObjectBasedonLabel(final Class clazz, final String name);

    /**
     * Receives the ReferralsDefinition list together with the imported form definition.
     */
    void renameFormDefinitionIdInPathwayAfterImport(final List<ReferralsDefinition> definitions, final AFObject formDefinition);

    void renameFormFieldData(AFObject afObject, String previousName);

    void renameFormDefinitionInSummary(AFObject afObject, String previousName, FormGroup group);

    void renameFormDefinitionInPathway(AFObject afObject, String previousName, FormGroup group);

}
