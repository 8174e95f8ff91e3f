/*
 * Keeps an ordered list of arbitrary nodes that can grow at either end and can be rendered as a
 * slash-separated path using each node's toString.
 */
package com.ralvovio.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This simple class represents a list of "nodes" or a Path in a directory backed Hierarchical structure.
 * <br />
 * e.g. /menuItem/subMenu/subSubmenu/
 * <br />
 * The idea is that <code>nodes</code> are appended to each nested child.
 * The nodes can be any POJO.
 */
public class Path 
{
	private List<Object> nodes = new ArrayList<Object>(20);
	
	/**
	 * Prepend a node.
	 * @param node
	 */
	public void prepend(Object node)
	{
		// Inserting at index 0 shifts every existing node, so building a path from leaf to root
		// costs linear time per call.
		nodes.add(0, node);
	}

	/**
	 * Append a node to the end of the path
	 * @param node
	 */
	public void append(Object node)
	{
		nodes.add(node);
	}
	
	/**
	 * A simple List of the <code>nodes</code>.
	 * @return the List containing the nodes.
	 */
	public List<Object> getNodeList()
	{
		// Returns the live list, so changes made through it alter this path.
		return nodes;
	}
	
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		
		for (Object node : nodes)
		{
			// Each node gets a leading slash, so nodes a and b render as /a/b and an empty path
			// renders as an empty string; a null node makes this throw.
			sb.append("/" + node.toString());
		}
		
		return sb.toString();
		
	}
	
	
	/**
	 * Return an Iterator.
	 * 
	 * @return the iterator
	 */
	public Iterator<Object> getIterator()
	{
		return nodes.iterator();
	}
}
