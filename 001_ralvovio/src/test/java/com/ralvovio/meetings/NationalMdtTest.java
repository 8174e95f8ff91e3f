/*
 * The national MDT jobs: the coordinator's management home, the worklists and their search, a
 * patient's submission to a national pathway, the way back to the parent screen, the submissions
 * report and the national pathways of a meeting.
 */
package com.ralvovio.meetings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrlPattern;

import com.ralvovio.emdt.services.HospitalsService;
import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.emdt.services.ReferralsDefinitionService;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.ReferralsDefinition;
import com.ralvovio.referrals.dto.DetailReportListDTO;
import com.ralvovio.referrals.util.ReferralsUtil;

import java.util.Date;
import java.util.UUID;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * Runs the national MDT web flows through the shared MockMvc and Spring context inherited from
 * MeetingsTestSupport. Every test logs in as admin with its own session, and all of them share the
 * one pathway that is built before any test runs.
 */
class NationalMdtTest extends MeetingsTestSupport {

	/**
	 * Set once in nationalPathway and only read afterwards. Tests pass its id as referralDefId and
	 * match its title, "National " plus SFX, in messages and lists.
	 */
	static ReferralsDefinition pathway;

	/** A national pathway: a referral pathway of the virtual hospital. */
	@BeforeAll
	static void nationalPathway() throws Exception {
		// Because a @BeforeAll method is static, services are fetched from the context by bean
		// name rather than injected.
		ReferralsDefinition def = new ReferralsDefinition();
		def.setTitle("National " + SFX);
		def.setSpeciality(SITE);
		def.setHospitalId(((HospitalsService) context.getBean("hospitalsService")).getVirtualHospital().getId());
		def.setCreationDate(new Date());
		def.setModifiedDate(new Date());
		def.setGuid(UUID.randomUUID().toString());
		// The meeting-page check in submissionsReportAndNationalPathways expects this title to
		// appear in referralPathwaysList.
		def.setPublished(true);
		((ReferralsDefinitionService) context.getBean("referralsDefinitionService")).createNewReferralsDefinition(def);
		// Kept after createNewReferralsDefinition because the tests read pathway.getId() from this
		// same object.
		pathway = def;
	}

	@Test
	void managementHomeAndWorklists() throws Exception {
		MockHttpSession session = loginAdmin();
		// The home view must expose every listed count and list, so a missing model attribute
		// fails the test here.
		mvc.perform(get("/nationalMDT/managementHome.form").session(session))
				.andExpect(forwardedUrl("managementHome.jsp"))
				.andExpect(model().attributeExists("unregisteredPatientsCount", "referralsInCount", "responsesSentCount",
						"completedCount", "actiontakenCount", "inboxMessagesSize", "patientsinmeeting", "meetingActionPendingList"));
		// Loading the management home also leaves the central hub hospital in the session, and
		// that hospital must be the virtual one.
		assertEquals(true, ((com.ralvovio.entities.Hospitals) session.getAttribute("centralHubHospital")).isVirtualHospital());
		mvc.perform(get("/nationalMDT/patientAssigned.form").session(session))
				.andExpect(forwardedUrl("/nationalMDT/nationalMDTassignedReferrals.jsp")).andExpect(model().attributeExists("patientSearchDto"));
		mvc.perform(get("/nationalMDT/responseSent.form").session(session)).andExpect(forwardedUrl("/nationalMDT/nationalMDTresponseSent.jsp"));
		// Each worklist GET records its name as the session's parentScreen, which
		// redirectToParentScreen later reads.
		assertEquals("ResponseSent", session.getAttribute("parentScreen"));
		// With action set to paginationAction, the same worklist view is rendered again rather
		// than a different page.
		mvc.perform(get("/nationalMDT/responseSent.form").param("action", "paginationAction").session(session))
				.andExpect(forwardedUrl("/nationalMDT/nationalMDTresponseSent.jsp"));
		mvc.perform(get("/nationalMDT/patientnotsubmitted.form").session(session)).andExpect(forwardedUrl("/nationalMDT/nmdmInCompleteReferrals.jsp"));
		mvc.perform(get("/nationalMDT/completed.form").session(session)).andExpect(forwardedUrl("/nationalMDT/nationalMDTcompleted.jsp"));
		// The search name is one no test patient is given, so the search finds nothing. The
		// expectations chained after prg apply to the result it returns, which forwards to the
		// completed view with searchResultCount 0.
		prg(session, post("/nationalMDT/completed.form").param("action", "SEARCH").param("name", "Nobody" + SFX).param("referredFrom", "All"),
				redirectedUrl("/nationalMDT/completed.form"))
				.andExpect(forwardedUrl("/nationalMDT/nationalMDTcompleted.jsp")).andExpect(model().attribute("patientSearchDto",
						Matchers.hasProperty("searchResultCount", Matchers.is(0))));
		// A bad date does not redirect. The view is rendered again with the field error
		// errors.patientSearch.badDate on patientSearchDto.
		mvc.perform(post("/nationalMDT/completed.form").param("action", "SEARCH").param("dob", "1/2/1950").session(session).with(csrf()))
				.andExpect(forwardedUrl("/nationalMDT/nationalMDTcompleted.jsp"))
				.andExpect(model().attributeHasFieldErrorCode("patientSearchDto", "errors", "errors.patientSearch.badDate"));
	}

