/*
 * The caller APIs the screens stand on: named lists through ListManager, ACL checks
 * through AclManager, the service and DAO beans, form attachment storage through
 * FileUploadDispatcher and note edit locks in AccessLog that expire.
 */
package com.ralvovio.entities;

import static com.ralvovio.entities.EntityDaoTest.admin;
import static com.ralvovio.entities.EntityDaoTest.savedPatient;
import static com.ralvovio.entities.EntityDaoTest.unique;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvovio.WebAppTestSupport;
import com.ralvovio.autoforms.FileUploadDispatcher;
import com.ralvovio.emdt.AccessLog;
import com.ralvovio.emdt.AccessLogTimerTask;
import com.ralvovio.emdt.LockData;
import com.ralvovio.emdt.SetupTestData;
import com.ralvovio.emdt.dao.ConsultationNoteDAO;
import com.ralvovio.emdt.struts.forms.ConsultationNoteForm;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormField;
import com.ralvovio.entities.autoforms.FormView;
import com.ralvovio.entities.security.Acl;
import com.ralvovio.entities.security.AclEntry;
import com.ralvovio.entities.security.AclGroup;
import com.ralvovio.entities.security.AclRole;
import com.ralvovio.webapp.AclManager;
import com.ralvovio.webapp.JPAUtil;
import com.ralvovio.webapp.ListManager;
import com.ralvovio.webapp.ListSession;
import com.ralvovio.webapp.dao.RequestLoginAccountInfoDAO;
import com.ralvovio.webapp.services.AccountService;
import com.ralvovio.webapp.services.AclGroupService;
import com.ralvovio.webapp.services.NamedListService;
import com.ralvovio.webservices.service.ServiceAction;

import jakarta.persistence.EntityManager;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Exercises list caching, ACL checks, bean wiring, attachment storage and edit locks directly
 * against the beans and static managers, without going through HTTP requests.
 */
class CallerApiTest extends WebAppTestSupport {

	@Test
	void namedListIsServedFromTheCacheAndRefreshedAfterAChange() {
		NamedListService service = (NamedListService) context.getBean("namedListService");
		// Unique names keep the list, groups, roles and resources of one run apart from those
		// already stored.
		String name = unique("colours");
		NamedList list = new NamedList("EMDT", name);
		list.putValue("r", "Red");
		service.saveOrUpdate(list);

		ListSession.getListManager();
		// The first lookup loads the list into the cache that the following lookups read from.
		assertEquals("Red", ListManager.getList("EMDT", name).getValue("r"));
		NamedList stored = service.load("EMDT", name);
		stored.putValue("r", "Crimson");
		service.saveOrUpdate(stored);
		// Changing the stored list does not change what ListManager returns, because the cached
		// copy is still served.
		assertEquals("Red", ListManager.getList("EMDT", name).getValue("r"));
		// Clearing just this list's cache entry makes the next lookup reload it from storage.
		ListSession.getListManager().clearListCacheEntry("EMDT", name);
		assertEquals("Crimson", ListManager.getList("EMDT", name).getValue("r"));
		// The lookup by form definition returns a map keyed by list name.
		assertEquals("Crimson", ListSession.getListManager().getListsByFormDefinition("EMDT", List.of(name), true).get(name).getValue("r"));
		assertNotNull(ListManager.getList("SYSTEM", "All users").getValue("admin"));
		// An unknown list name yields an empty list rather than null.
		assertEquals(0, ListManager.getList("EMDT", unique("missing")).getSize());
	}

	@Test
	void aclGrantsByGroupAndRoleAndFallsBackToTheDefault() {
		String owner = unique("owner");
		// The owner exists only as a username on an unsaved User object.
		User ownerUser = new User();
		ownerUser.setUsername(owner);
		AclGroup group = new AclGroup(unique("group"));
		group.getMembers().add("admin");
		((AclGroupService) context.getBean("aclGroupService")).save(group);
		AclRole role = new AclRole(unique("ROLE_"));
		EntityManager em = JPAUtil.getEntityManager();
		// The role is persisted in its own transaction, and the entity manager is then cleared so
		// later reads load it from the database.
		em.getTransaction().begin();
		em.persist(role);
		em.getTransaction().commit();
		em.clear();
		String resource = unique("module:");
		Acl acl = new Acl(resource, owner);
		// The group entry grants level 2 and the role entry grants level 4.
		acl.addEntry(ownerUser, new AclEntry(group, 2));
		acl.addEntry(ownerUser, new AclEntry(role, 4));
		new AclManager().save(acl);

		AclManager manager = new AclManager();
		// The last argument is the answer given when the user matches no entry. The admin matches
		// the group, so level 2 holds, and level 4 is refused even with a default of true.
		assertTrue(manager.hasPermission(resource, admin(), 2, false));
		assertFalse(manager.hasPermission(resource, admin(), 4, true));
		User stranger = new User();
		stranger.setUsername(unique("stranger"));
		// A user in neither the group nor the role gets whichever default is passed.
		assertTrue(manager.hasPermission(resource, stranger, 2, true));
		assertFalse(manager.hasPermission(resource, stranger, 2, false));
		// The owner passes a level 1 check although no entry names them.
		assertTrue(manager.hasPermission(resource, ownerUser, 1, false));
		List<AclRole> roles = manager.findAcl(resource).getRoles();
		assertEquals(role.getName(), roles.get(0).getName());
		// A resource with no access list returns the default.
		assertTrue(manager.hasPermission(unique("none"), stranger, 1, true));
	}

