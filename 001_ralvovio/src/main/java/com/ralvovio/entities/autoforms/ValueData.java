/*
 * One stored value of a form field: the code that is saved and compared, and an optional label
 * shown to the user. FormValue keeps a list of these, and the whole map of form values is written
 * to the note's XML column through JAXB, where the code is the value element and the label the
 * label element. The static helpers read a code null-safely and build a value from a code and a
 * label. Two values are equal when both their codes and their labels are equal.
 */
package com.ralvovio.entities.autoforms;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

import java.io.Serializable;
import java.util.Objects;

@XmlAccessorType(XmlAccessType.FIELD)
public class ValueData implements Serializable {
	private static final long serialVersionUID = 4107328842915262517L;

	/**
	 * Written as a value element, so a note holding file name scan.pdf contains
	 * <value>scan.pdf</value>, which the note searches by attached file name rely on.
	 */
	@XmlElement(name = "value")
	private String code;

	@XmlElement(name = "label")
	private String label;

	public ValueData() {
	}

	public ValueData(String code, String label) {
		this.code = code;
		this.label = label;
	}

	/**
	 * Builds a value from a code and a label; either may be null.
	 */
	public static ValueData getValueData(String code, String label) {
		return new ValueData(code, label);
	}

	/**
	 * The code of the given value, or null when there is no value, so callers can pass the result
	 * of a lookup that found nothing.
	 */
	public static String getCode(ValueData valueData) {
		return valueData == null ? null : valueData.getCode();
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ValueData)) return false;
		ValueData other = (ValueData) o;
		return Objects.equals(code, other.code) && Objects.equals(label, other.label);
	}

	@Override
	public int hashCode() {
		return Objects.hash(code, label);
	}

	/**
	 * The code alone, which is what audit entries and joined value lists print.
	 */
	@Override
	public String toString() {
		return code;
	}
}