	@Test
	void submitPatientToNationalPathwayAndReturnToParent() throws Exception {
		MockHttpSession session = loginAdmin();
		Patient p = patient("Brown", null, SITE);
		// Selecting the meeting item on the next line opens this patient in the session, and the
		// nmdmPatientController request uses that open patient.
		meetingWithPatients(session, p);
		mvc.perform(get("/meetings/selectMeetingItem.form").session(session)).andExpect(forwardedUrl("/meetings/viewPatients.jsp"));
		// addnew=true together with referralDefId starts a draft submission for the open patient.
		// The success message is built from the pathway title.
		mvc.perform(get("/nationalMDT/nmdmPatientController.form").param("referralDefId", "" + pathway.getId()).param("addnew", "true").session(session))
				.andExpect(forwardedUrl("/nationalMDT/nationalMDTPatient.jsp"))
				.andExpect(model().attribute("successMsg", "Added draft submission to National " + SFX));
		Patient stored = ((PatientService) context.getBean("patientService")).getPatientById(p.getId());
		// The draft is stored on the patient's first care spell with STATUS_INCOMPLETE and is
		// linked to this pathway's definition.
		assertEquals(ReferralsUtil.STATUS_INCOMPLETE, stored.getCareSpells().get(0).getReferralDetails().getReferralStatus());
		assertEquals(pathway.getId(), stored.getCareSpells().get(0).getReferralDetails().getReferralsDefinition().getId());
		// back from each worklist: to the list it has a branch for, else to the role's home
		mvc.perform(get("/nationalMDT/completed.form").session(session));
		mvc.perform(get("/nationalMDT/redirectToParentScreen.form").session(session)).andExpect(redirectedUrl("../nationalMDT/completed.form"));
		mvc.perform(get("/nationalMDT/responseSent.form").session(session));
		mvc.perform(get("/nationalMDT/redirectToParentScreen.form").session(session)).andExpect(redirectedUrl("../nationalMDT/responseSent.form"));
		mvc.perform(get("/nationalMDT/patientAssigned.form").session(session));
		// patientAssigned has no target of its own, so for this admin session the fallback is
		// ../emdt/emdtHome.form.
		mvc.perform(get("/nationalMDT/redirectToParentScreen.form").session(session)).andExpect(redirectedUrl("../emdt/emdtHome.form"));
	}

