/*
 * Maps cancer_biopsy_report_vw to one object per row, keyed by lab order number. Each object
 * carries patient demographics, lab and report details, and a report text of up to 8000
 * characters. JPA reads it through the annotated getters, so each getter's column name, not the
 * field name, decides which column fills a property. No key is generated: a row's identity is
 * whatever lab_order_number holds. The class keeps Object's equals and hashCode, so comparison is
 * by instance.
 */
package com.ralvovio.entities.feeds;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

import java.util.Date;

/*
 * Entity for use with the SPIRE pathology feed view.
 */

@Entity
@Table(name = "cancer_biopsy_report_vw")
public class SpirePathology {

    /**
     * Fields hold column values as loaded, with no defaults, so any column the view leaves null
     * stays null here.
     */
    private String sapMpi;
    private String hospital;
    private Date biopsyDate;
    private String labOrderNumber;
    private String testServiceId;
    /**
     * Boxed Integer so a null ltr_set_id loads as null; ltrId and testServiceId are held as
     * strings.
     */
    private Integer ltrSetId;
    private String ltrId;
    private String ltrName;
    private String ltrResultStatus;
    private Date reportCreatedDate;
    private Date reportEditDate;
    private String ltrResult;
    private String testSpecimenName;
	private String gpConsultant;
	private String patientForename;
	private String patientSurname;
	private String patientAddress;
	private String patientGender;
	/**
	 * Dates use java.util.Date, mapped below as TIMESTAMP so the time of day is kept with the
	 * date.
	 */
	private Date patientDOB;
	private String patientPostcode;
	private String source;
	private String labName;
	private String labTelephoneNumber;
	private Date dateReceived;

    /**
     * Default constructor.
     */
    public SpirePathology() {
    }
   
    /**
     * Partial constructor with lab order number only.
     */
    public SpirePathology(String labOrderNumber) {
        // Leaves every other property null; enough to build an instance that carries only the key.
        this.labOrderNumber = labOrderNumber;
    }

    /**
     * Full constructor.
     */
    public SpirePathology(String labOrderNumber, String sapMpi, String hospital, Date biopsyDate, Date dateReceived, String testSpecimenName, String gpConsultant, String patientForename, String patientSurname, String patientGender, Date patientDOB, String patientPostcode, String patientAddress, String source, String labName, String labTelephoneNumber, Integer ltrSetId, String ltrResultStatus, String ltrId, String testServiceId, String ltrName, String ltrResult, Date reportCreatedDate, Date reportEditDate) {
        // Parameters follow neither the field order nor the column order. With 24 arguments, many
        // of them adjacent Strings, a swap such as patientForename and patientSurname (8th and
        // 9th) still compiles. Call sites must therefore keep this exact order, with ltrSetId 17th
        // and reportEditDate last.
        this.labOrderNumber = labOrderNumber;
        this.sapMpi = sapMpi;
        this.hospital = hospital;
        this.biopsyDate = biopsyDate;
        this.dateReceived = dateReceived;
        this.testSpecimenName = testSpecimenName;
        this.gpConsultant = gpConsultant;
        this.patientForename = patientForename;
        this.patientSurname = patientSurname;
        this.patientGender = patientGender;
        this.patientDOB = patientDOB;
        this.patientPostcode = patientPostcode;
        this.patientAddress = patientAddress;
        this.source = source;
        this.labName = labName;
        this.labTelephoneNumber = labTelephoneNumber;
        this.ltrSetId = ltrSetId;
        this.ltrResultStatus = ltrResultStatus;
        this.ltrId = ltrId;
        this.testServiceId = testServiceId;
        this.ltrName = ltrName;
        this.ltrResult = ltrResult;
        this.reportCreatedDate = reportCreatedDate;
        this.reportEditDate = reportEditDate;
    }

    /*
     * Getters and setters.
     */

    @Id
    @Column(name = "lab_order_number", nullable = false, updatable = false)
    public String getLabOrderNumber() {
        // @Id on the getter makes the provider use property access for the whole class, so new
        // mapping annotations go on getters beside the existing ones.
        return labOrderNumber;
    }

    public void setLabOrderNumber(String labOrderNumber) {
        this.labOrderNumber = labOrderNumber;
    }
    
    @Column(name = "SAP_MPI")
    public String getSapMpi() {
        return sapMpi;
    }

    public void setSapMpi(String sapMpi) {
        this.sapMpi = sapMpi;
    }

