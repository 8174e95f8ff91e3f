/*
 * A person's name in its five parts: prefix (title), forename, middle name, surname and suffix.
 * It is a plain value object, not persisted on its own; User builds one from its columns, and the
 * user lists build one from projected user rows. getFullname joins the parts that are present.
 */
package com.ralvovio.entities.contact;

import java.io.Serializable;

public class Name implements Serializable {

	private static final long serialVersionUID = -2873519064411672235L;

	private String prefix;
	private String forename;
	private String middlename;
	private String surname;
	private String suffix;

	public Name() {
	}

	public Name(String prefix, String forename, String middlename, String surname, String suffix) {
		this.prefix = prefix;
		this.forename = forename;
		this.middlename = middlename;
		this.surname = surname;
		this.suffix = suffix;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getForename() {
		return forename;
	}

	public String getMiddlename() {
		return middlename;
	}

	public String getSurname() {
		return surname;
	}

	public String getSuffix() {
		return suffix;
	}

	/**
	 * The non-empty parts in the order prefix, forename, middle name, surname, suffix, separated by
	 * single spaces. For example "Dr", "Ann", null, "Lee", "" gives "Dr Ann Lee"; no parts give "".
	 */
	public String getFullname() {
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { prefix, forename, middlename, surname, suffix }) {
			if (part != null && part.trim().length() > 0) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(part.trim());
			}
		}
		return sb.toString();
	}
}
