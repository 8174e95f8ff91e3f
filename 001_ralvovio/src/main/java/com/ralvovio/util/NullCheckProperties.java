/*
 * Wraps a Properties object and logs a warning whenever a key looked up through the one-argument
 * getProperty is missing, still returning null to the caller.
 */
package com.ralvovio.util;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simple wrapper that logs a warning if a property does not exist.
 * 
 */
public class NullCheckProperties extends PropertiesDelegator 
{

	private static final long serialVersionUID = -3524102401325156830L;
	private static final Logger log = LoggerFactory.getLogger(NullCheckProperties.class);

	
	public NullCheckProperties(Properties delegate)
	{
		super(delegate);
	}


	/** {@inheritDoc} */
	@Override
	public String getProperty(String key)
	{
		// The two-argument getProperty is inherited as a plain pass-through, so lookups with a
		// default never warn.
		String value = super.getProperty(key);
		if (value == null)
		{
			log.warn("Requested property '" + key + "' does not exist!");
		}
		return value;
	}

}
