/*
 * A notification rule saved through the notification screen sends its mail when a note of
 * its form is saved with a matching value.
 */
package com.ralvovio.patients;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.ralvovio.entities.autoforms.FormDefinition;

import jakarta.mail.internet.MimeMessage;

import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;

class FormNotificationTest extends PatientsTestSupport {

	@Test
	void matchingNoteSendsTheRulesMail() throws Exception {
		MockHttpSession session = loginAdmin();
		// Every name built below carries this suffix, so the form, the rule's subject and the
		// patient's surname belong to this run alone, and the mail check can match on "S" plus the
		// suffix.
		String u = unique();
		FormDefinition def = designForm(session, "G" + u, "F" + u, "weight");
		String to = "n" + u + "@example.org";
		mvc.perform(get("/emdt/editNotification.form").param("id", "new").session(session));
		// Each post sends the same full set of fields and only the method changes. The match
		// (field weight, op 0, value 90) is added first, then the mail method to the address, and
		// save comes last so the stored rule holds both.
		for (String method : new String[] { "addMatch", "addMethod", "save" }) {
			mvc.perform(post("/emdt/editNotification.form").param("method", method)
					.param("notification.description", "N" + u).param("notification.formName", def.getUniqueString())
					.param("notification.message.subject", "S" + u).param("notification.message.body", "B")
					.param("newMatch.fieldName", "weight").param("newMatch.op", "0").param("newMatch.value", "90")
					.param("newMethod.type", "0").param("newMethod.address", to).session(session).with(csrf()));
		}
		openPatient(session, storePatient("Di", "Notif" + u, null, new Date()));
		saveNote(session, def, "weight", "90");

		// The mail can arrive after the request has returned, so the subject is polled every 100
		// ms for up to 5 seconds. If it never arrives, the assert after the loop fails the test.
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end && Arrays.stream(smtp.getReceivedMessages()).noneMatch(m -> subject(m).equals("S" + u))) {
			Thread.sleep(100);
		}
		assertTrue(Arrays.stream(smtp.getReceivedMessages()).anyMatch(m -> subject(m).equals("S" + u)));
	}

	/**
	 * The stream lambdas cannot throw a checked exception, so a failed read gives "" and a null
	 * subject gives "null". Neither equals the expected subject.
	 */
	private static String subject(MimeMessage m) {
		try {
			return String.valueOf(m.getSubject());
		} catch (Exception e) {
			return "";
		}
	}
}
