/*
 * The administrator's set-up jobs: roles, ACL groups, module access, form sequences, named lists,
 * hospitals, the login message and configuration properties, the messaging switches and a user's
 * messaging preferences with the notification dispatch they govern, the mail settings test, the
 * form and list inventory, the form import and export screens, list filters, the summary page and
 * the PAS import.
 */
package com.ralvovio.accounts;

import static com.ralvovio.accounts.AccountsTest.mailTo;
import static com.ralvovio.accounts.AccountsTest.newUser;
import static com.ralvovio.accounts.AccountsTest.unique;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ralvovio.WebAppTestSupport;
import com.ralvovio.emdt.services.HospitalsService;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.NamedList;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;
import com.ralvovio.entities.messaging.Messaging;
import com.ralvovio.entities.security.SystemOptionsKeyValue;
import com.ralvovio.referrals.constants.MessagingConstants.MessagingEnum;
import com.ralvovio.referrals.constants.MessagingConstants.MessagingTypeEnum;
import com.ralvovio.webapp.Messaging.MessagingFactory.EmailSettingsDTO;
import com.ralvovio.webapp.Messaging.MessagingFactory.MessagingDTO;
import com.ralvovio.webapp.Messaging.MessagingFactory.MessagingEngine;
import com.ralvovio.webapp.HibernateSession;
import com.ralvovio.webapp.JPAUtil;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.admin.struts.forms.DBListForm;
import com.ralvovio.webapp.admin.struts.forms.ModuleAccessForm;
import com.ralvovio.webapp.admin.struts.forms.RolesForm;
import com.ralvovio.webapp.services.NamedListService;

import jakarta.persistence.EntityManager;

import java.util.List;
import java.util.Properties;

import org.hibernate.SessionFactory;
import org.hibernate.stat.Statistics;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Each test logs in through loginAdmin, drives one admin screen through the shared mvc, and checks
 * the view it forwards or redirects to, its flash or request attributes, and where needed the
 * stored rows through a service or JPA. Names come from unique, and every lookup filters on that
 * name rather than taking a position, so rows left by other tests do not change the result.
 */
class AdminSettingsTest extends WebAppTestSupport {

	/**
	 * The same role name is posted twice. The first post must report creation and the second must
	 * be refused with errorMsg. The form is shown again before the second post, as a browser would
	 * do, so the duplicate check meets the state a real resubmission would meet.
	 */
	@Test
	void roleIsAddedOnceAndInventoried() throws Exception {
		MockHttpSession session = loginAdmin();
		mvc.perform(get("/admin/updateRoles.form").session(session)).andExpect(forwardedUrl("/admin/editRoles.jsp"));
		String role = unique("ROLE_T");
		mvc.perform(post("/admin/updateRoles.form").param("newRole.value", role).param("newRole.description", "Test role").session(session).with(csrf()))
				.andExpect(flash().attribute("successMsg", "Role with the name " + role + " created successfully."));
		mvc.perform(get("/admin/updateRoles.form").session(session));
		mvc.perform(post("/admin/updateRoles.form").param("newRole.value", role).session(session).with(csrf()))
				.andExpect(flash().attribute("errorMsg", "Role with the name " + role + " already exists."));
		// The inventory is read from a fresh admin session, and its rolesForm model must hold both
		// the new role and the admin user listed under ROLE_ADMIN.
		RolesForm form = (RolesForm) mvc.perform(get("/admin/rolesInventory.form").param("inventory", "true").session(loginAdmin()))
				.andExpect(forwardedUrl("/admin/rolesInventory.jsp")).andReturn().getModelAndView().getModel().get("rolesForm");
		assertTrue(form.getRoles().stream().anyMatch(r -> r.getValue().equals(role)));
		assertTrue(form.getUserListByRole().get("ROLE_ADMIN").stream().anyMatch(u -> u.getUsername().equals("admin")));
	}

