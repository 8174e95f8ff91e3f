/*
 * JPA entity for one row of an access control list: a principal, the Acl it belongs to, and an
 * integer permission bitmask. Permission tests AND the requested bits against the mask. Equality
 * compares only principal names, which is how Acl.addEntry recognises an entry to merge, while
 * hashing stays on object identity.
 */
package com.ralvovio.entities.security;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.io.Serializable;

@Entity
@Table(name = "aclentry")
public class AclEntry implements Serializable {
	/** Prevent serialization warnings */
	private static final long serialVersionUID = 9085349324961953557L;

	// ---------------------------------------------------------------
	// Hibernate mapped properties
	// ---------------------------------------------------------------

	private int level;

	private Integer id;
	/**
	 * Fetched lazily, so reading it outside an open session may fail for a detached entry.
	 */
	private AclPrincipal principal;
	private Acl acl;

	// ---------------------------------------------------------------
	// Constructors / Destructors
	// ---------------------------------------------------------------

	/** Constructor(Default) */
	public AclEntry() {
		super();
	}

	/**
	 * Constructor
	 * 
	 * @param level
	 */
	public AclEntry(final int level) {
		this.level = level;
	}

	/**
	 * Constructor
	 * 
	 * @param level
	 * @param principal
	 * @param acl
	 */
	public AclEntry(final int level, final AclPrincipal principal, final Acl acl) {
		this.level = level;
		this.principal = principal;
		this.acl = acl;
	}

	/** Hibernate identity key */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "aclentry_id", nullable = false, updatable = false)
	public Integer getId() {
		return id;
	}

	public void setId(final Integer id) {
		this.id = id;
	}

	/**
	 * Holds permission bits that Acl.addEntry combines with OR and hasPermission tests with AND.
	 */
	@Column(name = "aclentry_level", nullable = false)
	public int getLevel() {
		return level;
	}

	public void setLevel(final int level) {
		this.level = level;
	}

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "aclentry_principalId")
	public AclPrincipal getPrincipal() {
		return principal;
	}

	public void setPrincipal(final AclPrincipal principal) {
		this.principal = principal;
	}

	/**
	 * Stored in its own column, acl, apart from the join column Acl uses for its entry set.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "acl")
	public Acl getAcl() {
		return acl;
	}

	public void setAcl(final Acl acl) {
		this.acl = acl;
	}

	/**
	 * Leaves acl null; Acl.addEntry fills it when the entry is added as new.
	 */
	public AclEntry(final AclPrincipal p, final int perms) {
		super();
		this.principal = p;
		this.level = perms;
	}

	public boolean hasPermission(final int perm) {
		// True when any requested bit is set. With level 5 (binary 101), perm 4 gives 4 and true,
		// perm 2 gives 0 and false, and perm 6 gives 4 and true, because one shared bit is enough.
		return (this.level & perm) > 0;
	}

	@Override
	public boolean equals(final Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof AclEntry)) {
			return false;
		}

		final AclEntry otherAclEntry = (AclEntry) other;
		// Reads the protected name field straight from this entry's principal, so a null principal
		// throws NullPointerException. Entries for the same principal name compare equal even
		// across different Acls.
		if (!this.principal.name.equals(otherAclEntry.getPrincipal().getName())) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Uses the identity hash, so two entries that are equal by principal name usually hash
		// differently.
		return super.hashCode();
	}

	@Override
	public String toString() {
		// Includes both related objects' toString output, which for the Acl is "acl:" followed by
		// its name.
		return "aclEntry:" + principal + "(" + acl + ")";
	}
}
