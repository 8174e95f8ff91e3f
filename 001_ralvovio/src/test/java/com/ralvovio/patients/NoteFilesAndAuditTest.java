/*
 * The jobs around one patient's saved consultation note: patient files (upload, list, view,
 * delete), note and comments attachments, web-share files, the print pages and the PDF download,
 * the note change log, the patient and user audit logs, the EMDT home and the care spell choice.
 */
package com.ralvovio.patients;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ralvovio.emdt.audit.dto.AuditLogDTO;
import com.ralvovio.emdt.spring.dto.PatientFileUploadDto;
import com.ralvovio.emdt.struts.forms.ConsultationNoteForm;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.auditor.AuditLog;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MvcResult;

class NoteFilesAndAuditTest extends PatientsTestSupport {

	/**
	 * All tests share one session, one patient and the note saved once below, and several of them
	 * read that note's guid or its value T2.
	 */
	static MockHttpSession session;
	static Patient patient;
	static ConsultationNote note;

	/**
	 * The note with stage T2 is saved before any test runs. The change log, print and audit tests
	 * look for the values and audit entries it leaves.
	 */
	@BeforeAll
	static void patientWithNote() throws Exception {
		session = loginAdmin();
		String u = unique();
		FormDefinition def = designForm(session, "G" + u, "F" + u, "stage");
		patient = storePatient("Di", "Files" + u, null, new Date());
		openPatient(session, patient);
		note = saveNote(session, def, "stage", "T2");
	}

	@BeforeEach
	void openThePatient() throws Exception {
		// one session for the class: a second login of the same user would end the first session
		openPatient(session, patient);
	}

	@Test
	void homeDashboardShowsCountsAndClearsPatient() throws Exception {
		MockHttpSession s = session;
		mvc.perform(get("/emdt/emdtHome.form").param("action", "clearPatient").session(s))
				.andExpect(forwardedUrl("/emdt/emdtHome.jsp"))
				.andExpect(model().attributeExists("plannedMDTMeetingSize", "draftCount", "unacknowlegedPatientNo"));
		assertEquals(null, emdt(s).getPatient());
	}

	@Test
	void patientFileIsUploadedListedViewedAndDeleted() throws Exception {
		MockMultipartFile file = new MockMultipartFile("file", "letter.txt", "text/plain", "Dear GP".getBytes());
		// The upload carries its metadata as form fields: a title, the current user's id, a
		// dd/MM/yyyy date and the patient's guid. Success is a redirect back to the list with the
		// message in the flash map.
		MvcResult r = mvc.perform(multipart("/emdt/patientfiles.form").file(file).param("patientDocumentMetaData.title", "GP letter")
				.param("patientDocumentMetaData.selectedUser", "" + emdt(session).getCurrentUser().getId())
				.param("patientDocumentMetaData.uploadedOnStr", "01/02/2026").param("patientDocumentMetaData.patientGuid", patient.getGuid())
				.session(session).with(csrf())).andExpect(redirectedUrl("/emdt/patientfiles.form")).andReturn();
		assertEquals("File 'letter.txt' was uploaded successfully.", r.getFlashMap().get("successMsg"));

		// Following the redirect on the same session gives the list page. The stored file name is
		// read from that listing, not assumed to be letter.txt, and the first entry is taken to be
		// this upload.
		r = follow(session, r);
		assertEquals("/emdt/patientFiles.jsp", r.getResponse().getForwardedUrl());
		PatientFileUploadDto dto = (PatientFileUploadDto) r.getModelAndView().getModel().get("patientFileUploadDto");
		String stored = dto.getPatientDocumentMetaDataList().get(0).getFileName();
		assertEquals("GP letter", dto.getPatientDocumentMetaDataList().get(0).getTitle());

		mvc.perform(post("/emdt/patientfiles.form").param("actionRequired", "fileView").param("fileName", stored)
				.session(session).with(csrf())).andExpect(content().string("Dear GP"));
		// A name that climbs out of the folder with "../" gets a flash error instead of file
		// content.
		mvc.perform(post("/emdt/patientfiles.form").param("actionRequired", "fileView").param("fileName", "../x.txt")
				.session(session).with(csrf())).andExpect(flash().attribute("error", "Invalid file name"));
		mvc.perform(post("/emdt/patientfiles.form").param("actionRequired", "fileDelete").param("fileName", stored)
				.session(session).with(csrf())).andExpect(flash().attribute("successMsg", "File '" + stored + "' deleted."));
		// A successful delete also removes the file from the patient's notes folder named by the
		// guid.
		assertFalse(new File("/tmp/emdt/notes/" + patient.getGuid() + "/" + stored).exists());
	}

