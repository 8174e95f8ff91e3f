package com.ralvovio.entities.security;

/** Interface for Resources under access control. */
public interface AclResource {
	/**
	 * resource.getResourceId()
	 * <P>
	 * Every Named Resource must have an identifying name.
	 * 
	 * @return "unique handler for the resource"
	 */
	String getResourceId();
}
