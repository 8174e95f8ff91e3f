/*
 * Abstract JPA entity for anything an access list entry can name, whether a user, group or role.
 * All subclasses share the principal table, and the principal_type column tells them apart. Each
 * principal has a non-null name and a unique derived key, and subclasses decide through contains
 * whether a given user is covered. Acl uses contains to find which entries apply to a user.
 */
package com.ralvovio.entities.security;

import com.ralvovio.entities.User;

import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorColumn;
import jakarta.persistence.DiscriminatorType;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Inheritance;
import jakarta.persistence.InheritanceType;
import jakarta.persistence.Table;

import java.io.Serializable;

/**
 * Access Control List Principal for entries in the Acl
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "principal_type", discriminatorType = DiscriminatorType.STRING)
@Table(name = "principal")
public abstract class AclPrincipal implements Serializable {
	/** Prevent serialization warnings */
	private static final long serialVersionUID = -3232531783929559521L;

	// ---------------------------------------------------------------
	// Hibernate mapped properties
	// ---------------------------------------------------------------

	protected Integer id;
	/**
	 * Protected because AclEntry.equals reads it directly instead of through getName.
	 */
	protected String name;

	private String principalId;

	// ---------------------------------------------------------------
	// Constructors / Destructors
	// ---------------------------------------------------------------
	/** Constructor(Default) */
	public AclPrincipal() {
	}

	/**
	 * Constructor
	 * 
	 * @param name
	 */
	public AclPrincipal(final String name) {
		this.name = name;
	}

	public AclPrincipal(final String name, final String principalId) {
		super();
		this.name = name;
		this.principalId = principalId;
	}

	// ---------------------------------------------------------------
	// Getter / Setter methods
	// ---------------------------------------------------------------
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "principal_id", nullable = false, updatable = false)
	public Integer getId() {
		return id;
	}

	public void setId(final Integer id) {
		this.id = id;
	}

	/**
	 * Required for every row and used as the principal's identity in AclEntry.equals and in
	 * Acl.addEntry merging.
	 */
	@Column(name = "principal_name", nullable = false)
	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	// Derived from the concrete class name and the principal name
	@Column(name = "principal_unique", unique = true, nullable = false)
	public String getPrincipalId() {
		// Built on each call from the runtime class's simple name and the name. For example, an
		// AclRole named admins yields AclRole:admins, so the unique column allows one principal
		// per class and name, while different classes may share a name.
		return this.getClass().getSimpleName() + ":" + name;
	}

	public void setPrincipalId(final String principalId) {
		this.principalId = principalId;
	}

	/**
	 * principal.contains()
	 * <P>
	 * Tests for the inclusion of this user in the principal. A user is included if they are the specified as a subject,
	 * belong to a group that is included in the subject, or have a role assigned to them that is included as a subject.
	 * 
	 * @param u
	 * @return Whether the user is included in the role
	 */
	public abstract boolean contains(User u);

}
