/*
 * Holds a named list of ValueData entries for XML binding as a form-value element. The name is an
 * attribute and each value is a child element, while id and fvInstanceId stay out of the XML.
 * Single-value and multi-value accessors all read and rewrite the same values list.
 */
package com.ralvovio.entities.autoforms;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlTransient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@XmlRootElement(name="form-value")
@XmlAccessorType(XmlAccessType.FIELD)
public class FormValue implements Serializable {
	private static final long serialVersionUID = -3570821956226864460L;

	@XmlAttribute(name="name", required=true)
	private String name;
	
	@XmlTransient
	private Integer id;

	@XmlTransient
	private Integer fvInstanceId;

	@XmlElement
	private List<ValueData> values  = new ArrayList<ValueData>(50);
	
	public FormValue(){
	
	}

	public FormValue(List<ValueData> values, String name){
		// The caller's list is kept by reference, so setValue and setValueArray later clear and
		// refill that same list.
		this.values = values;
		this.name = name;
	}

	public FormValue(String name, ValueData[] vals) {
		this.name = name;
		if (vals != null) {
			// A null array leaves the list empty.
			Collections.addAll(values, vals);
		}
	}
	
	public Integer getId() {
		return id;
	}
	
	public void setId(Integer id) {
		this.id = id;
	}
	
	public List<ValueData> getValues() {
		return values;
	}
	
	public void setValues(List<ValueData> values) {
		this.values = values;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public ValueData[] getValueArray(){
		return values.toArray(new ValueData[values.size()]);
	}

	/**
	 * A convenience method for the case where there is only one value for this FormValue instance.
	 * @return the first value, or null if there is none
	 */
	public ValueData getValue(){
		if(values.size() == 0){
			return null;
		} else{
			return values.get(0);
		}
	}

	public void setValueArray(ValueData[] valueData) {
		// The list is cleared first, so a null array throws NullPointerException after the old
		// values are already gone.
		values.clear();
		Collections.addAll(values, valueData);
	}
	
	/**
	 * A convenience method for the case where there is only one value for this FormValue instance.
	 * @param val ValueData
	 */
	public void setValue(ValueData val) {
		values.clear();
		values.add(val);
	}
	
	/**
	 * Clone a FormValue; the copy gets its own values list holding the same entries.
	 */
	public Object clone() {
		FormValue fv = new FormValue();
		fv.setName(this.getName());
		fv.setValues(this.getValues() == null ? null : new ArrayList<ValueData>(this.getValues()));
		return fv;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (ValueData s :values){
			// Codes are joined with no separator, so two values with codes "A" and "B" print as
			// "AB".
			sb.append(ValueData.getCode(s));
		}
		return sb.toString();
	}
	
	
	public Integer getFvInstanceId() {
		return fvInstanceId;
	}
	
	public void setFvInstanceId(Integer fvInstanceId) {
		this.fvInstanceId = fvInstanceId;
	}
	
}
