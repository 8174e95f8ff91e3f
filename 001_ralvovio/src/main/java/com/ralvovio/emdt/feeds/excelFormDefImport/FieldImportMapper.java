/*
 * Holds the settings for reading form fields from one worksheet: the tab name, the row to start
 * from, and the column indexes for each field's name, label, type and option list.
 * FieldImportRowParser reads these indexes to pick cells out of each row, and treats a null type
 * or list index as having no such column.
 */
package com.ralvovio.emdt.feeds.excelFormDefImport;

public class FieldImportMapper {
	
	private String tabName;
	private int startRow;	//where to start looking for fields
	
	private Integer nameColumnIndex;
	private Integer labelColumnIndex;
	private Integer typeColumnIndex;
	private Integer listColumnIndex;
	
	public String getTabName() {
		return tabName;
	}
	
	public void setTabName(String tabName) {
		this.tabName = tabName;
	}
	
	public int getStartRow() {
		return startRow;
	}
	
	/**
	 * Takes an Integer so a missing value can be passed straight in; null becomes row 0, so
	 * getStartRow always returns a plain int.
	 */
	public void setStartRow(Integer startRow) {
		if(startRow == null) {
			this.startRow = 0;
		} else {
			this.startRow = startRow;
		}
	}
	
	public Integer getNameColumnIndex() {
		return nameColumnIndex;
	}
	
	public void setNameColumnIndex(Integer nameColumnIndex) {
		this.nameColumnIndex = nameColumnIndex;
	}
	
	public Integer getLabelColumnIndex() {
		return labelColumnIndex;
	}
	
	public void setLabelColumnIndex(Integer labelColumnIndex) {
		this.labelColumnIndex = labelColumnIndex;
	}
	
	public Integer getTypeColumnIndex() {
		return typeColumnIndex;
	}
	
	public void setTypeColumnIndex(Integer typeColumnIndex) {
		this.typeColumnIndex = typeColumnIndex;
	}
	
	public Integer getListColumnIndex() {
		return listColumnIndex;
	}
	
	public void setListColumnIndex(Integer listColumnIndex) {
		this.listColumnIndex = listColumnIndex;
	}

}