	/**
	 * Posting selected=admin adds the admin user to the new group, so the saved group must have
	 * exactly one member. Posting the group's id as selected to groups.form deletes it, and the
	 * list shown afterwards must no longer hold the name.
	 */
	@Test
	void groupIsSavedWithMembersAndDeleted() throws Exception {
		MockHttpSession session = loginAdmin();
		mvc.perform(get("/admin/group.form").param("id", "new").session(session)).andExpect(forwardedUrl("/admin/editGroup.jsp"));
		String group = unique("grp");
		mvc.perform(post("/admin/group.form").param("group.name", group).param("selected", "admin").session(session).with(csrf()))
				.andExpect(status().is3xxRedirection()).andExpect(flash().attribute("errorMsg", (Object) null));
		MvcResult groups = mvc.perform(get("/admin/groups.form").session(session)).andExpect(forwardedUrl("/admin/editGroups.jsp")).andReturn();
		com.ralvovio.webapp.admin.struts.forms.GroupsForm form = (com.ralvovio.webapp.admin.struts.forms.GroupsForm) groups.getModelAndView().getModel().get("groupsForm");
		com.ralvovio.entities.security.AclGroup saved = form.getGroups().stream().filter(g -> g.getName().equals(group)).findFirst().get();
		assertEquals(1, saved.getMembers().size());
		mvc.perform(post("/admin/groups.form").param("selected", saved.getId().toString()).session(session).with(csrf()))
				.andExpect(status().is3xxRedirection());
		mvc.perform(get("/admin/groups.form").session(session)).andExpect(model().attribute("groupsForm",
				hasProperty("groups", org.hamcrest.Matchers.not(hasItem(hasProperty("name", is(group)))))));
	}

	@Test
	void moduleAccessIsSaved() throws Exception {
		MockHttpSession session = loginAdmin();
		mvc.perform(get("/admin/moduleAccessAction.form").session(session)).andExpect(forwardedUrl("/admin/moduleAccess.jsp"));
		// Each map entry is a comma-separated role list, and the emdt entry has a space after the
		// comma. Reading it back as exactly two names shows the list is split and trimmed when
		// saved.
		mvc.perform(post("/admin/moduleAccessAction.form").param("moduleRolesMap[emdt]", "ROLE_EMDT, ROLE_ADMIN").param("moduleRolesMap[calendar]", "ROLE_CALENDAR")
				.session(session).with(csrf())).andExpect(status().is3xxRedirection());
		ModuleAccessForm form = (ModuleAccessForm) mvc.perform(get("/admin/moduleAccessAction.form").session(session))
				.andExpect(forwardedUrl("/admin/moduleAccess.jsp")).andReturn().getModelAndView().getModel().get("moduleAccessForm");
		String[] emdt = form.getModuleRoles("emdt");
		// Sorting first makes the comparison independent of the order in which getModuleRoles
		// returns the names.
		java.util.Arrays.sort(emdt);
		assertEquals(List.of("ROLE_ADMIN", "ROLE_EMDT"), List.of(emdt));
		assertEquals(List.of("ROLE_CALENDAR"), List.of(form.getModuleRoles("calendar")));
	}

	@Test
	void formSequenceIsSavedOnceListedAndDeleted() throws Exception {
		MockHttpSession session = loginAdmin();
		mvc.perform(get("/admin/formSequenceEdit.form").session(session)).andExpect(forwardedUrl("/admin/formSequenceEdit.jsp"));
		// An empty name must not be saved. The form is forwarded again with a field error on name,
		// and nothing goes to flash.
		mvc.perform(post("/admin/formSequenceEdit.form").param("name", "").param("increment", "1").session(session).with(csrf()))
				.andExpect(forwardedUrl("/admin/formSequenceEdit.jsp")).andExpect(model().attributeHasFieldErrors("formSequence", "name"));
		String name = unique("SEQ");
		// The first save with a fresh name flashes formSequenceSaved and redirects.
		mvc.perform(post("/admin/formSequenceEdit.form").param("name", name).param("prefix", "P").param("increment", "1").session(session).with(csrf()))
				.andExpect(flash().attributeExists("formSequenceSaved"));
		mvc.perform(get("/admin/formSequenceEdit.form").session(session));
		mvc.perform(get("/admin/formSequenceEdit.form").session(session));
		// Posting the same name again brings the edit page back instead of a redirect, so a second
		// sequence with that name is not saved.
		mvc.perform(post("/admin/formSequenceEdit.form").param("name", name).param("increment", "1").session(session).with(csrf()))
				.andExpect(forwardedUrl("/admin/formSequenceEdit.jsp"));
		// The list page puts every sequence in the model. The id of the one saved above is taken
		// from it, because the deletion takes an id.
		List<com.ralvovio.entities.FormSequence> all = (List<com.ralvovio.entities.FormSequence>) mvc.perform(get("/admin/formSequenceList.form").session(session))
				.andExpect(forwardedUrl("/admin/formSequenceList.jsp")).andReturn().getModelAndView().getModel().get("formSequences");
		Integer id = all.stream().filter(s -> s.getName().equals(name)).findFirst().get().getId();
		// Deletion is a GET with deleteId. Its outcome is reported in the request attribute
		// deletionSuccess, which must mention the sequence name.
		mvc.perform(get("/admin/formSequenceList.form").param("deleteId", id.toString()).session(session))
				.andExpect(request().attribute("deletionSuccess", org.hamcrest.Matchers.containsString(name)));
	}

