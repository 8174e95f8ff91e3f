/*
 * Holds a mutable list of NamedList objects that is exposed directly through its getter and can be
 * replaced as a whole through its setter.
 */
package com.ralvovio.util;

import com.ralvovio.entities.NamedList;

import java.util.ArrayList;
import java.util.List;

public class NamedListContainer 
{
	private List<NamedList> namedLists = new ArrayList<NamedList>(200);

	public List<NamedList> getNamedLists() {
		return namedLists;
	}

	public void setNamedLists(List<NamedList> namedLists) {
		this.namedLists = namedLists;
	}
}
