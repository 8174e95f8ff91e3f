/*
 * Presents an existing Properties object under a new type by overriding the Properties methods to
 * forward each call to a wrapped delegate. Subclasses such as NullCheckProperties can then
 * intercept single methods and inherit pass-through behaviour for the rest. Lookups through
 * getProperty see the delegate's entries and its own defaults. Only the methods overridden here
 * are forwarded; any other inherited Properties method runs on this object's inherited
 * implementation.
 */
package com.ralvovio.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Enumeration;
import java.util.InvalidPropertiesFormatException;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * A simple class to provide an easy mechanism for delegating to a Java Properties object.<br />
 * <br />
 * N.B. All methods mutating the underlying delegate properties will update the delegate but this object will not be mutated.
 * 
 */
public class PropertiesDelegator extends Properties
{

	private static final long serialVersionUID = 1864348662391625255L;
	/**
	 * Set once in the constructor and not null-checked; every forwarded call dereferences it, so a
	 * null delegate makes those calls throw NullPointerException.
	 */
	private Properties delegate;

	

	public PropertiesDelegator(Properties delegate) 
	{
		this.delegate = delegate;
	}


	/** {@inheritDoc} */
	@Override
	public void clear() 
	{
		delegate.clear();
	}

	/** {@inheritDoc} */
	@Override
	public Object clone() 
	{
		// Returns the delegate's clone, so the copy has the wrapped object's class and no longer
		// passes through this wrapper or any subclass override.
		return delegate.clone();
	}

	/** {@inheritDoc} */
	@Override
	public boolean contains(Object value) 
	{
		return delegate.contains(value);
	}

	/** {@inheritDoc} */
	@Override
	public boolean containsKey(Object key) 
	{
		return delegate.containsKey(key);
	}

	/** {@inheritDoc} */
	@Override
	public boolean containsValue(Object value) 
	{
		return delegate.containsValue(value);
	}

	/** {@inheritDoc} */
	@Override
	public Enumeration<Object> elements() 
	{
		return delegate.elements();
	}

	/** {@inheritDoc} */
	@Override
	public Set<Map.Entry<Object, Object>> entrySet() 
	{
		return delegate.entrySet();
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object other) 
	{
		// Equality and hash code both come from the delegate, which keeps the two consistent with
		// each other.
		return delegate.equals(other);
	}

	/** {@inheritDoc} */
	@Override
	public Object get(Object key) 
	{
		return delegate.get(key);
	}

	/** {@inheritDoc} */
	@Override
	public String getProperty(String key, String defaultValue)
	{
		return delegate.getProperty(key, defaultValue);
	}

	/** {@inheritDoc} */
	@Override
	public String getProperty(String key) 
	{
		// Subclasses override this one to add behaviour; the two-argument form is forwarded
		// separately and does not route through it.
		return delegate.getProperty(key);
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() 
	{
		return delegate.hashCode();
	}

	/** {@inheritDoc} */
	@Override
	public boolean isEmpty() 
	{
		return delegate.isEmpty();
	}

	/** {@inheritDoc} */
	@Override
	public Enumeration<Object> keys() 
	{
		return delegate.keys();
	}

	/** {@inheritDoc} */
	@Override
	public Set<Object> keySet() 
	{
		return delegate.keySet();
	}

	/** {@inheritDoc} */
	@Override
	public void list(PrintStream out) 
	{
		delegate.list(out);
	}

	/** {@inheritDoc} */
	@Override
	public void list(PrintWriter out) 
	{
		delegate.list(out);		
	}

	/** {@inheritDoc} */
	@Override
	public void load(InputStream inStream) throws IOException 
	{
		// Loaded entries go into the delegate.
		delegate.load(inStream);
	}

	/** {@inheritDoc} */
	@Override
	public void loadFromXML(InputStream in) throws IOException, InvalidPropertiesFormatException 
	{
		delegate.loadFromXML(in);
	}

	/** {@inheritDoc} */
	@Override
	public Enumeration<?> propertyNames()
	{
		return delegate.propertyNames();
	}

	/** {@inheritDoc} */
	@Override
	public Object put(Object key, Object value) 
	{
		// Writes change only the delegate, so any other holder of the same delegate sees the
		// change at once.
		return delegate.put(key, value);
	}

	/** {@inheritDoc} */
	@Override
	public void putAll(Map<? extends Object, ? extends Object> map) 
	{
		delegate.putAll(map);
	}

	/** {@inheritDoc} */
	@Override
	public Object remove(Object key) 
	{
		return delegate.remove(key);
	}

	/** {@inheritDoc} */
	@Override
	public void save(OutputStream out, String comments) 
	{
		// Forwards the deprecated save, which unlike store does not report I/O errors to the
		// caller.
		delegate.save(out, comments);
	}

	/** {@inheritDoc} */
	@Override
	public Object setProperty(String key, String value) 
	{
		return delegate.setProperty(key, value);
	}

	/** {@inheritDoc} */
	@Override
	public int size() 
	{
		return delegate.size();
	}

	/** {@inheritDoc} */
	@Override
	public void store(OutputStream out, String comments) throws IOException 
	{
		delegate.store(out, comments);
	}

	/** {@inheritDoc} */
	@Override
	public void storeToXML(OutputStream os, String comment, String encoding)
			throws IOException 
	{
		delegate.storeToXML(os, comment, encoding);
	}

	/** {@inheritDoc} */
	@Override
	public void storeToXML(OutputStream os, String comment) throws IOException 
	{
		delegate.storeToXML(os, comment);
	}

	@Override
	public String toString() 
	{
		// Prints the delegate's entries, giving the same text the wrapped object would produce
		// itself.
		return delegate.toString();
	}

	/** {@inheritDoc} */
	@Override
	public Collection<Object> values() 
	{
		return delegate.values();
	}	
}
