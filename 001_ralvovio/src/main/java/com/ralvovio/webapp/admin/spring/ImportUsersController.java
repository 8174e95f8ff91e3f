/*
 * Lets administrators bulk-create users from an uploaded XML user export or CSV file. The GET
 * handler shows the upload form. The POST handler picks one file, runs the matching import into a
 * shared ImportResult, resets the session's cached user and hospital, and redirects with the
 * result as a flash attribute. The CSV path parses rows into CvsFile objects, validates them,
 * saves the accepted ones and then links supporting staff. The XML path unmarshals the file with
 * Castor, saves each user whose username is new, and then links staff in a second pass over the
 * same entries. In both paths, staff linking runs only after the users have been saved, because it
 * reloads each user by username.
 */
package com.ralvovio.webapp.admin.spring;

import com.ralvovio.emdt.services.HospitalsService;
import com.ralvovio.emdt.spring.DOMDocumentUploadBean;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.User;
import com.ralvovio.entities.security.Role;
import com.ralvovio.jsp.forms.ImportResult;
import com.ralvovio.referrals.dto.HospitalsDTO;
import com.ralvovio.util.InputValidationUtil;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.RoleNotFoundException;
import com.ralvovio.webapp.UserExportInfo;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.auditor.Auditor;
import com.ralvovio.webapp.exception.HospitalException;
import com.ralvovio.webapp.serialisation.SerialiseContext;
import com.ralvovio.webapp.serialisation.SerialiseContextCastorMapping;
import com.ralvovio.webapp.services.RolesService;
import com.ralvovio.webapp.services.UserService;
import com.google.common.collect.Lists;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.support.ByteArrayMultipartFileEditor;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

@Controller
public class ImportUsersController {
	private static final Logger log = LoggerFactory.getLogger(ImportUsersController.class);

	@Autowired
	private UserService userService;

	@Autowired
	private RolesService rolesService;

	@Autowired
	private HospitalsService hospitalsService;

	@Autowired
	private PasswordEncoder passwordEncoder;

	@RequestMapping(value = "/admin/importUsers.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request,
			@ModelAttribute("fileUploadBean") final DOMDocumentUploadBean bean) throws Exception {

		// Only a session whose WebApp grants ROLE_ADMIN sees the form; any other session gets
		// AccessDeniedException.
		if (!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_ADMIN")) {
			throw new AccessDeniedException("Privilege violation");
		}
		return "/admin/importUsers";
	}

	@RequestMapping(value = "/admin/importUsers.form", method = RequestMethod.POST)
	public String onSubmit(@ModelAttribute("fileUploadBean") final DOMDocumentUploadBean bean,
			final HttpServletRequest request, final BindingResult errors, final RedirectAttributes redirectAttributes)
			throws Exception {
		final HttpSession session = request.getSession();
		final WebApp webapp = (WebApp) session.getAttribute("webapp");
		// Without a WebApp in the session the form view is returned directly, with no import and
		// no redirect.
		if (webapp == null) {
			return "/admin/importUsers";
		}
		if (!webapp.isAnyRoleGranted("ROLE_ADMIN")) {
			throw new AccessDeniedException("Privilege violation");
		}
		// The redirect target is worked out before importing, so every outcome, including read
		// errors, ends in the same redirect that carries the flash attributes.
		String redirectUrl = RequestUtils.prepareRedirectUrl(request);

		try {
			final MultipartFile csvFile = bean.getFile();
			final MultipartFile xmlFile = bean.getDocument();
			final ImportResult importResult = new ImportResult();

			// True only when redirectPage is exactly "importUserForPatientsImport". It reaches
			// importUser as importHospital, which allows missing hospitals to be created.
			boolean importUserForPatientImport = StringUtils.isNotEmpty(request.getParameter("redirectPage"))
					&& request.getParameter("redirectPage").equals("importUserForPatientsImport");
			// The XML file takes precedence: if both files are uploaded, the CSV file is ignored.
			if (xmlFile != null && !xmlFile.isEmpty()) {
				log.debug("Importing from XML file");
				doXmlImport(xmlFile, importResult, webapp, importUserForPatientImport);
				// The session reset runs only after an import has actually run; the no-file branch
				// leaves the session untouched.
				this.userService.resetUserAndHospitalFromSession(webapp);
				this.hospitalsService.resetHospitalFromSession(webapp);
				redirectAttributes.addFlashAttribute("importResult", importResult);
			} else if (csvFile != null && !csvFile.isEmpty()) {
				log.debug("Importing from CSV file");
				doCVSImport(csvFile, importResult);
				this.userService.resetUserAndHospitalFromSession(webapp);
				this.hospitalsService.resetHospitalFromSession(webapp);
				redirectAttributes.addFlashAttribute("importResult", importResult);
			} else {
				// The BindingResult error does not survive the redirect, so the flash attribute is
				// what the redirected page can show.
				errors.reject("errors.pleaseSelectFile", "You must select a file.");
				redirectAttributes.addFlashAttribute("error", "You must select a file.");
				log.info("No file specified");
			}
		} catch (final MarshalException | MappingException | ValidationException e) {
			log.error("Got an error reading the XML file:" + e, e);
			String displayedErrorMessage = "Encountered a problem reading the user XML file - " + e.getMessage();
			errors.reject(displayedErrorMessage);
			redirectAttributes.addFlashAttribute("error", displayedErrorMessage);
		} catch (final IOException e) {
			log.error("Got an error reading the file: " + e, e);
			String displayedErrorMessage = "Encountered a problem while importing the users - " + e.getMessage();
			errors.reject(displayedErrorMessage);
			redirectAttributes.addFlashAttribute("error", displayedErrorMessage);
		}
		return "redirect:" + redirectUrl;
	}

