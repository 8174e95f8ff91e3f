/*
 * Walks autoform object trees. One method collects fields of a given type from the fixed page,
 * section and field levels under a form. The other climbs parent links until it reaches a
 * FormDefinition.
 */
package com.ralvovio.emdt.utils;

import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.FormDefinition;

import java.util.ArrayList;
import java.util.List;

public class FormDefinitionHelper {

    /**
     * Return a list of fields with the given 'type'. If 'name' is not null: then filter the
     * fields by object name.
     */
    public static List<AFObject> getFieldList(int atype, String name, AFObject formObj) {
        // Only objects exactly three levels below formObj are tested. Children of a field, and
        // objects placed directly under a page, are never checked.
        List<AFObject> list = new ArrayList<AFObject>(20);

        // move through the tree: pages, then sections, then fields
        for (AFObject page : formObj.getChildren()) {
            for (AFObject section : page.getChildren()) {
                for (AFObject field : section.getChildren()) {
                    if (atype == field.getType()) {
                        // A null name means any field of the type matches. Otherwise the name must
                        // match exactly, case included.
                        if (name == null) {
                            // no object name specified
                            list.add(field);
                        } else if (name.equals(field.getName())) {
                            // match on specified object
                            list.add(field);
                        }
                    }
                }
            }
        }

        return list;
    }

    /**
     * Find a parent of this object which is a FormDefinitionObject. Might be 'self' or null !!
     */
    public static AFObject findFormDefinition(AFObject object) {
        // Recursion ends either at a FormDefinition or when the parent chain reaches null, and in
        // the second case it returns null.
        if (object == null)
            return null;
        if (object instanceof FormDefinition)
            return object;
        return findFormDefinition(object.getParent());
    }

}