	@Test
	void formSequenceWithANonNumericIncrementIsShownAgain() throws Exception {
		// The text "one" cannot bind to the numeric increment, so the binding error shows up as a
		// field error on increment and the form is shown again.
		mvc.perform(post("/admin/formSequenceEdit.form").param("name", unique("SEQ")).param("increment", "one").session(loginAdmin()).with(csrf()))
				.andExpect(forwardedUrl("/admin/formSequenceEdit.jsp")).andExpect(model().attributeHasFieldErrors("formSequence", "increment"));
	}

	@Test
	void namedListIsCreatedFilledAndDeleted() throws Exception {
		MockHttpSession session = loginAdmin();
		String list = unique("lst");
		mvc.perform(get("/admin/editList.form").param("domain", "EMDT").param("name", list).session(session)).andExpect(forwardedUrl("/admin/editList.jsp"));
		// An empty listIndex together with a name and domain makes the save create the list. The
		// redirect carries domain and name back to the edit page.
		mvc.perform(post("/admin/editList.form").param("method", "save").param("listIndex", "").param("namedList.name", list).param("namedList.domain", "EMDT")
				.session(session).with(csrf())).andExpect(redirectedUrl("/admin/editList.form?domain=EMDT&name=" + list));
		mvc.perform(get("/admin/editList.form").param("domain", "EMDT").param("name", list).session(session));
		// The add method stores the pair k1 → First. It is read back through NamedListService
		// rather than from the page.
		mvc.perform(post("/admin/editList.form").param("domain", "EMDT").param("name", list).param("method", "add").param("newKey", "k1")
				.param("newValue", "First").session(session).with(csrf())).andExpect(status().is3xxRedirection());
		NamedListService lists = context.getBean("namedListService", NamedListService.class);
		NamedList stored = lists.load("EMDT", list);
		assertEquals("First", stored.getValue("k1"));
		mvc.perform(get("/admin/editList.form").param("domain", "EMDT").param("name", list).session(session));
		mvc.perform(get("/admin/editList.form").param("domain", "EMDT").param("name", list).session(session));
		// Adding k1 a second time forwards to the edit page instead of redirecting, so a duplicate
		// key is refused and the stored value stays First.
		mvc.perform(post("/admin/editList.form").param("domain", "EMDT").param("name", list).param("method", "add").param("newKey", "k1")
				.param("newValue", "Again").session(session).with(csrf())).andExpect(forwardedUrl("/admin/editList.jsp"));
		mvc.perform(get("/admin/listAdmin.form").session(session)).andExpect(forwardedUrl("/admin/listAdmin.jsp"));
		// listAdmin deletes the lists whose ids are posted as selected while delete=true.
		mvc.perform(post("/admin/listAdmin.form").param("delete", "true").param("selected", stored.getId().toString()).session(session).with(csrf()))
				.andExpect(status().is3xxRedirection());
		// Loading a list that no longer exists returns an object with a null id rather than null,
		// so getId can be called without a null check.
		assertNull(lists.load("EMDT", list).getId());
	}