	/**
	 * Do the CSV import
	 * 
	 * @param csvFile
	 * @param importResult
	 * @throws IOException
	 */
	private void doCVSImport(final MultipartFile csvFile, ImportResult importResult) throws IOException {

		// InputStreamReader with no charset decodes with the platform default. Closing the
		// CSVParser at the end of the try block also closes this reader.
		final Reader reader = new InputStreamReader(csvFile.getInputStream());
		// Skipping the first record is currently disabled
		boolean skipFirstRow = false;
		
		List<CvsFile> unvalidatedRecords = new ArrayList<CvsFile>();
		try (CSVParser csvParser = new CSVParser(reader, CSVFormat.DEFAULT)) {
		for (CSVRecord csvRecord : csvParser) {
			if (csvRecord.getRecordNumber() == 1 && skipFirstRow) {
				continue;
			}
			CvsFile csvRow = new CvsFile();
			List<String> columns = Lists.newArrayList(csvRecord.iterator());
			int i = 0;
			for (String value : columns) {
				switch (i) {
				case 0:
					csvRow.setUsername(value);
					break;
				case 1:
					csvRow.setPrefix(value);
					break;
				case 2:
					csvRow.setForename(value);
					break;
				case 3:
					csvRow.setMiddlename(value);
					break;
				case 4:
					csvRow.setSurname(value);
					break;
				case 5:
					csvRow.setSuffix(value);
					break;
				case 6:
					csvRow.setEmail(value);
					break;
				case 7:
					// The password is encoded straight away. The plaintext is kept only because
					// validateCSVRecords checks it against the password rules.
					String encodedPassword = passwordEncoder.encode(value);
					csvRow.setEncodedPassword(encodedPassword);
					csvRow.setPlaintextPassword(value);
					break;
				case 8:
					csvRow.setHospitalOrgCode(value);
					break;
				case 9:
					// Split on '|', so "admin|clinician" becomes [admin, clinician].
					List<String> roleNamesList = parseElement(value);
					csvRow.setRolesList(roleNamesList);
					break;
				case 10:
					List<String> supportingStaffUsernameList = parseElement(value);
					csvRow.setSupportingStaffs(supportingStaffUsernameList);
					break;
				case 11:
					// Only "true", "yes", "1" or "y", in any case, enable the user; every other
					// value disables them.
					boolean isEnabled = value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes")
							|| value.equalsIgnoreCase("1") || value.equalsIgnoreCase("y");
					csvRow.setEnabled(isEnabled);
					break;
				default:
					break;
				}
				i++;
			}
			unvalidatedRecords.add(csvRow);
		}
		}
		
		// Now the rows have been parsed out of the file, now validate them
		if (unvalidatedRecords.size() > 0) {
			List<CvsFile> validatedRecords = validateCSVRecords(unvalidatedRecords, importResult);
			insertIntoDatabase(validatedRecords, importResult);
			saveSupportingStaffCSV(importResult, validatedRecords);
		}
	}

