/*
 * Lets a caller derive a NamedList for a given HTTP request from an existing one.
 */
package com.ralvovio.util;

import com.ralvovio.entities.NamedList;

import jakarta.servlet.http.HttpServletRequest;

public interface NamedListFilter 
{
	public NamedList filter(HttpServletRequest request, NamedList namedList);
}
