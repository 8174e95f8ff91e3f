/*
 * Declares the service contract for autoform objects (AFObject). It covers loading, saving inside
 * a transaction, evicting, checking name clashes under a parent id, and renames that carry a new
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

    void renameFormGroupData(AFObject afObject, String name);

    void renameFormDefinitionData(AFObject afObject, String name);

    void auditFormCreation(final User webAppUser, final AFObject clone, final AFObject parent);

    void auditFormDeletion(final User webAppUser, final AFObject clone, final AFObject parent);

    void auditFormUpdation(final User webAppUser, final AFObject clone);

    /**
     * The reorder methods take the moved item's id as a String and the AFObject it was placed on,
     * and return an AFObject.
     */
    AFObject reorderPage(final String movedItemId, final AFObject dropedLocation, final FormDomain domain);

    AFObject reorderSection(final String movedItemId, final AFObject dropedLocation, final FormDomain clone);

    AFObject reorderFields(final String movedItemId, final AFObject dropedLocation, final FormDomain clone);

    FormDefinition getFormDefinition(final String formLabel);

    AFObject getObjectBasedonLabel(final Class clazz, final String title);

    /**
     * Receives the imported ReferralsDefinition list together with the root form domain.
     */
    void renameFormDefinitionIdInPathwayAfterImport(final List<ReferralsDefinition> definitions, final AFObject rootFormDomain);

    void renameFormFieldData(AFObject afObject, String name);

    void renameFormDefinitionInSummary(AFObject rootFormDomain, String label, FormGroup group);

    void renameFormDefinitionInPathway(AFObject rootFormDomain, String label, FormGroup group);

}