	@Test
	void editingAListItemIsAudited() throws Exception {
		MockHttpSession session = loginAdmin();
		String list = unique("lst");
		mvc.perform(get("/admin/editList.form").param("domain", "EMDT").param("name", list).session(session));
		mvc.perform(post("/admin/editList.form").param("method", "save").param("listIndex", "").param("namedList.name", list).param("namedList.domain", "EMDT")
				.session(session).with(csrf()));
		mvc.perform(get("/admin/editList.form").param("domain", "EMDT").param("name", list).session(session));
		mvc.perform(post("/admin/editList.form").param("domain", "EMDT").param("name", list).param("method", "add").param("newKey", "k1")
				.param("newValue", "First").session(session).with(csrf()));
		NamedListService lists = context.getBean("namedListService", NamedListService.class);
		// The list holds a single pair, so the first pair is the k1 item just added. Its id
		// selects it for editing.
		String id = lists.load("EMDT", list).getPairs().get(0).getId().toString();
		// The GET with selectedPairId marks the pair as the one being edited. The save that
		// follows posts only the pair id, key and new value, with no list name or domain.
		mvc.perform(get("/admin/editList.form").param("domain", "EMDT").param("name", list).param("selectedPairId", id).session(session));
		mvc.perform(post("/admin/editList.form").param("method", "save").param("selectedPairId", id).param("selectedKey", "k1")
				.param("selectedValue", "Second").session(session).with(csrf()))
				.andExpect(redirectedUrl("/admin/editList.form?domain=EMDT&name=" + list));
		assertEquals("Second", lists.load("EMDT", list).getValue("k1"));
		// Because the list name is unique, exactly one audit row can carry this message, which
		// holds both the old and the new value.
		assertEquals(1L, com.ralvovio.webapp.JPAUtil.getEntityManager()
				.createQuery("select count(a) from AuditLog a where a.auditactionMessage = :m", Long.class)
				.setParameter("m", "List " + list + " modified. List Item Value changed from First to Second").getSingleResult());
	}

	@Test
	void hospitalIsCreatedAndItsCodeKnown() throws Exception {
		MockHttpSession session = loginAdmin();
		mvc.perform(get("/admin/listhospitals.form").session(session)).andExpect(forwardedUrl("/admin/viewHospitalsList.jsp"));
		// task=1 opens the creation page. task=2 in the post below creates the hospital, with
		// meeting locations given as one comma-separated string.
		mvc.perform(get("/admin/listhospitals.form").param("task", "1").session(session)).andExpect(forwardedUrl("/admin/createNewHospital.jsp"));
		String code = unique("H");
		// The result comes back as a request attribute on a forward, not a flash, so it is checked
		// with request() rather than flash().
		mvc.perform(post("/admin/listhospitals.form").param("task", "2").param("hospitalName", "Hospital " + code).param("hospitalCode", code)
				.param("hospitalDescription", "Test").param("meetingLocations", "Room 1,Room 2").session(session).with(csrf()))
				.andExpect(forwardedUrl("/admin/viewHospitalsList.jsp")).andExpect(request().attribute("successMsg", "Hospital Hospital " + code + " created."));
		// validateHospitals answers with JSON whose isHospitalCodeExists is "Yes" for a code that
		// is stored and "No" for a fresh unique code.
		mvc.perform(get("/admin/validateHospitals.form").param("hospitalCode", code).session(session)).andExpect(jsonPath("$.isHospitalCodeExists").value("Yes"));
		mvc.perform(get("/admin/validateHospitals.form").param("hospitalCode", unique("N")).session(session)).andExpect(jsonPath("$.isHospitalCodeExists").value("No"));
	}

