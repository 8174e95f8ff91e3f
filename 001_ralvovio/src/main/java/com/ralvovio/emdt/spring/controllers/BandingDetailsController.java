/*
 * Answers a JSON request for the scoring or banding rows triggered when a referenced field on the
 * consultation note form changes value. It walks the FormDefinition of the ConsultationNoteForm
 * kept in the session, page by page and section by section. It picks the fields that reference the
 * named field and whose type codes mark them as banded, then returns each band whose range holds
 * the numeric value. The map carries result and resultLength, or an error text with resultLength
 * -1 when the value is not numeric.
 */
package com.ralvovio.emdt.spring.controllers;

import com.ralvovio.emdt.struts.forms.ConsultationNoteForm;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.BandingData;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormField;
import com.ralvovio.entities.autoforms.FormPage;
import com.ralvovio.entities.autoforms.FormSection;
import com.ralvovio.entities.autoforms.FormView;
import com.ralvovio.util.StringUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class BandingDetailsController {

	@RequestMapping(value = "/emdt/bandingDetails.form", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json")
	@ResponseBody
	protected Map<String, Object> formBackingObject(HttpServletRequest request) throws Exception {

		// Stays empty, and is returned as an empty JSON object, when either request parameter is
		// missing or empty.
		Map<String, Object> modelMap = new HashMap<String, Object>();
		HttpSession session = request.getSession();
		String referencedFieldValue = request.getParameter("referencedFieldValue");
		String referencedFieldName = request.getParameter("referencedFieldName");
		List<String[]> resultList = new ArrayList<String[]>();

		if(StringUtils.isNotEmpty(referencedFieldValue) && StringUtils.isNotEmpty(referencedFieldName)){
			// The session must hold a consultationNoteForm with a view; every definition child is
			// cast to FormPage, FormSection and FormField in turn.
			ConsultationNoteForm consultationNoteForm = (ConsultationNoteForm)session.getAttribute("consultationNoteForm");
			FormView view = consultationNoteForm.getView();
			FormDefinition def = view.getForm();

			for (AFObject obj1 : def.getChildren()) {
				FormPage page = (FormPage) obj1;
				for (AFObject obj2 : page.getChildren()) {

					FormSection section = (FormSection) obj2;
					for (AFObject obj3 : section.getChildren()){

						FormField formField = (FormField) obj3;
						// Only these two field kinds are banded; the type codes are compared as
						// they stand.
						if((formField.getInputType()== FormField.NONE && formField.getFieldType() == 102) || formField.getInputType() == FormField.TRAFFICLIGHT){
							if(formField.getReferencedField().equals(referencedFieldName)){

								if(NumberUtils.isNumber(referencedFieldValue)){
									for(BandingData bandingData : formField.getBandingData()){
										// Both bounds are inclusive, so a value on a shared
										// boundary matches both bands: with bands 0 to 10 and 10
										// to 20, a value of 10 yields two rows.
										if(Double.parseDouble(referencedFieldValue) >= bandingData.getLowerBand() &&
												Double.parseDouble(referencedFieldValue) <= bandingData.getHigherBand()){
											// Row layout is name, then input type, then the
											// assigned value for type 0, or the message and colour
											// for type 11; data[3] stays null for type 0.
											String[] data = new String[4];
											data[0] = formField.getName();
											data[1] = formField.getInputType().toString();
											if(formField.getInputType() == FormField.NONE){
												data[2] = bandingData.getAssignValue().toString();
											} else if(formField.getInputType() == FormField.TRAFFICLIGHT){
												data[2] = bandingData.getMessage();
												data[3] = bandingData.getAssignColor();
											}
											resultList.add(data);
										}
									}
								} else {
									// Set inside the loop, so it is written once for each matching
									// field, with the same text each time.
									modelMap.put("resultLength", -1);
									modelMap.put("result", "The referenced field value must be numeric for it to be used for scoring or banding.");
								}
							}
						}
					}
				}
			}
			// Keep the non-numeric error instead of overwriting it with an empty result
			if(!modelMap.containsKey("resultLength")){
				modelMap.put("result", resultList.toArray());
				modelMap.put("resultLength", resultList.size());
			}
		}
		return modelMap;
	}
}
