/*
 * Test support of the web services: the SOAP endpoints that cxf.xml publishes on the context's
 * CXF bus are served by a CXF servlet under /webservices/ of an embedded servlet container, at the
 * address the settings give for this program (emdt.server.emdtService.url: host, port and
 * context path), so the program's own clients and the HOSPITALS rows reach them as in a real
 * container (where the licence filter would redirect every request while no licence is
 * installed). Tests call them through CXF clients. Also: users, referral pathways and referred
 * patients of this run, kept apart from other runs' rows by a random suffix.
 */
package com.ralvovio;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.emdt.services.ReferralsDefinitionService;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.ReferralDetails;
import com.ralvovio.entities.ReferralsDefinition;
import com.ralvovio.entities.ReferralsDefinitionForms;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.referrals.dao.HospitalsDAO;
import com.ralvovio.util.PropertiesUtils;
import com.ralvovio.webapp.dao.UserDAO;
import com.ralvovio.webapp.services.AFObjectService;

import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.cxf.Bus;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.transport.servlet.CXFNonSpringServlet;
import org.eclipse.jetty.ee11.servlet.ServletContextHandler;
import org.eclipse.jetty.ee11.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;

public abstract class WebServicesTestSupport extends WebAppTestSupport {

	/** http://host:port/context/webservices/ of this program. */
	protected static final String WEBSERVICES;

	/** Password of the users made by {@link #newUser}: that of the seeded account webservice. */
	protected static final String PASSWORD = "webservice";

	static {
		try {
			URL url = new URL(PropertiesUtils.getPropertyFile("webapp.properties").getProperty("emdt.server.emdtService.url"));
			String contextPath = url.getPath().substring(0, url.getPath().indexOf("/webservices/"));
			WEBSERVICES = "http://" + url.getHost() + ":" + url.getPort() + contextPath + "/webservices/";
			CXFNonSpringServlet servlet = new CXFNonSpringServlet();
			servlet.setBus(context.getBean(Bus.class));
			ServletContextHandler handler = new ServletContextHandler(contextPath);
			handler.addServlet(new ServletHolder(servlet), "/webservices/*");
			Server server = new Server(url.getPort());
			server.setHandler(handler);
			server.start();
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** A CXF client of the endpoint published at address (e.g. "emdtService"). */
	protected static <T> T client(Class<T> serviceClass, String address) {
		JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
		factory.setServiceClass(serviceClass);
		factory.setAddress(WEBSERVICES + address);
		return serviceClass.cast(factory.create());
	}

	protected static String unique() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
	}

	/** A user of hospital LOCAL with the given roles and password {@link #PASSWORD}. */
	protected static User newUser(String... roles) throws Exception {
		String username = "ws" + unique();
		try (Connection c = DriverManager.getConnection(DB_URL + "emdt", "emdt", "emdt")) {
			PreparedStatement st = c.prepareStatement("INSERT INTO users (user_username, user_password, user_email, user_forename,"
					+ " user_surname, user_accountnonexpired, user_accountnonlocked, user_credentialsnonexpired, user_enabled, user_deleted,"
					+ " user_enforcestrongpassword, user_passwordcanexpire, user_ldapuser, hospital_id, user_creationdate, user_modifieddate,"
					+ " user_guid) SELECT ?, user_password, 'ws@localhost', 'Test', ?, true, true, true, true, false, false, false, false,"
					+ " hospital_id, now(), now(), md5(?) FROM users WHERE user_username = 'webservice'");
			st.setString(1, username);
			st.setString(2, username);
			st.setString(3, username);
			st.executeUpdate();
			for (String role : roles) {
				st = c.prepareStatement("INSERT INTO user_roles (user_id, role_id) SELECT u.user_id, r.role_id FROM users u, roles r"
						+ " WHERE u.user_username = ? AND r.role_value = ?");
				st.setString(1, username);
				st.setString(2, role);
				st.executeUpdate();
			}
		}
		return context.getBean(UserDAO.class).findByUsernames(username).get(0);
	}

	/** A published referral pathway of hospital LOCAL with one mandatory form, user as its clinician. */
	protected static ReferralsDefinition newPathway(User clinician, String formName, String formPath) {
		ReferralsDefinition def = new ReferralsDefinition();
		def.setTitle("Pathway " + unique());
		def.setSpeciality("Spec" + unique());
		def.setPublished(true);
		def.setHospitalId(context.getBean(HospitalsDAO.class).getCentralHubHospital().getId());
		def.getClinicians().add(clinician);
		def.getFormsSet().put(new ReferralsDefinitionForms(formName, formPath, formName, true, "Top Level", formName + " label"), formName);
		List<ReferralsDefinition> all = context.getBean(ReferralsDefinitionService.class).createNewReferralsDefinition(def);
		return all.get(all.size() - 1);
	}

	/**
	 * A patient referred by from to the pathway's first clinician (also its primary clinician), its
	 * one care spell in the given referral status.
	 */
	protected static Patient referredPatient(User from, ReferralsDefinition def, int status) {
		Patient p = new Patient(UUID.randomUUID().toString(), 2);
		p.setForename("Ref");
		p.setSurname("Patient" + unique());
		p.setNhsNumber(String.valueOf(System.nanoTime()).substring(0, 10));
		p.setHospitalNumber("H" + unique());
		p.setDateOfBirth(new Date(0));
		CareSpell cs = new CareSpell(p, def.getSpeciality(), new Date(), new Date(), UUID.randomUUID().toString(), false);
		cs.setReferralsDefinition(def);
		cs.setPrimaryClinician(def.getClinicians().get(0));
		ReferralDetails rd = new ReferralDetails(status, def.getHospitalId(), UUID.randomUUID().toString(), cs);
		rd.setReferralsDefinition(def);
		rd.setReferredFromUser(from);
		rd.setReferringSpecialistUser(from);
		rd.setReferredToUser(def.getClinicians().get(0));
		rd.setTeam(false);
		cs.setReferralDetails(rd);
		p.getCareSpells().add(cs);
		PatientService service = context.getBean(PatientService.class);
		return service.getPatientById(service.saveOrUpdate(p).getId());
	}

	/**
	 * A form /EMDT/group/form with page p1, section s1 and one text field, made as the form
	 * designer makes it: on each level createChild, addChild, save the parent, drop the cached form
	 * domain and find the new child in the reloaded one.
	 */
	protected static FormDefinition designForm(String group, String form, String field) throws Exception {
		AFObjectService service = context.getBean(AFObjectService.class);
		EMDTApplication emdt = (EMDTApplication) loginAdmin().getAttribute("emdt");
		AFObject o = emdt.getFormDomain();
		String path = o.getPath().toString();
		for (String name : new String[] { group, form, "p1", "s1", field }) {
			AFObject child = o.createChild();
			child.setName(name);
			child.setLabel(name + " label");
			o.addChild(child);
			service.saveOrUpdateWithTx(o);
			emdt.invalidateFormDomain();
			path = path + "/" + name;
			o = emdt.getFormDomain().find(path);
		}
		return (FormDefinition) emdt.getFormDomain().find(path.substring(0, path.indexOf("/p1/")));
	}
}