    @Column(name = "Hospital")
    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    /**
     * TIMESTAMP keeps date and time; switching to DATE would drop the time part.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "Biopsy_Date")
    public Date getBiopsyDate() {
        return biopsyDate;
    }

    public void setBiopsyDate(Date biopsyDate) {
        this.biopsyDate = biopsyDate;
    }

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "Date_Received")
    public Date getDateReceived() {
        return dateReceived;
    }

    public void setDateReceived(Date dateReceived) {
        this.dateReceived = dateReceived;
    }
    
    @Column(name = "test_specimen_name")
    public String getTestSpecimenName() {
        return testSpecimenName;
    }

    public void setTestSpecimenName(String testSpecimenName) {
        this.testSpecimenName = testSpecimenName;
    }

    /**
     * Several column names differ from the property names: GP_Cons feeds gpConsultant,
     * Pat_Address1 feeds patientAddress and Report_txt_clean feeds ltrResult, so match the view by
     * column name, not by property name.
     */
    @Column(name = "GP_Cons")
    public String getGpConsultant() {
        return gpConsultant;
    }

    public void setGpConsultant(String gpConsultant) {
        this.gpConsultant = gpConsultant;
    }

    @Column(name = "Pat_Forename")
    public String getPatientForename() {
        return patientForename;
    }

    public void setPatientForename(String patientForename) {
        this.patientForename = patientForename;
    }

    @Column(name = "Pat_Surname")
    public String getPatientSurname() {
        return patientSurname;
    }

    public void setPatientSurname(String patientSurname) {
        this.patientSurname = patientSurname;
    }

    @Column(name = "Pat_gender")
    public String getPatientGender() {
        return patientGender;
    }

    public void setPatientGender(String patientGender) {
        this.patientGender = patientGender;
    }

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "Pat_DOB")
    public Date getPatientDOB() {
        return patientDOB;
    }

    public void setPatientDOB(Date patientDOB) {
        this.patientDOB = patientDOB;
    }

    @Column(name = "Pat_Postcode")
    public String getPatientPostcode() {
        return patientPostcode;
    }

    public void setPatientPostcode(String patientPostcode) {
        this.patientPostcode = patientPostcode;
    }

    @Column(name = "Pat_Address1")
    public String getPatientAddress() {
        return patientAddress;
    }

    public void setPatientAddress(String patientAddress) {
        this.patientAddress = patientAddress;
    }

    @Column(name = "Source")
    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Column(name = "Lab_Name")
    public String getLabName() {
        return labName;
    }

    public void setLabName(String labName) {
        this.labName = labName;
    }

    @Column(name = "Lab_Tel_Nbr")
    public String getLabTelephoneNumber() {
        return labTelephoneNumber;
    }

    public void setLabTelephoneNumber(String labTelephoneNumber) {
        this.labTelephoneNumber = labTelephoneNumber;
    }

    @Column(name = "ltr_set_id")
    public Integer getLtrSetId() {
        return ltrSetId;
    }

    public void setLtrSetId(Integer ltrSetId) {
        this.ltrSetId = ltrSetId;
    }

    @Column(name = "ltr_result_status")
    public String getLtrResultStatus() {
        return ltrResultStatus;
    }

    public void setLtrResultStatus(String ltrResultStatus) {
        this.ltrResultStatus = ltrResultStatus;
    }

    @Column(name = "ltr_id")
    public String getLtrId() {
        return ltrId;
    }

    public void setLtrId(String ltrId) {
        this.ltrId = ltrId;
    }

    @Column(name = "test_service_id")
    public String getTestServiceId() {
        return testServiceId;
    }

    public void setTestServiceId(String testServiceId) {
        this.testServiceId = testServiceId;
    }

    /**
     * The length values here and on Report_txt_clean only shape generated schema; values read from
     * the view are not checked against them.
     */
    @Column(name = "ltr_name", length = 50)
    public String getLtrName() {
        return ltrName;
    }

    public void setLtrName(String ltrName) {
        this.ltrName = ltrName;
    }

    @Column(name = "Report_txt_clean", length = 8000)
    public String getLtrResult() {
        return ltrResult;
    }

    public void setLtrResult(String ltrResult) {
        this.ltrResult = ltrResult;
    }

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "Report_Created_Dt")
    public Date getReportCreatedDate() {
        return reportCreatedDate;
    }

    public void setReportCreatedDate(Date reportCreatedDate) {
        this.reportCreatedDate = reportCreatedDate;
    }

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "Report_Edit_Dt")
    public Date getReportEditDate() {
        return reportEditDate;
    }

    public void setReportEditDate(Date reportEditDate) {
        this.reportEditDate = reportEditDate;
    }
}