	@Test
	void databaseListShowsHospitalsAndEditsARow() throws Exception {
		MockHttpSession session = loginAdmin();
		String code = unique("D");
		mvc.perform(post("/admin/listhospitals.form").param("task", "2").param("hospitalName", "Db " + code).param("hospitalCode", code)
				.param("hospitalDescription", "Before").param("meetingLocations", "Room 1").session(session).with(csrf()));
		// The DATABASE domain list named Hospitals shows hospital rows as pairs whose second
		// element is the hospital name.
		mvc.perform(get("/admin/editDBList.form").param("domain", "DATABASE").param("name", "Hospitals").session(session))
				.andExpect(forwardedUrl("/admin/editDBList.jsp"))
				.andExpect(model().attribute("dbListform", hasProperty("namedList", hasProperty("pairs", hasItem(hasProperty("second", is("Db " + code)))))));
		// Filtering hospital_name by the unique code must leave exactly one pair, the row whose
		// name "Db " + code contains that code. contains matches the whole list, not just one
		// item.
		mvc.perform(post("/admin/editDBListItem.form").param("method", "filter").param("columnName", "hospital_name").param("srchValue", code)
				.param("domain", "DATABASE").param("name", "Hospitals").session(session).with(csrf()))
				.andExpect(flash().attribute("dbListform", hasProperty("namedList", hasProperty("pairs", contains(hasProperty("second", is("Db " + code)))))));
		// The same form is also kept in the session under dbListform, which is where the
		// loadRecord and save steps below read it.
		DBListForm form = (DBListForm) session.getAttribute("dbListform");
		String key = form.getNamedList().getPairs().stream().filter(p -> ("Db " + code).equals(p.getSecond())).findFirst().get().getFirst();
		// loadRecord in edit mode fills the session form's columnNames and columnValues for this
		// key, with the two lists index-aligned.
		mvc.perform(post("/admin/editDBListItem.form").param("method", "loadRecord").param("mode", "edit").param("key", key)
				.param("domain", "DATABASE").param("name", "Hospitals").session(session).with(csrf())).andExpect(status().is3xxRedirection());
		form = (DBListForm) session.getAttribute("dbListform");
		MockHttpServletRequestBuilder save = post("/admin/editDBListItem.form").param("method", "save").param("mode", "edit")
				.param("domain", "DATABASE").param("name", "Hospitals").session(session).with(csrf());
		// Every column of the loaded row is sent back, and only hospital_description changes to
		// After, so the save does not blank the other columns.
		for (int i = 0; i < form.getColumnNames().size(); i++) {
			String column = form.getColumnNames().get(i), value = form.getColumnValues().get(i);
			save.param(column, column.equals("hospital_description") ? "After" : value == null ? "f" : value);
		}
		// merge adds the parameters of save that this builder lacks and keeps its own, so the
		// request equals save except that hospital_iscentralhub is 1. The cast is needed because
		// merge returns Object.
		mvc.perform((MockHttpServletRequestBuilder) post("/admin/editDBListItem.form").param("hospital_iscentralhub", "1").merge(save)).andExpect(redirectedUrl("/admin/editDBListRow.jsp"));
		// Making this row a central hub is refused. Going by the message, another hub already
		// exists. The error is put in the session, and the redirect returns to the row page.
		assertEquals("Can not create Mutiple Central Hub Hospitals", session.getAttribute("errorMsg"));
		// The unchanged save is then accepted, and the service must show the new description for
		// the hospital id held in key.
		mvc.perform(save).andExpect(flash().attribute("successMsg", "ListItem updated successfully"));
		assertEquals("After", context.getBean(HospitalsService.class).getHospitalById(Integer.valueOf(key)).getHospitalDesc());
	}

	@Test
	void databaseListAddsARowWithAGeneratedKey() throws Exception {
		MockHttpSession session = loginAdmin();
		String code = unique("A");
		mvc.perform(get("/admin/editDBList.form").param("domain", "DATABASE").param("name", "Hospitals").session(session));
		// loadRecord in add mode loads no row. It puts the table's column names in the session
		// form for an empty record.
		mvc.perform(post("/admin/editDBListItem.form").param("method", "loadRecord").param("mode", "add")
				.param("domain", "DATABASE").param("name", "Hospitals").session(session).with(csrf())).andExpect(redirectedUrl("/admin/editDBListRow.jsp"));
		DBListForm form = (DBListForm) session.getAttribute("dbListform");
		// These are the values for the columns the test cares about. Every other column is posted
		// as an empty string through getOrDefault.
		java.util.Map<String, String> values = java.util.Map.of("hospital_code", code, "hospital_name", "Added " + code, "hospital_iscentralhub", "0",
				"hospital_isvirtualhospital", "0", "creation_date", "2020-01-01", "modified_date", "2020-01-01");
		MockHttpServletRequestBuilder save = post("/admin/editDBListItem.form").param("method", "save").param("mode", "add")
				.param("domain", "DATABASE").param("name", "Hospitals").session(session).with(csrf());
		// the page sends every column but the generated key
		form.getColumnNames().stream().filter(c -> !c.equals("hospital_id")).forEach(c -> save.param(c, values.getOrDefault(c, "")));
		mvc.perform(save).andExpect(flash().attribute("successMsg", "ListItem added successfully"));
		// The hospital is read back by its hospital_code value, which loadHospitalByOrgCode looks
		// up.
		assertEquals("Added " + code, context.getBean(HospitalsService.class).loadHospitalByOrgCode(code).getHospitalName());
	}

	@Test
	void databaseListGivesItsConnectionBackAfterEachRequest() throws Exception {
		MockHttpSession session = loginAdmin();
		MockHttpServletRequestBuilder view = get("/admin/editDBList.form").param("domain", "DATABASE").param("name", "Hospitals").session(session);
		// more views than the connection pool holds (Hibernate's own, 20); after each one the thread's
		// session is closed as WebAppFilter does (the filter itself redirects while no licence is installed)
		for (int i = 0; i < 25; i++) {
			mvc.perform(view);
			HibernateSession.closeSession();
		}
		// The last view must still have no error attribute and still list the Local Hospital row,
		// which no test here creates. It therefore shows rows read from the database after more
		// requests than the pool holds.
		mvc.perform(view).andExpect(request().attribute("error", (Object) null))
				.andExpect(model().attribute("dbListform", hasProperty("namedList", hasProperty("pairs", hasItem(hasProperty("second", is("Local Hospital")))))));
	}