	/**
	 * Unmarshals the upload into a SerialiseContext and imports its user entries. Before
	 * unmarshalling, the file is parsed to a DOM so the parser settings can be applied.
	 */
	private void doXmlImport(MultipartFile xmlFile, ImportResult importResult, WebApp webapp,
			boolean importUserForPatientImport)
			throws IOException, MappingException, MarshalException, ValidationException {

		final Reader inputStreamReader = new InputStreamReader(xmlFile.getInputStream());
		Mapping mapping = SerialiseContextCastorMapping.getMapping();
		// unmarshal the file
		Unmarshaller unmarshaller = new Unmarshaller();
		unmarshaller.setMapping(mapping);
		SerialiseContext context = null;
		try {
			// parse with DOCTYPE declarations disallowed so no external entities are resolved
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			documentBuilderFactory.setNamespaceAware(true);
			// The DOM is built from the raw reader; Castor then unmarshals from the DOM rather
			// than from the stream.
			Document document = documentBuilderFactory.newDocumentBuilder().parse(new InputSource(inputStreamReader));
			context = (SerialiseContext) unmarshaller.unmarshal(document);
		} catch (Exception e) {
			// Any parse or unmarshal failure, including a rejected DOCTYPE, is rethrown as
			// MarshalException, so onSubmit reports it as an XML read error.
			log.error("Error while unmarshalling the XML file - incorrect format?", e);
			throw new MarshalException(e.getMessage(), e);
		}
		// With no user entries nothing happens, and every counter in importResult stays at zero.
		if (context != null && context.getUserExportInfos() != null) {
			// The role list is loaded once and passed to importUser for every entry.
			final List<Role> allRoles = this.rolesService.list();

			for (final UserExportInfo userExportInfo : context.getUserExportInfos()) {
				// Each entry that reaches the try block ends in exactly one of three outcomes:
				// duplicate, failed or succeeded.
				importResult.incrementTotal();

				User user = userExportInfo.getUser().convertDtoToUser();
				/*
				 * check to see if a user with the same username exists if so, that's a
				 * duplicate and not allowed
				 */
				try {
					final User existingUser = userService.getUserByUsername(user.getUsername());
					// An existing username is counted as a duplicate and skipped; the existing
					// user is not updated.
					if (existingUser != null) {
						user = existingUser;
						importResult.getDuplicateNames().add(user.getUsername());
						importResult.incrementDuplicates();

						continue;
					} else {
						importUser(allRoles, userExportInfo, importResult, importUserForPatientImport,
								webapp.getCurrentUser());
						// usersImported decides which entries the second pass will link.
						importResult.getUsersImported().add(user.getUsername());

						log.debug("User Export Info is:" + userExportInfo);
					}
				} catch (RoleNotFoundException exp) {
					log.error("Problem while saving/updating the user", exp);
					importResult.getFailedReasons().add(exp.getMessage());
					importResult.incrementFailed();
					continue;
				}

				catch (Exception exp) {
					log.error("Problem while saving/updating the user", exp);
					importResult.getFailedReasons()
							.add("User name '" + user.getUsername() + "' was not imported due to an internal error.");
					importResult.incrementFailed();
					continue;
				}

				importResult.incrementSucceeded();
			}

			// Second pass: link the supporting staff of each user

			for (final UserExportInfo userExportInfo : context.getUserExportInfos()) {

				// The DTO is converted again only to get the username. The saved user is reloaded
				// before staff are attached.
				User user = userExportInfo.getUser().convertDtoToUser();
				if (!importResult.getUsersImported().contains(user.getUsername())) {
					continue;
				}

				List<String> messageList = new ArrayList<>();

				if (userExportInfo.getSupportingStaffs() != null && !userExportInfo.getSupportingStaffs().isEmpty()) {
					user = userService.getUserByUsername(user.getUsername());

					Set<User> supportingStaffs = new HashSet<User>();

					for (String supportingStaffsnames : userExportInfo.getSupportingStaffs()) {
						boolean added = false;
						// Each staff name is compared exactly, with case, against every active
						// user. The full active-user list is fetched again for every name.
						for (User user1 : userService.getAllActiveUsers()) {
							if (user1.getUsername().equals(supportingStaffsnames)) {
								supportingStaffs.add(user1);
								added = true;
								break;
							}
						}
						if (!added) {
							messageList.add("Unable to add supporting staff for user " + user.getUsername()
							+ " because supporting staff user " + supportingStaffsnames
									+ " because user doesn't exist.");
						}
					}
					// The user is saved only if at least one staff name resolved. Names that did
					// not resolve are reported through messageList.
					if (!supportingStaffs.isEmpty()) {
						user.setSupportingStaffs(supportingStaffs);
						this.userService.saveOrUpdate(user);
					}
					if (!messageList.isEmpty()) {
						importResult.setSupportingStaffNotAdded(messageList);
					}

				}

			}

		}
	}

