/*
 * JSP tag that runs a patient summary report and stores the resulting PatientSummaryView in the
 * request as summary. It needs a summary id and a patient guid, and it loads the patient and
 * checks access before running anything. The report runs on the patient's id, the summary
 * definition loaded by guid, and the session's form domain. The patientId attribute fills the
 * patient guid field.
 */
package com.ralvovio.emdt.struts;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.reports.PatientSummaryReport;
import com.ralvovio.emdt.reports.PatientSummaryView;
import com.ralvovio.emdt.services.AccessControlService;
import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.emdt.services.PatientSummaryService;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.MeetingItem;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.reports.PatientSummary;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.util.StringUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.tagext.TagSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.AccessDeniedException;

public class RunSummaryTag extends TagSupport {
	private static final long serialVersionUID = -2732180396077049048L;
	private static final Logger log = LoggerFactory
			.getLogger(RunSummaryTag.class);

	private String patientGuid;
	private String summaryId;
	private PatientSummaryService patientSummaryService;
	private PatientService patientService;
	private AccessControlService accessControlService;

	@Override
	public int doStartTag() throws JspException {
		log.debug("Start summary tag");
		// A missing summary id or patient guid ends the tag quietly, with no summary attribute
		// set.
		if (StringUtils.isEmpty(summaryId)) {
			log.error("Invalid summary id " + summaryId);
			return SKIP_BODY;
		}
		Patient patient = null;
		if (StringUtils.isEmpty(patientGuid)) {
			log.error("Invalid Patient id " + patientGuid);
			return SKIP_BODY;
		}
		patientSummaryService = (PatientSummaryService) SpringApplicationContext
				.getBean("patientSummaryService");

		patientService = (PatientService) SpringApplicationContext
				.getBean("patientService");

		accessControlService = (AccessControlService) SpringApplicationContext
				.getBean("accessControlService");

		patient = patientService.getPatientByGuid(patientGuid);

		HttpServletRequest request = (HttpServletRequest) pageContext
				.getRequest();
		EMDTApplication emdt = (EMDTApplication) request.getSession()
				.getAttribute("emdt");

		Meeting meeting = emdt.getCurrentMeeting();
		MeetingItem meetingItem = null;

		// Without a current meeting, meetingItem stays null, and both values are still passed to
		// the meeting access check.
		if (meeting != null) {
			meetingItem = meeting.getCurrentItem();
		}
		// Access is refused only when the user fails both checks: direct patient access, and
		// access through the current meeting and item. The AccessDeniedException is not caught
		// here, so it propagates out of the tag.
		if (!accessControlService.patientAccess(emdt.getCurrentUser(), patient)
				&& !accessControlService.meetingAccess(emdt.getCurrentUser(),
						meeting, meetingItem)) {
			log.warn("Privilege violation: user does not have access to patient.");
			throw new AccessDeniedException(
					"Privilege violation: user does not have access to patient.");
		}

		// A failure while running the report is only logged, so summary stays unset and the page
		// renders without it.
		try {
			PatientSummary ps = patientSummaryService.loadByGuid(summaryId);
			PatientSummaryView view = PatientSummaryReport.runMeetingReport(
					patient.getId(), ps, emdt.getFormDomain());
			request.setAttribute("summary", view);

		} catch (Exception e) {
			log.error("Unable to run summary", e);
		}
		log.debug("Exit summary tag");
		return SKIP_BODY;
	}

	public String getPatientId() {
		return patientGuid;
	}

	public void setPatientId(String patientId) {
		this.patientGuid = patientId;
	}

	public String getSummaryId() {
		return summaryId;
	}

	public void setSummaryId(String summaryId) {
		this.summaryId = summaryId;
	}

}