	@Test
	void loginMessageAndConfigurationPropertiesAreSaved() throws Exception {
		// The Properties reference is kept so that the finally block can put it back, and later
		// tests see the object that was in place before this test.
		Properties settings = WebApp.properties;
		try {
			MockHttpSession session = loginAdmin();
			// isLoginMessage=yes switches the configuration screen to the login message page,
			// whose model entry is keyed emdt_login_Screen_Message.
			mvc.perform(get("/admin/configuration.form").param("isLoginMessage", "yes").session(session))
					.andExpect(forwardedUrl("/admin/loginMessage.jsp"))
					.andExpect(model().attribute("emdtProperties", hasProperty("key", is("emdt_login_Screen_Message"))));
			mvc.perform(get("/admin/configuration.form").session(session)).andExpect(forwardedUrl("/admin/configuration.jsp"));
			String key = unique("test.key.");
			// A new key saved through the screen must be readable straight away from
			// WebApp.properties.
			mvc.perform(post("/admin/configuration.form").param("key", key).param("value", "v1").session(session).with(csrf()))
					.andExpect(flash().attribute("successMsg", "configuration Saved Successfully"));
			assertEquals("v1", WebApp.properties.getProperty(key));
			mvc.perform(get("/admin/configuration.form").session(session));
			mvc.perform(get("/admin/configuration.form").session(session));
			// Saving an existing key, even with a different value, is refused with errorMsg.
			mvc.perform(post("/admin/configuration.form").param("key", key).param("value", "v2").session(session).with(csrf()))
					.andExpect(flash().attribute("errorMsg", "This configuration already exists."));
		} finally {
			WebApp.properties = settings;
		}
	}

	@Test
	void messagingSwitchesAndPreferencesDecideTheNotification() throws Exception {
		MockHttpSession session = loginAdmin();
		// The system options come as a request attribute. The EMAIL switch must be on for any
		// e-mail preference to take effect.
		List<SystemOptionsKeyValue> options = (List<SystemOptionsKeyValue>) mvc.perform(get("/admin/systemSettings.form").session(session))
				.andExpect(forwardedUrl("/admin/systemSettings.jsp")).andReturn().getRequest().getAttribute("systemOptionKeyValueList");
		assertTrue(options.stream().anyMatch(o -> o.getSystemkey().equals("EMAIL") && o.isEnabled()));

		User user = newUser(unique("msg"), "Msg12345");
		// A new user has no preferences yet. The page lists the messaging ways, and the TEST
		// entry's id is what the preference post sends.
		List<Messaging> ways = (List<Messaging>) mvc.perform(get("/admin/messaging.form").param("selectedUser", user.getId().toString()).session(session))
				.andExpect(forwardedUrl("/admin/messaging.jsp")).andReturn().getRequest().getAttribute("activeMessagingWays");
		String test = ways.stream().filter(m -> m.getMessagingKey().equals("TEST")).findFirst().get().getMessagingId().toString();
		// Before any preference is saved, e-mail for the TEST event is off for this user.
		assertFalse(MessagingEngine.isMessagingEnabled(user, MessagingTypeEnum.EMAIL, MessagingEnum.TEST));
		mvc.perform(post("/admin/messaging.form").param("selectedUser", user.getId().toString()).param("selectedEmailNotifications", test)
				.session(session).with(csrf())).andExpect(flash().attribute("saveSuccessMessage", "Preferences are saved."));
		assertTrue(MessagingEngine.isMessagingEnabled(user, MessagingTypeEnum.EMAIL, MessagingEnum.TEST));
		assertFalse(MessagingEngine.isMessagingEnabled(user, MessagingTypeEnum.INBOX, MessagingEnum.TEST));

		// The DTO names the event, the channel and the recipient, and carries an empty patient and
		// care spell. The engine sends only when the preference just saved allows it.
		MessagingDTO dto = new MessagingDTO();
		dto.setlMessaging(MessagingEnum.TEST);
		dto.setlMessagingType(MessagingTypeEnum.EMAIL);
		dto.setlToUser(user);
		dto.setlPatient(new Patient());
		dto.setlCurrentCareSpell(new CareSpell());
		EmailSettingsDTO mail = new EmailSettingsDTO();
		mail.setSmtpHost("localhost");
		mail.setFromAddress("emdt@localhost");
		mail.setToAddress(user.getEmail());
		mail.setMessage("Dispatch check");
		dto.setlEmailSettingsDTO(mail);
		MessagingEngine.messaging(dto);
		// mailTo fetches what arrived at the user's address, and its text must hold the message
		// set in the settings.
		assertTrue(mailTo(user.getEmail(), "Dispatch check").contains("Dispatch check"));
	}