	@Test
	void executableRenamedAsTextIsRefused() throws Exception {
		// The name ends in .txt but the content is a shell script. The upload is refused, and the
		// message names the file as uploaded.
		MockMultipartFile file = new MockMultipartFile("file", "run.txt", "text/plain", "#!/bin/sh\nrm -rf /\n".getBytes());
		mvc.perform(multipart("/emdt/patientfiles.form").file(file).session(session).with(csrf()))
				.andExpect(flash().attribute("error", "file run.txt is not permitted."));
	}

	@Test
	void noteAndCommentsAttachmentsAreSent() throws Exception {
		// The file is written straight into the patient's notes folder, without an upload, so
		// mkdirs is needed in case the folder does not exist yet. The view then returns the file's
		// text.
		File notes = new File("/tmp/emdt/notes/" + patient.getGuid());
		notes.mkdirs();
		Files.writeString(new File(notes, "scan.txt").toPath(), "scan");
		mvc.perform(get("/emdt/viewNoteFile.form").param("fileName", "scan.txt").param("patientGuid", patient.getGuid()).session(session))
				.andExpect(content().string("scan"));

		File comments = new File("/tmp/emdt/comments");
		comments.mkdirs();
		// The download header trims the stored name: "report_Cnid7.pdf" is sent as "report.pdf",
		// so the part from the underscore to the extension is left out, while the body is the file
		// unchanged.
		Files.writeString(new File(comments, "report_Cnid7.pdf").toPath(), "%PDF");
		mvc.perform(post("/emdt/fileAction.form").param("actionRequired", "commentsFileView").param("fileName", "report_Cnid7.pdf")
				.session(session).with(csrf()))
				.andExpect(header().string("Content-Disposition", "attachment; filename=\"report.pdf\"")).andExpect(content().string("%PDF"));
	}

	@Test
	void missingNoteFileIsNotFound() throws Exception {
		// The random name means no such file exists, so the view answers 404.
		mvc.perform(get("/emdt/viewNoteFile.form").param("fileName", "gone" + unique() + ".txt").param("patientGuid", patient.getGuid()).session(session))
				.andExpect(status().isNotFound());
	}

	@Test
	void webShareFileIsUploadedAndListed() throws Exception {
		// The random name keeps the exists check tied to this upload, which is stored in the
		// webshare folder under the same name.
		String name = "share" + unique() + ".txt";
		MvcResult r = mvc.perform(multipart("/emdt/webShareFiles.form").file(new MockMultipartFile("file", name, "text/plain", "x".getBytes()))
				.session(session).with(csrf())).andReturn();
		assertEquals("file " + name + " uploaded successfully.", r.getFlashMap().get("successMsg"));
		assertTrue(new File("/tmp/emdt/webshare/" + name).exists());
		mvc.perform(get("/emdt/webShareFiles.form").session(session)).andExpect(forwardedUrl("/emdt/webShareFiles.jsp"))
				.andExpect(model().attributeExists("files"));
	}

	@Test
	void printPagesShowTheNoteAndMissingIdIsReported() throws Exception {
		// The print page's model holds the note's form, whose value map gives the saved stage T2.
		MvcResult r = mvc.perform(get("/emdt/printFormPdf.form").param("note_id", note.getGuid()).session(session))
				.andExpect(forwardedUrl("/emdt/printFormPdf.jsp")).andReturn();
		ConsultationNoteForm form = (ConsultationNoteForm) r.getModelAndView().getModel().get("consultationNoteForm");
		assertEquals("T2", form.getValue().get("stage"));
		// Without note_id the page still forwards to its view and puts the error text in a request
		// attribute.
		mvc.perform(get("/emdt/printForm.form").session(session)).andExpect(forwardedUrl("/emdt/printForm.jsp"))
				.andExpect(request().attribute("errorMsg", "Bad or missing parameter note_id, found null"));
	}

