/*
 * Maps the shared columns of an MdtList row for JPA, which reads and writes them through the
 * annotated getters. The columns are an identity-generated int key, a required name of up to 50
 * characters and a tumour group. A lazily loaded set of attendee details is attached, and every
 * persistence operation cascades to it. Equality and hashing depend on the id alone, with the hash
 * cached until setId clears it.
 */
package com.ralvovio.entities.event.base;

import com.ralvovio.entities.event.MdtList;
import com.ralvovio.entities.event.MdtListAttendeeDetails;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.MappedSuperclass;
import jakarta.persistence.OneToMany;

import java.io.Serializable;
import java.util.Set;

@MappedSuperclass
public abstract class BaseMdtList implements Serializable {

	private static final long serialVersionUID = 6287250281364587737L;

	public static String REF = "MdtList";
	public static String PROP_MDT_LIST_NAME = "MdtListName";
	public static String PROP_ID = "Id";
	public static String PROP_MDT_TUMOURGROUP = "MdtTumourGroup";


	public BaseMdtList() {
		initialize();
	}


	/**
	 * The id is unboxed into setId(int), so passing null throws NullPointerException.
	 */
	public BaseMdtList(final Integer id) {
		setId(id);
		initialize();
	}


	public BaseMdtList(final Integer id, final String mdtListName, final String mdtTumourGroup) {
		setId(id);
		setMdtListName(mdtListName);
		setMdtTumourGroup(mdtTumourGroup);
		initialize();
	}


	/**
	 * Every constructor calls this last, so an override sees any id and fields the constructor was
	 * given.
	 */
	protected void initialize() {
	}

	private int hashCode = Integer.MIN_VALUE;

	private int id;
	private String mdtListName;
	private String mdtTumourGroup;

	private Set<MdtListAttendeeDetails> mdtListAttendeeDetails;


	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "mdt_list_id", nullable = false, updatable = false)
	public int getId() {
		return id;
	}

	public void setId(final int id) {
		this.id = id;
		hashCode = Integer.MIN_VALUE;
	}


	@Column(name = "mdt_list_name", nullable = false, length = 50)
	public String getMdtListName() {
		return mdtListName;
	}


	public void setMdtListName(final String mdtListName) {
		this.mdtListName = mdtListName;
	}


	@Column(name = "mdt_tumourGroup")
	public String getMdtTumourGroup() {
		return mdtTumourGroup;
	}


	public void setMdtTumourGroup(final String mdtTumourGroup) {
		this.mdtTumourGroup = mdtTumourGroup;
	}

	/**
	 * The attendee side owns the link through its mdtList property, so the foreign key follows
	 * what each attendee's mdtList holds, not what this set holds.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "mdtList")
	public Set<MdtListAttendeeDetails> getMdtListAttendeeDetails() {
		return mdtListAttendeeDetails;
	}

	public void setMdtListAttendeeDetails(final Set<MdtListAttendeeDetails> mdtListAttendeeDetails) {
		this.mdtListAttendeeDetails = mdtListAttendeeDetails;
	}

	@Override
	public boolean equals(final Object obj) {
		if (null == obj) {
			return false;
		}
		// Only MdtList instances can match, so a subclass of BaseMdtList that is not an MdtList is
		// never equal, even with the same id.
		if (!(obj instanceof MdtList)) {
			return false;
		} else {
			MdtList mdtList = (MdtList) obj;
			if (0 == this.getId() || 0 == mdtList.getId()) {
				return this == obj;
			} else {
				if (this.getId() == mdtList.getId()) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public int hashCode() {
		if (Integer.MIN_VALUE == this.hashCode) {
			if (0 == this.getId()) {
				return super.hashCode();
			} else {
				// Integer.MIN_VALUE marks the cache as empty; for id 5 the string is the class
				// name plus ":5", and its String hash becomes the cached value.
				String hashStr = this.getClass().getName() + ":" + (
			            (Integer) this.getId()
			        ).hashCode();
				this.hashCode = hashStr.hashCode();
			}
		}
		return this.hashCode;
	}

	@Override
	public String toString() {
		// Object.toString calls the overridden hashCode, so the printed suffix is the id-based
		// hash in hex.
		return super.toString();
	}

}
