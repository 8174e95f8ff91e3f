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
	
	FormField parseRow(String [] row) {
		
	    int max = row.length;
	    FormField formField = new FormField();
	    
		formField.setName(row[fieldImportMapper.getNameColumnIndex()]);
		formField.setLabel(row[fieldImportMapper.getLabelColumnIndex()]);

		String listName = null;
		if(fieldImportMapper.getListColumnIndex() != null && fieldImportMapper.getListColumnIndex() < max) {
			listName = row[fieldImportMapper.getListColumnIndex()];
		}
		
		if(fieldImportMapper.getTypeColumnIndex() != null && fieldImportMapper.getTypeColumnIndex() < max
				&& row[fieldImportMapper.getTypeColumnIndex()] != null) {
			String type = row[fieldImportMapper.getTypeColumnIndex()];
			//set fieldType/inputType according to the type of field we have
			switch(type) {
			case "none":
				formField.setInputType(0);
				//fields with no input have no field type
				break;
			case "text":
				formField.setInputType(1);
				formField.setFieldType(100);
				break;
			case "multitext":
				formField.setInputType(1);
				formField.setFieldType(101);
				break;
			case "date":
				formField.setInputType(4);
				break;
			case "time":
				formField.setInputType(7);
				break;
			case "integer":
				formField.setInputType(2);
				break;
			case "long":
				formField.setInputType(2);
				break;
			case "double":
				formField.setInputType(3);
				break;
			case "radio":
				formField.setInputType(5);
				formField.setFieldType(102);
				formField.setOptionsMapDomain("EMDT");
				formField.setOptionsMapName(listName);
				break;
			case "checkbox":
				formField.setInputType(5);
				formField.setFieldType(103);
				formField.setOptionsMapDomain("EMDT");
				formField.setOptionsMapName(listName);
				break;
			case "list":
				formField.setInputType(5);
				formField.setFieldType(100);
				formField.setOptionsMapDomain("EMDT");
				formField.setOptionsMapName(listName);
				break;
				
			case "multilist":
				formField.setInputType(5);
				formField.setFieldType(101);
				formField.setOptionsMapDomain("EMDT");
				formField.setOptionsMapName(listName);
				break;
			case "button":
				formField.setInputType(8);
				break;
			case "file":
				formField.setInputType(9);
				break;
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
