/*
 * Maps one form field to an export table column, giving it a lower-case name usable in SQL and a
 * column type chosen from the field's input type. The type "invalid" marks fields that get no
 * column. Equality and hashing ignore case, so columns whose names differ only in case count as
 * the same in sets and maps.
 */
package com.ralvovio.emdt.export;

import com.ralvovio.entities.autoforms.FormField;

public class FormColumn {
	private String columnName;
	/**
	 * Kept for any input type not matched in setDataType when no row size is given; this matches
	 * the 1024 returned by getMaximumStringSize.
	 */
	private String dataType = "VARCHAR(1024)";//Default data type
	public static String INVALID_DATATYPE = "invalid";
	private FormField formField;

	public FormColumn(FormField formField, int maxRowSize){
		this.formField = formField;
		init(maxRowSize);
	}
	
	public FormColumn(String columnName, String inputType) {
		this.columnName = columnName;
		this.dataType = inputType;
	}

	public boolean invalid() {
		return INVALID_DATATYPE.equals(dataType);
	}
	
	public boolean equals(Object obj) {
		// Compares names ignoring case, consistent with hashCode lowercasing the name.
		FormColumn othercolumn = (FormColumn) obj;
		return columnName.equalsIgnoreCase(othercolumn.columnName);
	}
	
	public int hashCode() {
		return columnName.toLowerCase().hashCode();
	}

	public String getColumnName() {
		return columnName;
	}

	public String getDataType() {
		return dataType;
	}

	public int getDataTypeAsInt() {
		return formField.getInputType();
	}
	
	public int getMaximumStringSize() {
		// Input type 1 with field type 101 is the case that gets VARCHAR(4000); every other field
		// is capped at 1024.
		if(formField.getInputType() == FormField.TEXT && formField.getFieldType() == FormField.MULTI_LINE) {
			return 4000;
		}
		return 1024;
	}

	public String getName() {
		return formField.getName();
	}

	private void init(int maxFieldSize) {
		this.columnName = formField.getName();
		sanitiseSQLFieldName();
		setDataType(maxFieldSize);
	}

	private void sanitiseSQLFieldName() {
		// Spaces become underscores before trim, so trim only strips other whitespace. For
		// example, "2nd Visit" becomes "_2nd_visit" after the digit check below.
		String s = this.columnName.replace(' ', '_').toLowerCase().trim();
		if(s.length()>0){
			if (Character.isDigit(s.charAt(0))) {
				s = "_"+s;//column name should not start with a digit
			}
		}
		this.columnName = s;
	}

	private void setDataType(int maxRowSize) {
		// A nonzero maxRowSize makes "text" the fallback type instead of VARCHAR(1024).
		if(maxRowSize!=0){
			this.dataType = "text";
		}
		Integer inputType = formField.getInputType();
		if (inputType == 0 || inputType == 104) { 
			// these input types get no column
			this.dataType = INVALID_DATATYPE;

		} else {
			// Types 4 and 7 map to DATETIME, 2 to INTEGER and 3 to FLOAT. Input type 1 with field
			// type 5 keeps VARCHAR(1024) when maxRowSize is 0 and gets text when it is 500.
			if(this.formField.getInputType() == FormField.DATE) {
				this.dataType = "DATETIME";
			}
			if(this.formField.getInputType() == FormField.TIME) {
				this.dataType = "DATETIME";
			}
			if(this.formField.getInputType() == FormField.LONG) {
				this.dataType = "INTEGER";
			}
			if(this.formField.getInputType() == FormField.DOUBLE) {
				this.dataType = "FLOAT";
			}
			if(this.formField.getInputType() == FormField.TEXT) {
				if(this.formField.getFieldType() == FormField.MULTI_LINE) {
					if(maxRowSize!=0){
						this.dataType = "text";
					}else{
					this.dataType = "VARCHAR(4000)";
					}
				}
				//otherwise keep the default
			}
		}
	}
}