	@Test
	void systemSettingsScreenClosesTheEntityManagersItOpens() throws Exception {
		MockHttpSession session = loginAdmin();
		Statistics statistics;
		// The entity manager is opened only to reach Hibernate's Statistics. It is closed before
		// the counters are read, so it does not count toward the request.
		try (EntityManager entityManager = JPAUtil.getEntityManager()) {
			statistics = entityManager.getEntityManagerFactory().unwrap(SessionFactory.class).getStatistics();
		}
		// Statistics are off unless switched on, so the counters would not move without this. The
		// finally block switches them off again.
		statistics.setStatisticsEnabled(true);
		try {
			long opened = statistics.getSessionOpenCount();
			long closed = statistics.getSessionCloseCount();
			mvc.perform(get("/admin/systemSettings.form").session(session)).andExpect(forwardedUrl("/admin/systemSettings.jsp"));
			assertTrue(statistics.getSessionOpenCount() > opened);
			// The request must open at least one session and close as many as it opened. For
			// example, 3 opened and 3 closed passes, and 3 opened and 2 closed fails.
			assertEquals(statistics.getSessionOpenCount() - opened, statistics.getSessionCloseCount() - closed);
		} finally {
			statistics.setStatisticsEnabled(false);
		}
	}

	@Test
	void anEventSwitchedOffIsNotNotified() throws Exception {
		MockHttpSession session = loginAdmin();
		// The options are read before any change, so the finally block can restore exactly the set
		// that was on.
		List<SystemOptionsKeyValue> options = (List<SystemOptionsKeyValue>) mvc.perform(get("/admin/systemSettings.form").session(session))
				.andReturn().getRequest().getAttribute("systemOptionKeyValueList");
		User user = newUser(unique("msg"), "Msg12345");
		List<Messaging> ways = (List<Messaging>) mvc.perform(get("/admin/messaging.form").param("selectedUser", user.getId().toString()).session(session))
				.andReturn().getRequest().getAttribute("activeMessagingWays");
		String test = ways.stream().filter(m -> m.getMessagingKey().equals("TEST")).findFirst().get().getMessagingId().toString();
		mvc.perform(post("/admin/messaging.form").param("selectedUser", user.getId().toString()).param("selectedEmailNotifications", test)
				.session(session).with(csrf()));
		// The post replaces the whole set of enabled options, so an option left out of the list is
		// switched off. onButTest therefore turns off only TEST.
		String[] on = options.stream().filter(SystemOptionsKeyValue::isEnabled).map(o -> o.getId().toString()).toArray(String[]::new);
		String[] onButTest = options.stream().filter(o -> o.isEnabled() && !o.getSystemkey().equals("TEST")).map(o -> o.getId().toString())
				.toArray(String[]::new);
		try {
			mvc.perform(post("/admin/systemSettings.form").param("selectedSystemOptions", onButTest).session(session).with(csrf()));
			// With the TEST event switched off for the whole system, the user's e-mail preference
			// set above no longer enables the notification.
			assertFalse(MessagingEngine.isMessagingEnabled(user, MessagingTypeEnum.EMAIL, MessagingEnum.TEST));
		} finally {
			// Posting the original set turns TEST back on, so other tests that rely on it are not
			// affected.
			mvc.perform(post("/admin/systemSettings.form").param("selectedSystemOptions", on).session(session).with(csrf()));
		}
	}