	/** A submission saved twice from its page, then sent to the national pathway. */
	@Test
	void submissionSavedTwiceThenSent() throws Exception {
		MockHttpSession session = loginAdmin();
		Patient p = patient("White", null, SITE);
		meetingWithPatients(session, p);
		mvc.perform(get("/meetings/selectMeetingItem.form").session(session));
		mvc.perform(get("/nationalMDT/nmdmPatientController.form").param("referralDefId", "" + pathway.getId()).param("addnew", "true").session(session))
				.andExpect(model().attribute("successMsg", "Added draft submission to National " + SFX));
		// The first pass saves with comments "Save 0" and the second with "Save 1". Both must
		// redirect back to the controller form with a flash successMsg, which shows that a second
		// SAVE of the same draft is still accepted.
		for (int i = 0; i < 2; i++) {
			prg(session, post("/nationalMDT/nmdmPatientController.form").param("actionRequired", "SAVE").param("comments", "Save " + i),
					redirectedUrl("/nationalMDT/nmdmPatientController.form"), flash().attributeExists("successMsg"));
		}
		// The success text travels in the redirect's query string, so only its prefix is matched.
		// The patient's status must then become STATUS_REFERRED.
		mvc.perform(post("/nationalMDT/nmdmReferralssummary.form").param("actionRequired", "SEND").session(session).with(csrf()))
				.andExpect(redirectedUrlPattern("../nationalMDT/nationalMDTreferralsMessage.jsp?successMsg=*"));
		Patient stored = ((PatientService) context.getBean("patientService")).getPatientById(p.getId());
		assertEquals(ReferralsUtil.STATUS_REFERRED, stored.getCareSpells().get(0).getReferralDetails().getReferralStatus());
	}

	@Test
	void submissionsReportAndNationalPathways() throws Exception {
		MockHttpSession session = loginAdmin();
		// The range from 2000 to 2100 covers anything created during the run. Each report type
		// forwards to its own view: Summary gives detailReportListDTO and User Statistics gives
		// referralsUserReport.
		mvc.perform(post("/nationalMDT/nmdmSubmissionsReport.form").param("fromDate", "01/01/2000").param("toDate", "01/01/2100")
				.param("reportType", "Summary").session(session).with(csrf()))
				.andExpect(forwardedUrl("nmdmSubmissionsSummaryReportResult.jsp")).andExpect(model().attributeExists("detailReportListDTO"));
		mvc.perform(post("/nationalMDT/nmdmSubmissionsReport.form").param("fromDate", "01/01/2000").param("toDate", "01/01/2100")
				.param("reportType", "User Statistics").session(session).with(csrf()))
				.andExpect(forwardedUrl("nmdmSubmissionsUserReportResult.jsp")).andExpect(model().attributeExists("referralsUserReport"));
		// When no dates are given, the request goes back to the report form. The error text is
		// matched exactly as the controller supplies it.
		mvc.perform(post("/nationalMDT/nmdmSubmissionsReport.form").param("reportType", "Detailed").session(session).with(csrf()))
				.andExpect(forwardedUrl("nmdmSubmissionsReport.jsp"))
				.andExpect(model().attribute("error", "Please enter a date reange to view the results"));
		// The national meeting page lists published pathways, and the pathway built in
		// nationalPathway must be among them by title.
		mvc.perform(get("/emdt/nationalMdtMeetingController.form").session(session))
				.andExpect(forwardedUrl("nationalEmdtMeeting.jsp"))
				.andExpect(model().attribute("referralPathwaysList", Matchers.hasItem(Matchers.hasProperty("title", Matchers.is("National " + SFX)))));
	}

	/** Selected patients added by the coordinator to a national meeting have their own sent submissions assigned, not the open patient's. */
	@Test
	void selectedPatientsAddedToANationalMeetingHaveTheirSubmissionsAssigned() throws Exception {
		MockHttpSession session = loginAdmin();
		Patient added = patient("Rowan", null, SITE);
		Patient open = patient("Holly", null, SITE);
		// Each pass opens the meeting for one patient, adds a draft and sends it. After the loop,
		// both patients are STATUS_REFERRED and the session's open patient is the second, open.
		for (Patient p : new Patient[] {added, open}) {
			meetingWithPatients(session, p);
			mvc.perform(get("/meetings/selectMeetingItem.form").session(session));
			mvc.perform(get("/nationalMDT/nmdmPatientController.form").param("referralDefId", "" + pathway.getId()).param("addnew", "true").session(session));
			mvc.perform(post("/nationalMDT/nmdmReferralssummary.form").param("actionRequired", "SEND").session(session).with(csrf()));
		}
		// The meeting is set one DAY ahead of now on the virtual hospital, so it belongs to the
		// national hub and not to a local site.
		Meeting national = new Meeting(new Date(System.currentTimeMillis() + DAY), "National meeting " + SFX);
		national.setTumourGroup(SITE);
		national.setHospital(((HospitalsService) context.getBean("hospitalsService")).getVirtualHospital());
		meetings().saveOrUpdate(national);
		mvc.perform(get("/meetings/selectMeetingItem.form").session(session));
		// In multiple-select mode the patient comes from the selected guid, here added, rather
		// than from the session's open patient.
		mvc.perform(get("/emdt/addCurrentPatientToNextMeeting.form").param("task", "selectNextMeeting").param("isMultipleSelect", "true")
				.param("selected", added.getGuid()).param("selectedspeciality", SITE).session(session)).andExpect(forwardedUrl("patientToNextMeeting.jsp"));
		// addToSelectedMeeting files the selected patient into the meeting given by meetingId and
		// leaves PatientAddedToMeetingMessage as a flash attribute.
		prg(session, post("/emdt/addCurrentPatientToNextMeeting.form").param("action", "addToSelectedMeeting").param("meetingId", "" + national.getId()),
				flash().attributeExists("PatientAddedToMeetingMessage"));
		PatientService patients = (PatientService) context.getBean("patientService");
		// Only the selected patient moves to STATUS_ADDED_TO_MEETING, while the session's open
		// patient stays STATUS_REFERRED.
		assertEquals(ReferralsUtil.STATUS_ADDED_TO_MEETING, patients.getPatientById(added.getId()).getCareSpells().get(0).getReferralDetails().getReferralStatus());
		assertEquals(ReferralsUtil.STATUS_REFERRED, patients.getPatientById(open.getId()).getCareSpells().get(0).getReferralDetails().getReferralStatus());
	}

