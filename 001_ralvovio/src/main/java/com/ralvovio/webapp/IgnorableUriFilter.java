/*
 * Base for filters that skip configured URLs. init reads a whitespace-separated list from
 * WebApp.properties under a key derived from the subclass name, and subclasses ask isIgnorable
 * whether a URL ends with any listed entry.
 */
package com.ralvovio.webapp;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class IgnorableUriFilter implements Filter
{
	private List<String> ignorables = new ArrayList<String>();
	private static final Logger log = LoggerFactory.getLogger( IgnorableUriFilter.class );
	

	/**
	 * Initialize the filter by searching for the list of
	 * "ignorable" urls in properties and if found, adding
	 * them to the ignore list.
	 */
	public void init( FilterConfig config ) throws ServletException
	{
		ignorables.clear();
		// For a subclass named Foo the key is webapp.filters.Foo.ignore.
		String key = getPropertyKey()+"ignore";
		String value = WebApp.properties.getProperty( key  );
		log.debug( key + "=" + value );
		if( value == null ) return;
		
		// Splitting on single whitespace characters leaves empty strings between repeated spaces,
		// e.g. "a.css  b.js" gives three parts; addIgnorable discards the empty one.
		String[] urls = value.split("\\s");
		for( int i = 0; i < urls.length; i++ )
		{
			addIgnorable(urls[i]);
		}
	}
	
	/**
	 * Property key to use when looking for the list
	 * of ignorable urls in the WebApp.properties object.
	 * By default, the framewor will key of "webapp.filters" + this class's simple name
	 * @return the property key prefix
	 */
	protected String getPropertyKey()
	{
		return "webapp.filters."+this.getClass().getSimpleName() + ".";
	}
		

	/**
	 * Determine whether the given url is ignorable
	 * @param url the url to check for ignorability
	 * @return true if the url ends with an entry of the ignorable list,
	 * or false if not
	 */
	protected boolean isIgnorable( String url )
	{
		// Suffix matching, so an entry ".css" matches "/app/site.css".
		for(String s : ignorables )
			if(url.endsWith(s))
				return true;

		return false;
	}

	/**
	 * Add a url to the list of ignorable urls
	 * @param url the url to be ignored
	 */
	protected void addIgnorable( String url )
	{
		log.info( "Adding " + url + " to ignorable urls for " + this.getClass().getName() );

		if( url == null ) return;
		url = url.trim();
		if( url.length() == 0 ) return;

		// Duplicates are skipped so each entry is stored once.
		if( ignorables.contains(url)) return;

		ignorables.add( url );
	}

}