	/** A user in two groups of a resource's access list gets what either group grants. */
	@Test
	void aclGrantsWhatAnyOfTheUsersGroupsGrants() {
		String owner = unique("owner");
		User ownerUser = new User();
		ownerUser.setUsername(owner);
		String resource = unique("module:");
		Acl acl = new Acl(resource, owner);
		// Each pass saves a separate group containing the admin, one granting level 2 and the
		// other level 4.
		for (int level : new int[] { 2, 4 }) {
			AclGroup group = new AclGroup(unique("group"));
			group.getMembers().add("admin");
			((AclGroupService) context.getBean("aclGroupService")).save(group);
			acl.addEntry(ownerUser, new AclEntry(group, level));
		}
		new AclManager().save(acl);

		AclManager manager = new AclManager();
		assertTrue(manager.hasPermission(resource, admin(), 2, false));
		assertTrue(manager.hasPermission(resource, admin(), 4, false));
	}

	@Test
	void serviceAndDaoBeansServeAccountRequests() {
		// Service beans are looked up by adding "Service" to each short name. The DAO names below
		// are used as they stand.
		for (String bean : new String[] { "user", "roles", "aclGroup", "account", "password", "properties", "licence",
				"namedList", "afObject", "formAndListInventory", "supportingStaff", "systemSettings", "calendar",
				"inboxMessages" }) {
			assertTrue(context.containsBean(bean + "Service"), bean + "Service");
		}
		for (String bean : new String[] { "userDao", "namedListDao", "propertiesDao", "resetPasswordInfodao" }) {
			assertTrue(context.containsBean(bean), bean);
		}
		RequestLoginAccountInfoDAO requests = context.getBean(RequestLoginAccountInfoDAO.class);
		RequestLoginAccountInfo request = new RequestLoginAccountInfo();
		request.setEmail("someone@localhost");
		request.setCreatedDate(new Date());
		// The token is read from the request object after it has been saved, and is then used to
		// find the same record through the account service.
		Integer id = requests.saveRequestLoginAccountInfo(request);
		AccountService accounts = (AccountService) context.getBean("accountService");
		RequestLoginAccountInfo found = accounts.getRequestLoginAccountInfoByToken(request.getToken());
		found.setIsUrlUsed(true);
		accounts.update(found);
		// An update made through the service is visible through the DAO.
		assertTrue(requests.load(id).getIsUrlUsed());
		// An unknown token gives null.
		assertNull(accounts.getRequestLoginAccountInfoByToken("no such token"));
	}

	@Test
	void calculationFieldIsListedWithItsFieldType() throws Exception {
		String form = unique("calcForm"), field = unique("bmi");
		SetupTestData.createForm(unique("calcGroup"), form, field);
		EntityManager em = JPAUtil.getEntityManager();
		em.getTransaction().begin();
		// A bulk JPQL update sets the field's input type and field type. The entity manager is
		// cleared afterwards so no managed copy with the old values is reused.
		em.createQuery("update FormField f set f.inputType = :button, f.fieldType = :calculation where f.name = :name")
				.setParameter("button", FormField.BUTTON).setParameter("calculation", FormField.CALCULATION).setParameter("name", field).executeUpdate();
		em.getTransaction().commit();
		em.clear();
		// listFields reports the field type by its name.
		assertEquals("CALCULATION", context.getBean(ServiceAction.class).listFields(form, "admin").get(0).getFieldType());
	}

	/** A letters note saved on the patient's first care spell. */
	private static ConsultationNote letterNote(Patient patient) {
		// Saves an empty note on the patient's first care spell. The save gives the note the id
		// used later when its files are listed.
		ConsultationNote note = new ConsultationNote();
		note.setFormName("/EMDT/Group/Letters");
		note.setCareSpellId(patient.getCareSpells().get(0).getId());
		context.getBean(ConsultationNoteDAO.class).saveOrUpdate(note);
		return note;
	}

