/*
 * Holds the demographics part of a bbrad status message: a list of Field entries, a filename and
 * an NHS number.
 */
package com.ralvovio.emdt.imaging.bbrad;

import java.util.ArrayList;
import java.util.List;

public class Demographics {
	
	private List<Field> fieldList;
	private String filename;
	private String nhsNumber;
	
	public Demographics() {
		// The list starts empty rather than null, but setFieldList can still replace it with null.
		this.fieldList = new ArrayList<Field>();
	}
			
	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setFieldList(List<Field> fieldList) {
		this.fieldList = fieldList;
	}

	public List<Field> getFieldList() {
		return fieldList;
	}	
	
	public void setNhsNumber(String nhsNumber) {
		this.nhsNumber = nhsNumber;
	}

	public String getNhsNumber() {
		return nhsNumber;
	}
}
