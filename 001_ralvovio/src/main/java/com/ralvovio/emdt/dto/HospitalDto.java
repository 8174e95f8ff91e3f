/*
 * Carries a hospital's id, name and code, filled either from a Hospitals entity or from three
 * values given directly; the setters are private, so once built its values can only be read.
 */
package com.ralvovio.emdt.dto;

import com.ralvovio.entities.Hospitals;

public class HospitalDto {
    private Integer id;
    private String hospitalName;
    private String hospitalCode;

    /**
     * Copies the three values through the private setters in turn; a null h makes the first getter
     * call throw a NullPointerException before any field is set.
     */
    public HospitalDto(Hospitals h) {
        this.setId(h.getId());
        this.setHospitalName(h.getHospitalName());
        this.setHospitalCode(h.getHospitalCode());
    }

    public HospitalDto(Integer id, String hospitalName, String hospitalCode) {
        this.hospitalName = hospitalName;
        this.hospitalCode = hospitalCode;
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getHospitalCode() {
        return hospitalCode;
    }

    private void setId(Integer id) {
        this.id = id;
    }

    private void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    private void setHospitalCode(String hospitalCode) {
        this.hospitalCode = hospitalCode;
    }
}