	/** The dispatcher of the note's form, with the admin as the uploader. */
	private static FileUploadDispatcher dispatcher(Patient patient, ConsultationNote note) {
		// The dispatcher takes the note from the form view, and takes the uploader, patient and
		// note from the document metadata.
		ConsultationNoteForm form = new ConsultationNoteForm();
		form.setView(new FormView(null, note, null));
		form.getPatientDocumentMetaData().setSelectedUser(admin().getId());
		form.getPatientDocumentMetaData().setPatientGuid(patient.getGuid());
		form.getPatientDocumentMetaData().setNoteGuid(note.getGuid());
		return new FileUploadDispatcher(form);
	}

	@Test
	void attachmentIsStoredInThePatientFolderAndListedWithItsNote() throws Exception {
		Patient patient = savedPatient();
		ConsultationNote note = letterNote(patient);
		ConsultationNoteDAO notes = context.getBean(ConsultationNoteDAO.class);

		FileUploadDispatcher dispatcher = dispatcher(patient, note);
		// Arguments are the stream, patient, note, field name, client file name and size, where 6
		// is the byte length of "letter". The updated note that is returned must be saved again.
		note = dispatcher.upload(new ByteArrayInputStream("letter".getBytes()), patient, note, "letter", "C:\\docs\\letter.pdf", 6);
		notes.saveOrUpdate(note);

		String stored = note.getValue("letter").getCode();
		// The stored code is the patient GUID, a slash, and a name beginning with the field name
		// and ending in the original extension. The Windows folder part of the client name is not
		// kept.
		assertTrue(stored.startsWith(patient.getGuid() + "/letter_") && stored.endsWith(".pdf"), stored);
		// viewFile takes the GUID and the part of the stored code after the first slash.
		assertEquals("letter", new String(dispatcher.viewFile(patient.getGuid(), stored.substring(stored.indexOf('/') + 1))));
		List<PatientDocumentMetaData> files = new FileUploadDispatcher().getFileNamesList(note.getId(), "letter", patient.getGuid());
		assertEquals("admin", files.get(0).getUploadedBy().getUsername());
		// A name that climbs out of the patient folder with ".." returns null.
		assertNull(dispatcher.viewFile(patient.getGuid(), "../" + patient.getGuid() + "/x"));
	}

	@Test
	void sameFileAttachedTwiceKeepsBothFiles() throws Exception {
		Patient patient = savedPatient();
		ConsultationNote note = letterNote(patient);
		ConsultationNoteDAO notes = context.getBean(ConsultationNoteDAO.class);
		FileUploadDispatcher dispatcher = dispatcher(patient, note);
		// The sizes 5 and 6 match the byte lengths of "first" and "second".
		note = dispatcher.upload(new ByteArrayInputStream("first".getBytes()), patient, note, "letter", "letter.pdf", 5);
		notes.saveOrUpdate(note);
		note = dispatcher.upload(new ByteArrayInputStream("second".getBytes()), patient, note, "letter", "letter.pdf", 6);
		notes.saveOrUpdate(note);

		// The field's code holds both stored names joined by SEARCH_DELIMITER, in upload order,
		// and each name still reads back its own content.
		String[] stored = note.getValue("letter").getCode().split(FileUploadDispatcher.SEARCH_DELIMITER);
		assertEquals(2, stored.length);
		assertEquals("first", new String(dispatcher.viewFile(patient.getGuid(), stored[0].substring(stored[0].indexOf('/') + 1))));
		assertEquals("second", new String(dispatcher.viewFile(patient.getGuid(), stored[1].substring(stored[1].indexOf('/') + 1))));
	}

	@Test
	void editLockBlocksOtherUsersUntilItExpires() {
		User holder = admin();
		User other = new User();
		// Id -1 makes this user differ from the admin who holds the lock.
		other.setId(-1);
		String item = unique("note:");
		AccessLog.accessItem(holder, item);

		// The lock holder sees no lock on its own item. Any other user gets the lock data naming
		// the holder.
		assertNull(AccessLog.getLockData(holder, item));
		LockData lock = AccessLog.getLockData(other, item);
		assertEquals("admin", lock.user.getUsername());
		// Moving the lock's start back 31 minutes and running the timer task directly makes it
		// expire, which frees the item.
		lock.since.setTime(System.currentTimeMillis() - 31 * 60 * 1000);
		new AccessLogTimerTask().run();
		assertFalse(AccessLog.isLocked(other, item));

		// Releasing a lock frees the item straight away, without waiting for expiry.
		AccessLog.accessItem(holder, item);
		AccessLog.releaseItem(holder, item);
		assertFalse(AccessLog.isLocked(other, item));
	}
}