	/**
	 * Links supporting staff for the CSV rows that were saved. Unlike the XML pass, it saves the
	 * user even when the resolved set is empty. An empty staff column parses to an empty list,
	 * which stores an empty set, while a row without a staff column (null list) is skipped.
	 */
	private void saveSupportingStaffCSV(ImportResult importResult, List<CvsFile> lSuccessfulRecordList) {
		List<String> msg1 = new ArrayList<>();
		for (CvsFile cvsFile : lSuccessfulRecordList) {
			// Each record here passed validation and was just saved, so this lookup is expected to
			// find the user.
			User user = userService.getUserByUsername(cvsFile.getUsername());
			List<String> supportingStaffUsernameList = cvsFile.getSupportingStaffs();
			if (supportingStaffUsernameList != null) {
				Set<User> supportingStaff = new HashSet<>();
				for (String supportingStaffUsername : supportingStaffUsernameList) {
					boolean added = false;
					for (User user1 : userService.getAllActiveUsers()) {
						if (user1.getUsername().equals(supportingStaffUsername)) {
							supportingStaff.add(user1);
							added = true;
							break;
						}
					}
					if (!added) {
						msg1.add("Unable to add supporting staff for user " + user.getUsername()
								+ " because supporting staff user " + supportingStaffUsername
								+ " because user doesn't exist.");
					}
				}
				user.setSupportingStaffs(supportingStaff);
				this.userService.saveOrUpdate(user);
			}
		}
		if (msg1.size() > 0) {
			importResult.setSupportingStaffNotAdded(msg1);
		}
	}

	private void insertIntoDatabase(List<CvsFile> recordsList, ImportResult importResult) {
		User user = null;
		// Strong passwords are enforced only when the property equals "true" in any case; if it is
		// missing, they are not.
		String enforceStrngPwdVal = WebApp.properties.getProperty("enforce.strong.password");
		boolean enforceStrongPassword = enforceStrngPwdVal != null && enforceStrngPwdVal.equalsIgnoreCase("true");
		if (recordsList != null && !recordsList.isEmpty()) {
			Iterator<CvsFile> lIterator = recordsList.iterator();
			while (lIterator.hasNext()) {
				CvsFile csvRecord = lIterator.next();

				user = new User();
				user.setUsername(csvRecord.getUsername());
				user.setForename(csvRecord.getForename());
				user.setMiddlename(csvRecord.getMiddlename());
				user.setSurname(csvRecord.getSurname());
				user.setPassword(csvRecord.getEncodedPassword());
				user.setEmail(csvRecord.getEmail());
				user.setPrefix(csvRecord.getPrefix());
				user.setSuffix(csvRecord.getSuffix());
				// Setting enabled to true here is overwritten by the CSV value a few lines below.
				user.setEnabled(true);
				user.setAccountNonExpired(true);
				user.setAccountNonLocked(true);
				user.setCredentialsNonExpired(true);
				user.setEnforceStrongPassword(enforceStrongPassword);
				user.setEnabled(csvRecord.getEnabled());

				// Validation already checked that this org code resolves, so the lookup is
				// repeated here only to get the entity.
				Hospitals hospital = this.hospitalsService.loadHospitalByOrgCode(csvRecord.getHospitalOrgCode());
				user.setHospital(hospital);

				List<Role> roleList = new ArrayList<Role>();
				// A row with no roles column gets an empty role list.
				List<String> roleNameList = csvRecord.getRolesList() != null ? csvRecord.getRolesList() : new ArrayList<String>();
				Iterator<String> lRoleIterator = roleNameList.iterator();
				while (lRoleIterator.hasNext()) {
					String roleName = lRoleIterator.next();
					// Role names are normalised: "admin" becomes "ROLE_ADMIN", and "role_admin"
					// becomes "ROLE_ADMIN" without a second prefix.
					roleName = roleName.toUpperCase();

					if (!roleName.startsWith("ROLE_")) {
						roleName = "ROLE_" + roleName;
					}
					final Role role = this.rolesService.getRoleByRoleName(roleName);
					if (role != null) {
						// Repeated roles are dropped, and unknown roles are only logged; the CSV
						// path never creates roles.
						if (!containsRole(roleName, roleList)) {
							roleList.add(role);
						} else {
							log.warn("Ignoring duplicate role {}", roleName);
						}
					} else {
						log.warn("Role not found {} for user {}", roleName, user.getUsername());
					}
				}
				user.setRoles(roleList);

				log.info("importing user " + user.getFullName());
				this.userService.saveOrUpdate(user);
			}
		}
	}

