/*
 * Declares admin inventory reports returned as TableModel. They cover forms filtered by group and
 * form, lists that are undefined, empty or in use, and form usage.
 */
package com.ralvovio.webapp.services;

import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.jsp.TableModel;

/**
 * Interface used for generating inventories used in the Admin module.
 */
public interface FormAndListInventoryService {

    /** Generates the form inventory. */
    public TableModel getFormInventory(final String fiGroup, final String fiForm);

    public TableModel getNoListDefinedInventory();

    public TableModel getEmptyListInventory();

    public TableModel getListUsageInventory();

    /**
     * Returns the form domain as a plain AFObject.
     */
    AFObject getFormDomain();

    public TableModel getFormUsageInventory();

}