	@Test
	void mailSettingsAreShownAndATestMailSent() throws Exception {
		MockHttpSession session = loginAdmin();
		// The settings page must show localhost as the SMTP host, which is where the test mail
		// below is sent.
		mvc.perform(get("/admin/emailSettings.form").session(session)).andExpect(forwardedUrl("/admin/emailSettings.jsp"))
				.andExpect(model().attribute("emailSettingsForm", hasProperty("smtpHost", is("localhost"))));
		String to = unique("test") + "@localhost";
		// Posting the form sends a test mail with these fields and flashes sentMailMessage.
		mvc.perform(post("/admin/emailSettings.form").param("smtpHost", "localhost").param("fromAddress", "emdt@localhost")
				.param("toAddress", to).param("subject", "Settings").param("message", "Hello").session(session).with(csrf()))
				.andExpect(flash().attribute("sentMailMessage", "Test mail sent successfully"));
		assertTrue(mailTo(to, "Hello").contains("Hello"));
	}

	@Test
	void inventoryIsChosenThenShown() throws Exception {
		MockHttpSession session = loginAdmin();
		mvc.perform(get("/admin/inventorySelection.form").session(session)).andExpect(forwardedUrl("/admin/inventorySelect.jsp"));
		// The post only chooses a report and flashes its view name. The report itself is built on
		// the GET that follows.
		MvcResult chosen = mvc.perform(post("/admin/inventorySelection.form").param("method", "emptyList").session(session).with(csrf()))
				.andExpect(flash().attribute("view", "/admin/emptyListInventory")).andReturn();
		// MockMvc does not carry flash attributes from one perform to the next, so the flash map
		// is passed by hand. The view name plus .jsp becomes the forward, with tableModel in the
		// model.
		mvc.perform(get("/admin/inventorySelection.form").session(session).flashAttrs(chosen.getFlashMap()))
				.andExpect(forwardedUrl("/admin/emptyListInventory.jsp")).andExpect(model().attributeExists("tableModel"));
	}

	@Test
	void formImportWithoutAFileAsksForOne() throws Exception {
		// A multipart post with no file part redirects back to the import page with an errorMsg.
		mvc.perform(multipart("/admin/formDefinitionImport.form").session(loginAdmin()).with(csrf()))
				.andExpect(redirectedUrl("/admin/formDefinitionImport.form")).andExpect(flash().attribute("errorMsg", "You must select a file."));
	}

	@Test
	void formImportAndExportScreens() throws Exception {
		MockHttpSession session = loginAdmin();
		mvc.perform(get("/admin/formDefinitionImport.form").session(session)).andExpect(forwardedUrl("/admin/formDefinitionImport.jsp"));
		// The file part is named data. Content that does not parse as XML is reported as invalid.
		mvc.perform(multipart("/admin/formDefinitionImport.form").file("data", "not xml".getBytes()).session(session).with(csrf()))
				.andExpect(redirectedUrl("/admin/formDefinitionImport.form")).andExpect(flash().attribute("errorMsg", "The XML file is invalid."));
		// Opening the export with no forms selected stays on the export page and sets
		// exportProblem to noFormsSelected.
		mvc.perform(get("/admin/exportFormDefinitions.form").session(session))
				.andExpect(forwardedUrl("/admin/formDefinitionExport.jsp")).andExpect(request().attribute("exportProblem", "noFormsSelected"));
	}

	@Test
	void listFiltersAreToggledAndSummaryShown() throws Exception {
		MockHttpSession session = loginAdmin();
		// ignoreFilters=true is stored in the session as the string "true". A later call without
		// the parameter removes it again.
		mvc.perform(get("/admin/toggleFilters.form").param("ignoreFilters", "true").session(session)).andExpect(forwardedUrl("admin/toggleFilters.jsp"));
		assertEquals("true", session.getAttribute("ignoreFilters"));
		mvc.perform(get("/admin/toggleFilters.form").session(session));
		assertNull(session.getAttribute("ignoreFilters"));
		mvc.perform(get("/summary/index.form").session(session)).andExpect(forwardedUrl("/summary/index.jsp"));
	}

	@Test
	void pasImportRunsForAdministrators() throws Exception {
		// An administrator reaches the PAS import page. A user made by newUser is redirected to
		// accessDenied.jsp instead.
		mvc.perform(post("/admin/pasPatientImport.form").session(loginAdmin()).with(csrf())).andExpect(forwardedUrl("pasImport.jsp"));
		MockHttpSession plain = login(newUser(unique("pas"), "Pas12345").getUsername(), "Pas12345");
		mvc.perform(get("/admin/pasPatientImport.form").session(plain)).andExpect(redirectedUrl("/accessDenied.jsp"));
	}
}
