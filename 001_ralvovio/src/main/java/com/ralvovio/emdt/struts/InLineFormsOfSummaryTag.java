/*
 * JSP tag that builds a new ConsultationNoteForm for an inline form and puts it in the request as
 * consultationNoteForm. Before that, it asks the pathology feed service to update the forms for
 * the patient of the current meeting item. A failure there is logged as a warning and does not
 * stop the tag. The FormView is then looked up from the form domain by note id, form id and
 * patient id, and reset into the new form together with the web application's real root path.
 */
package com.ralvovio.emdt.struts;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.struts.forms.ConsultationNoteForm;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.autoforms.FormView;
import com.ralvovio.pathologyFeed.service.PathologyFeedsLookUpService;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.util.StringUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.tagext.TagSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InLineFormsOfSummaryTag extends TagSupport {
	
	private static final long serialVersionUID = -7989739562488576292L;
	private static final Logger log = LoggerFactory.getLogger(InLineFormsOfSummaryTag.class);
	
	private String consultationNoteId;
	private String formId;
	private String patientId;
	private PathologyFeedsLookUpService pathologyFeedsLookUpService;
	
	@Override
	public int doStartTag() throws JspException {
		pathologyFeedsLookUpService = (PathologyFeedsLookUpService) SpringApplicationContext.getBean("pathologyFeedsLookUpService");
		EMDTApplication app = (EMDTApplication)pageContext.getSession().getAttribute("emdt");
		ConsultationNoteForm consultationNoteForm = new ConsultationNoteForm();
		
		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
		if(StringUtils.isEmpty(formId) || StringUtils.isNotEmpty(formId) && Integer.parseInt(formId) <= 0) {
			log.error("formId can not be empty");
		}
		
		// Every exception is caught here, including one from a missing current meeting or item, so
		// the form is still built.
		try{
			pathologyFeedsLookUpService.updatePathologyForms(app.getCurrentMeeting().getCurrentItem().getPatientDiscussed(), app.getCurrentUser(),
							app.getCurrentCareSpell(),app.getCurrentMeeting(),app.getFormDomain());
		}catch(Exception e){
			log.warn("Unable to update pathology feed: " + e);
		}
		
		FormDomain formDomain = app.getFormDomain();
		// All three ids are passed on as unconverted strings, and the same real root path is given
		// to both the view lookup and the reset.
		FormView formView = FormView.getFormView(formDomain,  consultationNoteId, formId, patientId, request.getSession().getServletContext().getRealPath("/"), app.getCurrentUser());
		consultationNoteForm.reset(formView, request.getSession().getServletContext().getRealPath("/"));
		request.setAttribute("consultationNoteForm", consultationNoteForm );
		return SKIP_BODY;
	}

	public void setConsultationNoteId(String consultationNoteId) {
		this.consultationNoteId = consultationNoteId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}
	
	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}
}
