/*
 * Extends StandardArgs with filter, paging and sort settings, bound by field in a fixed element
 * order from Direction to SortDirection. Three settings are declared as unsigned bytes in the
 * schema and held in short, two are int page values, and three are strings. The primitive fields
 * cannot be null, so JAXB always writes them and sends 0 for any that were never set. The string
 * fields are left out when null.
 */
package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ListTransactionArgs complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ListTransactionArgs", propOrder = {
    "direction",
    "loginInstitutionId",
    "view",
    "virtualNodeId",
    "pageNum",
    "rowsPerPage",
    "sortColumn",
    "sortDirection"
})
public class ListTransactionArgs
    extends StandardArgs
{

    // The schema type unsignedByte spans 0 to 255, which is beyond Java's signed byte range of
    // -128 to 127, so the value is held in a short. This class does not reject values outside 0 to
    // 255.
    @XmlElement(name = "Direction")
    @XmlSchemaType(name = "unsignedByte")
    protected short direction;
    @XmlElement(name = "LoginInstitutionId")
    protected String loginInstitutionId;
    // Uses the same unsignedByte mapping as direction; if setView is never called, the default 0
    // is sent.
    @XmlElement(name = "View")
    @XmlSchemaType(name = "unsignedByte")
    protected short view;
    @XmlElement(name = "VirtualNodeId")
    protected String virtualNodeId;
    // A primitive int, so a page number that was never set is sent as 0 rather than left out.
    @XmlElement(name = "PageNum")
    protected int pageNum;
    // No bound is checked here; 0 is sent when it was never set.
    @XmlElement(name = "RowsPerPage")
    protected int rowsPerPage;
    // A null sort column is left out of the XML, unlike the primitive settings around it.
    @XmlElement(name = "SortColumn")
    protected String sortColumn;
    // An unsigned byte like direction and view, held in a short for the same reason.
    @XmlElement(name = "SortDirection")
    @XmlSchemaType(name = "unsignedByte")
    protected short sortDirection;

    /**
     * Gets the value of the direction property.
     * 
     */
    public short getDirection() {
        return direction;
    }

    /**
     * Sets the value of the direction property.
     * 
     */
    public void setDirection(short value) {
        // Accepts any short, including negative values that the unsignedByte schema type cannot
        // carry.
        this.direction = value;
    }

    /**
     * Gets the value of the loginInstitutionId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLoginInstitutionId() {
        return loginInstitutionId;
    }

    /**
     * Sets the value of the loginInstitutionId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLoginInstitutionId(String value) {
        this.loginInstitutionId = value;
    }

    /**
     * Gets the value of the view property.
     * 
     */
    public short getView() {
        return view;
    }

    /**
     * Sets the value of the view property.
     * 
     */
    public void setView(short value) {
        this.view = value;
    }

    /**
     * Gets the value of the virtualNodeId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVirtualNodeId() {
        return virtualNodeId;
    }

    /**
     * Sets the value of the virtualNodeId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVirtualNodeId(String value) {
        this.virtualNodeId = value;
    }

    /**
     * Gets the value of the pageNum property.
     * 
     */
    public int getPageNum() {
        return pageNum;
    }

    /**
     * Sets the value of the pageNum property.
     * 
     */
    public void setPageNum(int value) {
        this.pageNum = value;
    }

    /**
     * Gets the value of the rowsPerPage property.
     * 
     */
    public int getRowsPerPage() {
        return rowsPerPage;
    }

    /**
     * Sets the value of the rowsPerPage property.
     * 
     */
    public void setRowsPerPage(int value) {
        this.rowsPerPage = value;
    }

    /**
     * Gets the value of the sortColumn property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSortColumn() {
        return sortColumn;
    }

    /**
     * Sets the value of the sortColumn property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSortColumn(String value) {
        this.sortColumn = value;
    }

    /**
     * Gets the value of the sortDirection property.
     * 
     */
    public short getSortDirection() {
        return sortDirection;
    }

    /**
     * Sets the value of the sortDirection property.
     * 
     */
    public void setSortDirection(short value) {
        this.sortDirection = value;
    }

}
