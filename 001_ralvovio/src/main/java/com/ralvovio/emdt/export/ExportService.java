/*
 * Contract for writing entities of type T into a separate export database: creating missing
 * tables, saving or updating one entity, and checking that the tables exist.
 */
package com.ralvovio.emdt.export;

import java.util.ArrayList;
import java.util.Properties;

public interface ExportService<T> {
	
	/**
	 * Create all tables that do not exist in the database
	 * @param connectionProperties
	 * @return List of table names
	 */
	public ArrayList<String> createTables(Properties connectionProperties);
	
	/**
	 * Save or update a component
	 */
	public ArrayList<String>  saveOrUpdate(T t);
	
	/**
	 * Verify if all tables exist in the export database
	 */
	public boolean tableExistsinDB();
	
}
