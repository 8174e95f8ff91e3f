/*
 * Turns one spreadsheet row, held as an array of cell strings, into a FormField, taking every
 * column position from the FieldImportMapper given to the constructor. The name and label columns
 * are read without checks. The list and type columns are optional and read only when the mapper
 * gives an index inside the row. The type text picks the input type and, for some kinds, the field
 * type, and the four list kinds also link the field to an EMDT options map named by the list
 * column.
 */
package com.ralvovio.emdt.feeds.excelFormDefImport;

import com.ralvovio.entities.autoforms.FormField;

public class FieldImportRowParser {
	
	FieldImportMapper fieldImportMapper;
	
	int defaultFieldType = 100; 		//default type to set, if we don't have a type in the column
	int defaultInputType = 1;   		//default input type, if we don't have a type in the column
	String defaultFieldSize = "";   	//We don't have a column for this in the excel file, so use this for all
		
	public FieldImportRowParser(FieldImportMapper fieldImportMapper) {
    	this.fieldImportMapper = fieldImportMapper;
	}
	
	/**
	 * The row must be non-null and reach the name and label indices, or an
	 * ArrayIndexOutOfBoundsException is thrown. For example, a row of name, label, null and
	 * "integer" with type index 3 gives input type LONG and leaves the field type unset.
	 */
	FormField parseRow(String [] row) {
		
	    int max = row.length;
	    FormField formField = new FormField();
	    
		formField.setName(row[fieldImportMapper.getNameColumnIndex()]);
		formField.setLabel(row[fieldImportMapper.getLabelColumnIndex()]);

		String listName = null;
		// With no list column, or a row too short to reach it, the list kinds below get a null
		// options map name.
		if(fieldImportMapper.getListColumnIndex() != null && fieldImportMapper.getListColumnIndex() < max) {
			listName = row[fieldImportMapper.getListColumnIndex()];
		}
		
		// The null check matters because a switch on a null string throws a NullPointerException.
		if(fieldImportMapper.getTypeColumnIndex() != null && fieldImportMapper.getTypeColumnIndex() < max
				&& row[fieldImportMapper.getTypeColumnIndex()] != null) {
			String type = row[fieldImportMapper.getTypeColumnIndex()];
			//set fieldType/inputType according to the type of field we have
			switch(type) {
			case "none":
				formField.setInputType(FormField.NONE);
				//fields with no input have no field type
				break;
			case "text":
				formField.setInputType(FormField.TEXT);
				formField.setFieldType(FormField.SINGLE_LINE);
				break;
			case "multitext":
				formField.setInputType(FormField.TEXT);
				formField.setFieldType(FormField.MULTI_LINE);
				break;
			case "date":
				formField.setInputType(FormField.DATE);
				break;
			case "time":
				formField.setInputType(FormField.TIME);
				break;
			case "integer":
				formField.setInputType(FormField.LONG);
				break;
			case "long":
				formField.setInputType(FormField.LONG);
				break;
			case "double":
				formField.setInputType(FormField.DOUBLE);
				break;
			case "radio":
				formField.setInputType(FormField.LIST);
				formField.setFieldType(FormField.RADIO);
				formField.setOptionsMapDomain("EMDT");
				formField.setOptionsMapName(listName);
				break;
			case "checkbox":
				formField.setInputType(FormField.LIST);
				formField.setFieldType(FormField.CHECKBOX);
				formField.setOptionsMapDomain("EMDT");
				formField.setOptionsMapName(listName);
				break;
			case "list":
				formField.setInputType(FormField.LIST);
				formField.setFieldType(FormField.SINGLE_SELECT);
				formField.setOptionsMapDomain("EMDT");
				formField.setOptionsMapName(listName);
				break;
				
			case "multilist":
				formField.setInputType(FormField.LIST);
				formField.setFieldType(FormField.MULTI_SELECT);
				formField.setOptionsMapDomain("EMDT");
				formField.setOptionsMapName(listName);
				break;
			case "button":
				formField.setInputType(FormField.BUTTON);
				break;
			case "file":
				formField.setInputType(FormField.FILE);
				break;
			// Matching is case-sensitive, so text such as "Text" falls through to the defaults
			// here.
			default:
				formField.setInputType(defaultInputType);
				formField.setFieldType(defaultFieldType);
				break;

			}
		} else {
			//set defaults
			formField.setFieldType(defaultFieldType);
			formField.setInputType(defaultInputType);
		}
		
		formField.setName(row[fieldImportMapper.getNameColumnIndex()]);
		
		return formField;
	}		

}
