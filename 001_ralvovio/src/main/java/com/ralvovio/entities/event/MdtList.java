/*
 * Concrete entity for the mdt_list table; its fields, mapping and constructor logic come from
 * BaseMdtList, and these constructors only pass their arguments on.
 */
package com.ralvovio.entities.event;

import com.ralvovio.entities.event.base.BaseMdtList;

import jakarta.persistence.Entity;
import jakarta.persistence.Table;

@Entity
@Table(name = "mdt_list")
public class MdtList extends BaseMdtList {

	/**
	 * Serialisation Code
	 */
	private static final long serialVersionUID = 1L;

	public MdtList() {
		super();
	}

	public MdtList(Integer mdtListId) {
		super(mdtListId);
	}

	/**
	 * Constructor with Field parms
	 */
	public MdtList(Integer mdtListId, String mdtListName, String mdtTumourGroup) {
		super(mdtListId, mdtListName, mdtTumourGroup);
	}

}
