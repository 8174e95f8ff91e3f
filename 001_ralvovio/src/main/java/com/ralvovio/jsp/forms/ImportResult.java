/*
 * Mutable tally of a configuration import: four counters that an importer bumps one at a time, and
 * six lists of names or messages it appends to. Everything is read back through getters to report
 * what happened. Counters start at zero and lists start empty, so a fresh result can be
 * incremented and appended to at once. Nothing keeps the counters consistent with each other or
 * with the list sizes; each changes only when its own increment method or setter is called.
 */
package com.ralvovio.jsp.forms;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Holds information about the result of a import of configuration information.
 * </p>
 *
 */
public class ImportResult {

    /**
     * Boxed Integer counters; starting them at 0 is what lets the increment methods unbox them
     * without a NullPointerException.
     */
    private Integer total = 0;
    private Integer succeeded = 0;
    private Integer failed = 0;
    private Integer duplicates = 0;

    /**
     * Each list starts as its own empty ArrayList, and its getter returns that same list, so
     * callers record entries by adding to the returned list.
     */
    private List<String> usersImported = new ArrayList<String>();
    private List<String> infoMessages = new ArrayList<String>();
    private List<String> failedReasons = new ArrayList<String>();
    private List<String> duplicateNames = new ArrayList<String>();
    private List<String> rolesAdded = new ArrayList<String>();
    private List<String> supportingStaffNotAdded = new ArrayList<String>();

    /**
     * Constructor
     */
    public ImportResult() {
    }

    /**
     * @return the total
     */
    public Integer getTotal() {
        return total;
    }

    /**
     * @param total
     *            the total to set
     */
    public void setTotal(Integer total) {
        // Passing null here makes a later incrementTotal throw NullPointerException; the same
        // holds for the other counter setters and their increments.
        this.total = total;
    }

    /**
     * Increment the total number of items
     */
    public void incrementTotal() {
        // Unboxes, adds one and stores a new Integer; for example, after three calls on a new
        // result getTotal returns 3.
        this.total += 1;
    }

    /**
     * @return the succeeded
     */
    public Integer getSucceeded() {
        return succeeded;
    }

    /**
     * @param succeeded
     *            the succeeded to set
     */
    public void setSucceeded(Integer succeeded) {
        this.succeeded = succeeded;
    }

    /**
     * Increment the number of successfully imported items
     */
    public void incrementSucceeded() {
        this.succeeded += 1;
    }

    /**
     * @return the failed
     */
    public Integer getFailed() {
        return failed;
    }

    /**
     * @param failed
     *            the failed to set
     */
    public void setFailed(Integer failed) {
        this.failed = failed;
    }

    /**
     * Increment the number of items that could not be imported
     */
    public void incrementFailed() {
        this.failed += 1;
    }

    /**
     * @return the duplicates
     */
    public Integer getDuplicates() {
        return duplicates;
    }

    /**
     * @param duplicates
     *            the duplicates to set
     */
    public void setDuplicates(Integer duplicates) {
        this.duplicates = duplicates;
    }

    /**
     * Increment the number of duplicate items
     */
    public void incrementDuplicates() {
        this.duplicates += 1;
    }

    /**
     * @return the failedReasons
     */
    public List<String> getFailedReasons() {
        return failedReasons;
    }

    /**
     * @param failedReasons
     *            the failedReasons to set
     */
    public void setFailedReasons(List<String> failedReasons) {
        // Replaces the list reference rather than copying entries, so the result then shares the
        // caller's list. Passing null makes getFailedReasons return null afterwards.
        this.failedReasons = failedReasons;
    }

    /**
     * @return the duplicateNames
     */
    public List<String> getDuplicateNames() {
        return duplicateNames;
    }

    /**
     * @param duplicateNames
     *            the duplicateNames to set
     */
    public void setDuplicateNames(List<String> duplicateNames) {
        this.duplicateNames = duplicateNames;
    }

    /**
     * @return the rolesAdded
     */
    public List<String> getRolesAdded() {
        return rolesAdded;
    }

    /**
     * @param rolesAdded
     *            the rolesAdded to set
     */
    public void setRolesAdded(List<String> rolesAdded) {
        this.rolesAdded = rolesAdded;
    }

    /**
     * @return the supportingStaffNotAdded
     */
    public List<String> getSupportingStaffNotAdded() {
        return supportingStaffNotAdded;
    }

    /**
     * @param supportingStaffNotAdded
     *            the supportingStaffNotAdded to set
     */
    public void setSupportingStaffNotAdded(List<String> supportingStaffNotAdded) {
        this.supportingStaffNotAdded = supportingStaffNotAdded;
    }

    /**
     * @return the usersImported
     */
    public List<String> getUsersImported() {
        return usersImported;
    }

    /**
     * @param usersImported
     *            the usersImported to set
     */
    public void setUsersImported(List<String> usersImported) {
        this.usersImported = usersImported;
    }

    /**
     * @return the infoMessages
     */
    public List<String> getInfoMessages() {
        return infoMessages;
    }

    /**
     * @param infoMessages
     *            the infoMessages to set
     */
    public void setInfoMessages(List<String> infoMessages) {
        this.infoMessages = infoMessages;
    }
}
