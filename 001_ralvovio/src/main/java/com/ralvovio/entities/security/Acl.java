/*
 * Access control list entity: a uniquely named list owned by one username, holding a set of
 * entries that each grant a permission bitmask to a principal. The owner always passes permission
 * checks and is the only user allowed to add or remove entries. Other users are resolved by asking
 * each entry's principal whether it contains them. addEntry merges entries for the same principal
 * name by OR-ing their levels and sets the new entry's back-reference to this list. Equality and
 * hashing depend only on the name.
 */
package com.ralvovio.entities.security;

import com.ralvovio.entities.User;
import com.ralvovio.exception.UnspecifiedAccessException;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Access Control List Based on AclResource and Hibernate.
 */

@Entity
@Table(name = "acl")
public class Acl implements Serializable {
	/** Prevent serialization warnings */
	private static final long serialVersionUID = 2223772510587928512L;

	/** Logger */
	private static final Logger log = LoggerFactory.getLogger(Acl.class);

	// ---------------------------------------------------------------
	// Hibernate mapped properties
	// ---------------------------------------------------------------

	private String owner;
	/**
	 * Unique and non-null in the table, and the sole input to equals and hashCode.
	 */
	private String name;
	private Integer id;
	/**
	 * Set membership follows AclEntry.hashCode, which is the identity hash, so removing an entry
	 * needs the instance held in this set.
	 */
	private Set<AclEntry> entries = new HashSet<AclEntry>(50);

	// ---------------------------------------------------------------
	// Constructors / Destructors
	// ---------------------------------------------------------------

	public Acl() {
		super();
	}

	/**
	 * Stores only the owner's username; a null owner throws NullPointerException here.
	 */
	public Acl(final User owner, final String name) {
		this.owner = owner.getUsername();
		this.name = name;
	}

	public Acl(final User owner, final AclResource resource) {
		// The resource id becomes the list's name, so each resource maps to at most one Acl by the
		// unique name column.
		this(owner, resource.getResourceId());
	}

	// ---------------------------------------------------------------
	// Mutator methods
	// ---------------------------------------------------------------

	/** Hibernate identity key */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "acl_id", nullable = false, updatable = false)
	public Integer getId() {
		return id;
	}

	public void setId(final Integer id) {
		this.id = id;
	}

	@Column(name = "acl_name", unique = true, nullable = false)
	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * Takes the name first and the owner second, the reverse of the User-based constructor.
	 */
	public Acl(final String name, final String owner) {
		super();
		this.name = name;
		this.owner = owner;
	}

	/**
	 * Uses the given set itself as the entry collection.
	 */
	public Acl(final String name, final String owner, final Set<AclEntry> entries) {
		this.name = name;
		this.owner = owner;
		this.entries = entries;
	}

	@Column(name = "acl_ownername", nullable = false)
	public String getOwner() {
		return owner;
	}

	public void setOwner(final String owner) {
		this.owner = owner;
	}

	/**
	 * Entries load with the list and follow every operation on it, and orphanRemoval deletes any
	 * entry taken out of the set. AclEntry separately maps its own acl column, which is distinct
	 * from this join column.
	 */
	@OneToMany(fetch = FetchType.EAGER, cascade = { CascadeType.ALL }, orphanRemoval = true)
	@JoinColumn(name = "aclentry_aclId", updatable = false, nullable = false)
	public Set<AclEntry> getEntries() {
		return entries;
	}

	public void setEntries(final Set<AclEntry> es) {
		this.entries = es;
	}

	@Transient
	public boolean isOwner(final User p) {
		// Compares the stored owner name with the user's username; a null owner name throws
		// NullPointerException.
		return (owner.equals(p.getUsername()));
	}

	/**
	 * An owner gets true for any level. Otherwise the user passes if any entry whose principal
	 * contains the user grants the level. Returning false means entries were found but none grants
	 * the level; having no entry at all throws UnspecifiedAccessException
	 * instead.
	 */
	public boolean hasPermission(final User p, final int level) throws UnspecifiedAccessException {
		log.debug("checking user " + p.getUsername() + " for perm " + level);
		if (isOwner(p)) {// checks for user to be owner of acl
			log.debug("user is owner, returning true");
			return true;
		} else {
			final Iterator iter = getEntries(p);
			if (iter.hasNext()) {
				while (iter.hasNext()) {
					final AclEntry ae = (AclEntry) iter.next();
					log.debug("Found entry");
					if (ae.hasPermission(level)) {
						return true;
					}
				}
				return false;
			} else {
				log.debug("no perm");
				throw new UnspecifiedAccessException();
			}
		}
	}

	public void removeEntry(final User p, final AclEntry e) throws SecurityException {
		if (isOwner(p)) {
			entries.remove(e);
		} else {
			// The message uses the user's toString, not the username.
			throw new SecurityException("Cannot remove entry: " + p + " does not own Acl " + name);
		}
	}

	/**
	 * Builds a new list of matching entries and iterates over that, so removing through the
	 * returned iterator leaves this Acl's set unchanged. Each check goes through the entry's
	 * principal.
	 */
	public Iterator getEntries(final User p) {
		log.debug("Finding entries for user " + p.getUsername());
		final Iterator iter = entries.iterator();
		final List<AclEntry> l = new ArrayList<AclEntry>(entries.size());
		while (iter.hasNext()) {
			final AclEntry e = (AclEntry) iter.next();
			log.debug("found an entry " + e.getPrincipal().getName());
			if (e.getPrincipal().contains(p)) {
				log.debug("entry contains user");
				l.add(e);
			}
		}
		return l.iterator();
	}

	/**
	 * When an entry for the same principal name exists, the levels are merged with OR, for example
	 * 1 | 4 = 5. The existing entry keeps that value and e is never added. Only a new entry joins
	 * the set and gets its acl reference pointed here.
	 */
	public void addEntry(final User p, final AclEntry e) throws SecurityException {
		if (isOwner(p)) {
			boolean hasEntry = false;
			for (final AclEntry currentEntry : entries) {
				if (currentEntry.getPrincipal().getName().equals(e.getPrincipal().getName())) {
					currentEntry.setLevel(currentEntry.getLevel() | e.getLevel());
					hasEntry = true;
					break;
				}
			}
			if (!hasEntry) {
				entries.add(e);
				e.setAcl(this); // Close the loop
			}
		} else {
			throw new SecurityException("Cannot add entry: " + p + " does not own Acl " + name);
		}
	}

	/**
	 * Not mapped; it is rebuilt on each call from the entries whose principal is an AclRole. A
	 * role appearing in two entries is listed twice.
	 */
	@Transient
	public List<AclRole> getRoles() {
		AclPrincipal p;
		final List<AclRole> roles = new ArrayList<AclRole>();
		for (AclEntry entry : entries) {
			p = entry.getPrincipal();
			if (p instanceof AclRole) {
				roles.add((AclRole) p);
			}
		}
		return roles;
	}

	/**
	 * Clears the set and skips the owner check. With orphanRemoval, the cleared entries are
	 * deleted when the session flushes.
	 */
	public void removeEntries() {
		entries.clear();
	}

	public void removeRoleEntries() {

	}

	/**
	 * Two lists with the same name are equal whatever their ids or entries, because only toString
	 * is compared, and hashCode uses the same string.
	 */
	@Override
	public boolean equals(final Object other) {
		if (this == other) {
			return true;
		}
		if (other instanceof Acl) {
			return other.toString().equals(this.toString());
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return "acl:" + name;
	}

	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}
}
