/*
 * A named number sequence that fills form fields with generated reference numbers, one row of the
 * form_sequence table. Each use adds increment to currentValue and writes prefix, the new value
 * (left-padded with the leading characters of formatMask when shorter than the mask) and suffix
 * into the field. Sequences sort by name. prgRedirect is screen state only and is not stored.
 */
package com.ralvovio.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.io.Serializable;

@Entity
@Table(name = "form_sequence")
public class FormSequence implements Serializable, Comparable<FormSequence> {

	private static final long serialVersionUID = -7795201326370251542L;

	private Integer id;
	private String name;
	private String prefix = "";
	private String suffix = "";
	private Integer increment = 1;
	private Integer currentValue = 0;
	private String formatMask;

	// Set when the edit screen redirects after a post (post/redirect/get)
	private boolean prgRedirect = false;

	public FormSequence() {
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "fs_id", nullable = false, updatable = false)
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Column(name = "fs_name", nullable = false)
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "fs_prefix")
	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	@Column(name = "fs_suffix")
	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	@Column(name = "fs_increment")
	public Integer getIncrement() {
		return increment;
	}

	public void setIncrement(Integer increment) {
		this.increment = increment;
	}

	/**
	 * The last value handed out.
	 */
	@Column(name = "fs_currentValue")
	public Integer getCurrentValue() {
		return currentValue;
	}

	public void setCurrentValue(Integer currentValue) {
		this.currentValue = currentValue;
	}

	/**
	 * Made of '0' and '#' characters, for example "00000" to pad values to five digits.
	 */
	@Column(name = "fs_formatMask")
	public String getFormatMask() {
		return formatMask;
	}

	public void setFormatMask(String formatMask) {
		this.formatMask = formatMask;
	}

	@Transient
	public boolean isPrgRedirect() {
		return prgRedirect;
	}

	public void setPrgRedirect(boolean prgRedirect) {
		this.prgRedirect = prgRedirect;
	}

	/**
	 * Orders by name, ignoring case; a sequence without a name comes first.
	 */
	@Override
	public int compareTo(FormSequence other) {
		if (name == null) {
			return other.getName() == null ? 0 : -1;
		}
		if (other.getName() == null) {
			return 1;
		}
		return name.compareToIgnoreCase(other.getName());
	}
}