	/**
	 * The match on the role value ignores case.
	 */
	private boolean containsRole(String roleName, List<Role> roleList) {
		for (Role r : roleList) {
			if (r.getValue().equalsIgnoreCase(roleName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs the checks in order and records only the first failure for each row. Rows whose
	 * username starts with "//" or "#", or is empty, count as comments or blank lines and are not
	 * added to the total.
	 */
	private List<CvsFile> validateCSVRecords(List<CvsFile> csvRecords, ImportResult importResult) {
		List<CvsFile> validatedRecords = new ArrayList<CvsFile>();
		if (csvRecords != null) {
			for (CvsFile csvRecord : csvRecords) {
				String username = csvRecord.getUsername();

				if (username.startsWith("//")) {
					// do nothing, this is a comment
				} else if (username.startsWith("#")) {
					// do nothing, this is a comment
				} else if (StringUtils.isEmpty(username)) {
					// do nothing, we assume it's an empty line
				} else {
					importResult.incrementTotal();

					// For example, "j.smith" fails here because of the dot.
					if (!username.matches("[a-zA-Z0-9_]+")) {
						importResult.getFailedReasons()
								.add("Username '" + username + "' must only contain letters, numbers and underscore.");
						importResult.incrementFailed();

					} else if (InputValidationUtil.isHtml(csvRecord.getForename())
							|| InputValidationUtil.isHtml(csvRecord.getMiddlename())
							|| InputValidationUtil.isHtml(csvRecord.getSurname())
							|| InputValidationUtil.isHtml(csvRecord.getEmail())
							|| InputValidationUtil.isHtml(csvRecord.getSuffix())
							|| InputValidationUtil.isHtml(csvRecord.getPrefix())) {
						importResult.getFailedReasons()
								.add("Username '" + username + "' was not imported because it contains illegal characters");
						importResult.incrementFailed();

					} else if (StringUtils.isEmpty(csvRecord.getHospitalOrgCode())
							|| (hospitalsService.loadHospitalByOrgCode(csvRecord.getHospitalOrgCode()) == null)) {
						importResult.getFailedReasons().add("Username '" + username
								+ "' was not imported because did not match an existing hospital code");
						importResult.incrementFailed();
					} else if (!userService.passwordIsCompliant(csvRecord.getPlaintextPassword(),
							WebApp.properties)) {
						importResult.getFailedReasons()
								.add("Username '" + username + "' was not imported because password is not compliant");
						importResult.incrementFailed();

					} else {
						User existingUser = userService.getUserByUsername(username);
						// An existing user is recorded both as a failure reason and as a
						// duplicate, but only the duplicate counter is incremented.
						if (existingUser != null) {
							importResult.getFailedReasons()
									.add("Username '" + username + "' was not imported because the user already exists");
							importResult.getDuplicateNames().add(username);
							importResult.incrementDuplicates();
						} else {
							// A record that contains() reports as already accepted is skipped
							// without being counted.
							if (!validatedRecords.contains(csvRecord)) {
								importResult.incrementSucceeded();
								validatedRecords.add(csvRecord);
							}
						}
					}
				}
			}
		}
		return validatedRecords;
	}

	/**
	 * Splits a '|'-separated value. Null gives null, "" gives an empty list, and "a||b" gives [a,
	 * b] because StringTokenizer skips empty tokens.
	 */
	private List<String> parseElement(String lElement) {
		List<String> lList = null;
		if (lElement != null) {
			lList = new ArrayList<String>();
			StringTokenizer lStringTokenizer = new StringTokenizer(lElement, "|");
			String lElementValue = null;
			while (lStringTokenizer.hasMoreElements()) {
				lElementValue = (String) lStringTokenizer.nextElement();
				lList.add(lElementValue);
			}
		}
		return lList;
	}

	/**
	 * Imports a single user from the XML export, creating missing hospitals and roles as needed.
	 *
	 * @param allRoles
	 * @param userExportInfo
	 * @param importResult
	 * @param importHospital
	 * @param currentUser
	 */
	private void importUser(final List<Role> allRoles, final UserExportInfo userExportInfo,
			final ImportResult importResult, final Boolean importHospital, final User currentUser) {

		log.debug("Entered importUser");

		List<String> msg = new ArrayList<>();
		User user = userExportInfo.getUser().convertDtoToUser();
		user.setEnabled(false);

		Hospitals hospital = null;

		if (user.getHospital() != null)
			hospital = hospitalsService.loadHospitalByOrgCode(user.getHospital().getHospitalCode());

		if (hospital == null) {
			if (importHospital && user.getHospital() != null) {
				log.info("**** Creating new hospital as its not present ****");
				HospitalsDTO hospitalDto = new HospitalsDTO();
				hospitalDto.setHospitalCode(user.getHospital().getHospitalCode());
				hospitalDto.setHospitalDesc(user.getHospital().getHospitalCode() + " Created while importing patient");
				hospitalDto.setHospitalName(user.getHospital().getHospitalName());
				hospitalDto.setCreationDate(new Date());
				hospitalDto.setCentralHub(false);
				try {
					List<HospitalsDTO> hlist = hospitalsService
							.createNewHospital(hospitalDto);
					// createNewHospital returns a list of hospitals, and the new one is found by
					// matching the code so its id can be audited and reloaded.
					for (HospitalsDTO hospitalsDTOtemp : hlist) {
						if (hospitalsDTOtemp.getHospitalCode().equals(hospitalDto.getHospitalCode())) {
							hospitalDto = hospitalsDTOtemp;
							String message = "Hospital with hospital Id " + hospitalDto.getHospitalId()
									+ " and code " + hospitalDto.getHospitalCode() + " created by user "
									+ currentUser.getUsername();
							Auditor.logAuditRecords(currentUser.getId(), null, "Hospital Created", message,
									"EMDT", null);
							importResult.getInfoMessages().add("Created new hospital for user '" + user.getUsername()
									+ "', because no hospital was found with code: " + user.getHospital().getHospitalCode());
							hospital = hospitalsService.getHospitalById(hospitalDto.getHospitalId());
							break;
						}
					}
				} catch (HospitalException e) {
					log.error("Problem adding hospital " + e, e);
					// Wrapping the HospitalException makes doXmlImport count this user as failed
					// with the generic internal-error reason.
					throw new IllegalStateException("Problem adding hospital for user " + user.getUsername(), e);
				}

			} else {
				// This branch is also taken when the user carries no hospital at all, and the info
				// message then shows the code as null.
				hospital = currentUser.getHospital();
				importResult.getInfoMessages()
						.add("Changed hospital for user '" + user.getUsername() + "' to '" + hospital.getHospitalName()
								+ "', because no hospital was found with code: "
								+ (user.getHospital() != null ? user.getHospital().getHospitalCode() : null));
			}
		}

		user.setHospital(hospital);

		// If the export does not say, strong passwords are enforced.
		if (user.getEnforceStrongPassword() == null) {
			user.setEnforceStrongPassword(true);
		}

		// Password update
		if (StringUtils.isNotEmpty(user.getPassword()) && user.getPassword().length() <= 10) {
			user.setPassword("");
			importResult.getInfoMessages().add(user.getUsername() + " password is outdated and needs to be reset.");
		}

		final List<Role> roles = new ArrayList<>(20);

		for (String roleName : userExportInfo.getRoles()) {
			boolean foundRole = false;
			for (Role role : allRoles) {
				if (StringUtils.isNotEmpty(roleName) && roleName.equalsIgnoreCase(role.getValue())) {
					foundRole = true;
					roles.add(role);
					break;
				}
			}

			// An unknown role name is created as an enabled role, with the name reused as its
			// description, and the creation is reported in the result.
			if (!foundRole) {
				Role newRole = new Role();
				newRole.setValue(roleName);
				newRole.setDescription(roleName);
				newRole.setEnabled(true);
				this.rolesService.saveOrUpdateRole(newRole);
				roles.add(newRole);
				msg.add("Role with the name " + newRole.getValue() + " created successfully for user "
						+ user.getUsername() + ".");
			}

		}

		if (msg.size() > 0) {
			importResult.setRolesAdded(msg);
		}

		log.debug("Saving user......" + user.getUsername());
		user.setRoles(roles);
		this.userService.saveOrUpdate(user);
		log.debug("Exiting importUser");
	}

	@InitBinder
	public void dataBinding(ServletRequestDataBinder binder) {
		// Lets byte[] form properties bind directly from uploaded multipart files.
		binder.registerCustomEditor(byte[].class, new ByteArrayMultipartFileEditor());
	}
}
