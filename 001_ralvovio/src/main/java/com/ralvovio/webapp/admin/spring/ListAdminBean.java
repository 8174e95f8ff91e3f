/*
 * Backing bean of the named list administration page: the lists shown, the ids of the lists
 * ticked for export or deletion, the uploaded list file to import, and the prgRedirect flag.
 */
package com.ralvovio.webapp.admin.spring;

import com.ralvovio.entities.NamedList;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

public class ListAdminBean
{
	private List<NamedList> namedLists;
	/**
	 * Ids of the selected lists, as submitted.
	 */
	private String[] selected;
	private MultipartFile document;
	private boolean prgRedirect = false;

	public List<NamedList> getNamedLists()
	{
		return namedLists;
	}

	public void setNamedLists(List<NamedList> namedLists)
	{
		this.namedLists = namedLists;
	}

	public String[] getSelected()
	{
		return selected;
	}

	public void setSelected(String[] selected)
	{
		this.selected = selected;
	}

	public MultipartFile getDocument()
	{
		return document;
	}

	public void setDocument(MultipartFile document)
	{
		this.document = document;
	}

	public boolean isPrgRedirect()
	{
		return prgRedirect;
	}

	public void setPrgRedirect(boolean prgRedirect)
	{
		this.prgRedirect = prgRedirect;
	}
}
