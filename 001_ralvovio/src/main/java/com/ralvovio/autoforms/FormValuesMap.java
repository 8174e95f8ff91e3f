/*
 * Wraps a map of FormValue objects keyed by string for JAXB, bound as the root element values.
 */
package com.ralvovio.autoforms;

import com.ralvovio.entities.autoforms.FormValue;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.HashMap;
import java.util.Map;

@XmlRootElement(name = "values")
@XmlAccessorType(XmlAccessType.FIELD)
public class FormValuesMap {
	

	private Map<String, FormValue> formValuesMap = new HashMap<String, FormValue>();

	public Map<String, FormValue> getFormValuesMap() {
		return formValuesMap;
	}

	public void setFormValuesMap(Map<String, FormValue> formValuesMap) {
		this.formValuesMap = formValuesMap;
	}
	
	
}
