/*
 * JPA entity for one way a Notification is delivered, kept in the notificationMethod table. The
 * type says how (0 is e-mail, the only type the notification engine sends) and the address where
 * to, such as an e-mail address. Rows belong to their notification through the owner_id join
 * column and child_index order column mapped on Notification.
 */
package com.ralvovio.entities.messaging;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;

@Entity
@Table(name = "notificationMethod")
public class NotificationMethod implements Serializable {

	private static final long serialVersionUID = 1836044952017323911L;

	private Integer id;

	/**
	 * A primitive int that starts at 0, so a new method is an e-mail method until another type is
	 * chosen.
	 */
	private int type;

	private String address;

	public NotificationMethod() {
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "ntfmthd_id", nullable = false, updatable = false)
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Column(name = "ntfmthd_type", nullable = false)
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Column(name = "ntfmthd_address")
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