	@Test
	void pageIsFetchedWithTheSessionCookieAndComesBackAsPdf() throws Exception {
		// Port 0 lets the system pick a free port. The handler keeps the Cookie header it receives
		// in a one-element array, since the lambda cannot assign a local, and answers with a small
		// HTML page.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		String[] cookie = new String[1];
		server.createContext("/", x -> {
			cookie[0] = x.getRequestHeaders().getFirst("Cookie");
			byte[] page = "<html><body><p>Stage T2</p></body></html>".getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, page.length);
			x.getResponseBody().write(page);
			x.close();
		});
		server.start();
		// The PDF server address lives in properties reached through the session, so it is put
		// back in finally. Otherwise later tests would be sent to this stopped server.
		String saved = emdt(session).getProperties().getProperty("pdf.server.url");
		try {
			emdt(session).getProperties().setProperty("pdf.server.url", "http://localhost:" + server.getAddress().getPort() + "/");
			// The page path is added to the address set above. The cookie check proves the page
			// was fetched as this session, and the body must start with the %PDF bytes.
			MvcResult r = mvc.perform(get("/emdt/convertJspToPdf.form").param("jspUrl", "emdt/printFormPdf.form?note_id=" + note.getGuid())
					.param("filename", "note").session(session)).andReturn();
			assertEquals("JSESSIONID=" + session.getId(), cookie[0]);
			assertEquals("application/pdf", r.getResponse().getContentType());
			byte[] pdf = r.getResponse().getContentAsByteArray();
			// copyOf pads with zeros when the body is shorter than 4 bytes, so a short body fails
			// the comparison instead of throwing.
			assertArrayEquals("%PDF".getBytes(), java.util.Arrays.copyOf(pdf, 4));
		} finally {
			emdt(session).getProperties().setProperty("pdf.server.url", saved);
			server.stop(0);
		}
	}

	@Test
	void changeLogListsTheNoteValues() throws Exception {
		MvcResult r = mvc.perform(get("/emdt/viewChangelog.form").param("noteId", note.getGuid()).session(session))
				.andExpect(forwardedUrl("/emdt/changelog.jsp")).andReturn();
		// The model value is cast to a list of AuditLog without a check. At least one message must
		// record the stage field with value T2.
		List<AuditLog> log = (List<AuditLog>) r.getModelAndView().getModel().get("auditLog");
		assertTrue(log.stream().anyMatch(a -> a.getAuditactionMessage().contains("name=stage,value=T2")));
	}

	@Test
	void patientAuditLogByHospitalNumberAndUnknownNumber() throws Exception {
		// The "Form Saved" entry comes from the note saved before the tests ran. A hospital number
		// that matches no patient instead puts an error starting "No patient was found" in the
		// request.
		MvcResult r = mvc.perform(get("/emdt/patientAuditLog.form").param("hospitalNo", patient.getHospitalNumber()).session(session))
				.andExpect(forwardedUrl("patientAuditLog.jsp")).andReturn();
		AuditLogDTO dto = (AuditLogDTO) r.getModelAndView().getModel().get("auditLogDTO");
		assertTrue(dto.getAuditLogRecords().stream().anyMatch(a -> "Form Saved".equals(a.getAuditAction())));
		mvc.perform(get("/referrals/patientAuditLog.form").param("hospitalNo", "none" + unique()).session(session))
				.andExpect(request().attribute("errorMsg", org.hamcrest.Matchers.startsWith("No patient was found")));
	}

	@Test
	void userAuditLogCriteriaAndResults() throws Exception {
		mvc.perform(get("/admin/userAuditLog.form").session(session)).andExpect(forwardedUrl("userAuditLogCriteria.jsp"));
		// Today's date, in dd/MM/yyyy, is both the start and the end of the range. The note saved
		// today in setup gives at least one "Form Saved" record for all users.
		String today = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new Date());
		MvcResult r = mvc.perform(post("/admin/userAuditLog.form").param("selectedUser", "All users").param("fromDate", today)
				.param("toDate", today).param("eventType", "Form Saved").session(session).with(csrf()))
				.andExpect(forwardedUrl("userAuditLog.jsp")).andReturn();
		AuditLogDTO dto = (AuditLogDTO) r.getModelAndView().getModel().get("auditLogDTO");
		assertEquals("All users", dto.getUserName());
		assertFalse(dto.getAuditLogRecords().isEmpty());
	}

	@Test
	void careSpellChoiceIsAuditedAndLeadsToPatientView() throws Exception {
		// A new patient gets a second care spell, "Breast". The instance returned by saveOrUpdate
		// is used after saving, and it is put back in the session so the selection can find the
		// new spell's id.
		Patient p = storePatient("Ed", "Spell" + unique(), null, new Date());
		MockHttpSession s = session;
		openPatient(s, p);
		com.ralvovio.entities.CareSpell second = new com.ralvovio.entities.CareSpell(p, "Breast", new Date(), new Date(),
				java.util.UUID.randomUUID().toString(), false);
		p.getCareSpells().add(second);
		p = context.getBean(com.ralvovio.emdt.services.PatientService.class).saveOrUpdate(p);
		emdt(s).setPatient(p);
		// get(1) takes the added spell as the second entry in the patient's care spell list.
		// Choosing it redirects to the patient view and makes it the session's current care spell.
		Integer other = p.getCareSpells().get(1).getId();
		mvc.perform(get("/emdt/selectCarespell.form").param("carespellId", "" + other).session(s))
				.andExpect(redirectedUrl("/emdt/viewPatient.form"));
		assertEquals(other, emdt(s).getCurrentCareSpell().getId());
	}
}