	/** The summary of the submissions report between the dates given. */
	private static DetailReportListDTO summaryReport(MockHttpSession session, String from, String to) throws Exception {
		// Posts a Summary request with the given dates and returns the report object straight from
		// the model, so callers can check its counts.
		return (DetailReportListDTO) mvc.perform(post("/nationalMDT/nmdmSubmissionsReport.form").param("fromDate", from).param("toDate", to)
				.param("reportType", "Summary").session(session).with(csrf()))
				.andExpect(forwardedUrl("nmdmSubmissionsSummaryReportResult.jsp")).andReturn().getModelAndView().getModel().get("detailReportListDTO");
	}

	/** A meeting action saved as not yet completed is counted as outstanding by the summary report. */
	@Test
	void outstandingMeetingActionIsCountedInTheSummaryReport() throws Exception {
		MockHttpSession session = loginAdmin();
		Meeting m = openMeeting(session);
		// The response is JSON, and saving the action must answer with this exact actionMessage.
		mvc.perform(post("/meetings/updateAction.form").param("itemId", m.getCurrentItem().getGuid()).param("meetingItemAction", "Chase " + SFX)
				.session(session).with(csrf())).andExpect(jsonPath("$.actionMessage").value("Action is saved successfully."));
		// The wide range also counts actions saved by other tests, so the check asks for more than
		// zero rather than an exact number.
		assertTrue(summaryReport(session, "01/01/2000", "01/01/2100").getNumOfActionsFromMeeting() > 0);
	}

	/** A submission sent today is left out of a report on a year long past; a draft, which has no referral date, is counted. */
	@Test
	void submissionsReportKeepsToItsDates() throws Exception {
		MockHttpSession session = loginAdmin();
		// Both patients get a draft, but the SEND below acts only on what the session holds from
		// the last pass, which is Black's draft.
		for (String surname : new String[] {"Grey", "Black"}) {
			meetingWithPatients(session, patient(surname, null, SITE));
			mvc.perform(get("/meetings/selectMeetingItem.form").session(session));
			mvc.perform(get("/nationalMDT/nmdmPatientController.form").param("referralDefId", "" + pathway.getId()).param("addnew", "true").session(session))
					.andExpect(model().attribute("successMsg", "Added draft submission to National " + SFX));
		}
		mvc.perform(post("/nationalMDT/nmdmReferralssummary.form").param("actionRequired", "SEND").session(session).with(csrf()))
				.andExpect(redirectedUrlPattern("../nationalMDT/nationalMDTreferralsMessage.jsp?successMsg=*"));
		DetailReportListDTO report = summaryReport(session, "01/01/1990", "31/12/1990");
		// The submission sent today falls outside 1990, so the referral count for that year is 0.
		assertEquals(0, report.getNumOfReferrals());
		assertTrue(report.getNumOfReferralsInDraft() > 0);
	}
}
