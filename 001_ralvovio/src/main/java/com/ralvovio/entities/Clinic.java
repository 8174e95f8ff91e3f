/*
 * Maps a clinic session to the clinics table. It holds the speciality, clinic code, date,
 * consultant and institution details, and an ordered, eagerly loaded list of patients linked
 * through the clinic_Patients join table. Clinics sort by clinic date through compareTo.
 */
package com.ralvovio.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.OrderColumn;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Entity
@Table(name = "clinics")
public class Clinic implements Comparable, Serializable {
    private static final long serialVersionUID = 4050549527713758856L;
    /**
     * Kept as a primitive int while the getter and setter use Integer. A new clinic therefore
     * reports id 0 instead of null, and setId(null) throws NullPointerException on unboxing.
     */
    private int id;
    /**
     * Starts as an empty list, so getPatients never returns null on a new clinic. setPatients and
     * the full constructor can still replace it with null.
     */
    private List<Patient> patients = new ArrayList<>();
    private String speciality;
    private Date clinicDate;
    private String clinicCode;
    private String institutionCode;
    private String consultantCode;
    private String consultantForename;
    private String consultantSurname;


    public Clinic() {
    }

    public Clinic(String speciality, String clinicCode) {
        this.speciality = speciality;
        this.clinicCode = clinicCode;
    }

    /**
     * Stores the caller's patient list itself rather than a copy, so later changes to that list
     * show up in this clinic.
     */
    public Clinic(String speciality, String clinicCode, Date clinicDate, String consultantCode, String consultantForename,
                  String consultantSurname, String institutionCode, List<Patient> patients) {
        this.speciality = speciality;
        this.clinicCode = clinicCode;
        this.clinicDate = clinicDate;
        this.consultantCode = consultantCode;
        this.consultantForename = consultantForename;
        this.consultantSurname = consultantSurname;
        this.institutionCode = institutionCode;
        this.patients = patients;
    }

    /**
     * The database generates the key on insert, and this mapping leaves the column out of the
     * inserts and updates it writes.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "clinic_id", nullable = false, updatable = false, insertable = false)
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @Column(name = "speciality", nullable = false, length = 50)
    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }


    @Column(name = "clinic_group_code", nullable = false, length = 50)
    public String getClinicCode() {
        return clinicCode;
    }

    public void setClinicCode(String clinicCode) {
        this.clinicCode = clinicCode;
    }


    @Column(name = "clinic_date")
    public Date getClinicDate() {
        return clinicDate;
    }

    public void setClinicDate(Date clinicDate) {
        this.clinicDate = clinicDate;
    }

    @Column(name = "consultant_code", length = 50)
    public String getConsultantCode() {
        return consultantCode;
    }

    public void setConsultantCode(String consultantCode) {
        this.consultantCode = consultantCode;
    }

    @Column(name = "consultant_forename", length = 50)
    public String getConsultantForename() {
        return consultantForename;
    }

    public void setConsultantForename(String consultantForename) {
        this.consultantForename = consultantForename;
    }

    @Column(name = "consultant_surname", length = 50)
    public String getConsultantSurname() {
        return consultantSurname;
    }

    public void setConsultantSurname(String consultantSurname) {
        this.consultantSurname = consultantSurname;
    }

    @Column(name = "institution_code", length = 50)
    public String getInstitutionCode() {
        return institutionCode;
    }

    public void setInstitutionCode(String institutionCode) {
        this.institutionCode = institutionCode;
    }

    /**
     * Patients load with the clinic every time, and child_index stores each patient's list
     * position so the order survives a reload.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "clinic_Patients",
            joinColumns =
            @JoinColumn(name = "clinic_id", nullable = false, updatable = false, insertable = false),
            inverseJoinColumns =
            @JoinColumn(name = "patient_id", nullable = false, updatable = false, insertable = false)
    )
    @OrderColumn(name = "child_index")
    public List<Patient> getPatients() {
        return patients;
    }

    public void setPatients(List<Patient> patients) {
        this.patients = patients;
    }

    /**
     * Takes a raw Object and casts it, so comparing with anything other than a Clinic throws
     * ClassCastException. Ordering is by clinicDate, earliest first. Because that column is
     * nullable, clinics without a date sort after those that have one.
     */
    @Override
    public int compareTo(Object t) {
        Clinic c = (Clinic) t;
        Date mine = getClinicDate();
        Date theirs = c.clinicDate;
        if (mine == null || theirs == null) {
            return mine == theirs ? 0 : (mine == null ? 1 : -1);
        }
        return mine.compareTo(theirs);
    }
}
