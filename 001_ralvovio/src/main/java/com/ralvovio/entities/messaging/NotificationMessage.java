/*
 * Roots a single-table inheritance hierarchy: every message type shares the notificationMessage
 * table. The integer column ntfnmsg_type records which class each row belongs to. A plain
 * NotificationMessage row carries 1, and a subclass such as SimpleEMailMessage carries its own
 * value, 2. Only the generated id is defined at this level.
 */
package com.ralvovio.entities.messaging;

import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorColumn;
import jakarta.persistence.DiscriminatorType;
import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Inheritance;
import jakarta.persistence.InheritanceType;
import jakarta.persistence.Table;

import java.io.Serializable;

/**
 * Because every subclass shares one table, subclass columns must allow null, since rows of other
 * types leave them empty.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "ntfnmsg_type", discriminatorType = DiscriminatorType.INTEGER)
@DiscriminatorValue("1")
@Table(name = "notificationMessage")
public class NotificationMessage implements Serializable {

	private static final long serialVersionUID = 6224194489480913714L;

	private Integer id;

	/**
	 * The key comes from the identity column and is never written by updates.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "ntfnmsg_id", unique = false, nullable = false, updatable = false)
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

}
