/*
 * Serves SOAP calls that create, update, receive and merge patient demographics. Each operation
 * follows the same order: authenticate the caller, log that user in through WebApp, then delegate
 * to SpireServiceAction with the user. Credentials come from CXF's Basic Auth policy or, failing
 * that, from request headers, and the password is checked against the stored encoded value with
 * the PasswordEncoder. Every exception, including authentication failures, is caught and its
 * message is returned as the status string, so callers never receive a SOAP fault. All
 * collaborators are fetched by name from the Spring context when the endpoint is instantiated, so
 * that context must already be running.
 */
package com.ralvovio.webservices.server.impl;

import com.ralvovio.entities.User;
import com.ralvovio.entities.security.Role;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.dao.UserDAO;
import com.ralvovio.webservices.entity.PatientDemographicsDTO;
import com.ralvovio.webservices.server.SpireService;
import com.ralvovio.webservices.service.SpireServiceAction;

import jakarta.annotation.Resource;
import jakarta.jws.WebService;
import jakarta.xml.ws.BindingProvider;
import jakarta.xml.ws.WebServiceContext;
import jakarta.xml.ws.handler.MessageContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.cxf.configuration.security.AuthorizationPolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * Class implements webservices for integrating patient data with Spire
 */
@WebService(endpointInterface = "com.ralvovio.webservices.server.SpireService", serviceName = "spireWebService")
public class SpireServiceImpl implements SpireService {

    private static final Logger log = LoggerFactory.getLogger(SpireServiceImpl.class);
    /**
     * Injected by the JAX-WS runtime; authenticateServiceCall reads the current request's message
     * context through it.
     */
    @Resource
    WebServiceContext wsctx;
    /**
     * Field initializers run before the constructor body, so this lookup, and the password encoder
     * below, happen at construction time and throw if the bean is missing.
     */
    private final SpireServiceAction spireServiceAction = (SpireServiceAction) SpringApplicationContext.getBean("spireServiceAction");
    private final UserDAO userDao;
    private final PasswordEncoder passwordEncoder = (PasswordEncoder) SpringApplicationContext.getBean("passwordEncoder");

    public SpireServiceImpl() {
        userDao = (UserDAO) SpringApplicationContext.getBean("userDao");
    }

    /**
     * Create new patient
     *
     * Web service has a basic authentication policy. User must exist and the supplied password must match the user's stored password.
     *
     * @param patientData needs to be annotated for JAXB
     */
    @Override
    public String createPatient(PatientDemographicsDTO patientData) {
        log.debug("start createPatient()");
        String status;
        try {
            // Authentication comes first, so bad or missing credentials return before any login or
            // save takes place.
            User user = authenticateServiceCall();
            WebApp.login(user);
            status = spireServiceAction.savePatient(patientData, user);
            // Reached only if savePatient returned without throwing, so failed saves are never
            // logged as created.
            log.info("Web Service: Created patient with hospital number {}", patientData.getHospitalNumber());
        } catch (Exception e) {
            log.warn("createPatient abnormal exit: {}", e.getMessage(), e);
            // The error text travels back as an ordinary status string; for example, a request
            // without a username receives "Invalid request parameters, Username not specified.",
            // and an exception without a message yields null.
            return e.getMessage();
        }
        log.debug("exit createPatient()");
        return status;
    }

    /**
     * Update patient details
     * <p/>
     * Web service has a basic authentication policy. User must exist and the supplied password must match the user's stored password.
     *
     * @param patientData needs to be annotated for JAXB
     */
    @Override
    public String updatePatient(PatientDemographicsDTO patientData) {
        log.debug("start updatePatient()");
        String status;
        try {
            User user = authenticateServiceCall();
            WebApp.login(user);
            status = spireServiceAction.updatePatient(patientData, user);
            // Logged only after updatePatient returned normally.
            log.info("Web Service: Updated patient demographics for patient hospital number {}", patientData.getHospitalNumber());
        } catch (Exception e) {
            log.warn("updatePatient abnormal exit: {}", e.getMessage(), e);
            return e.getMessage();
        }
        log.debug("exit updatePatient()");
        return status;
    }

    /**
     * Listen for incoming patient demographical information
     *
     * Web service has a basic authentication policy. User must exist and the supplied password must match the user's stored password.
     *
     * @param patientData patient demographics
     * @return status
     */
    @Override
    public String patientDemographicsListener(PatientDemographicsDTO patientData) {
        // Same authenticate, login and delegate sequence as createPatient, but without start and
        // exit debug logging.
        try{
            User user = authenticateServiceCall();
            WebApp.login(user);
            String status = spireServiceAction.patientDemographicsListener(patientData, user);
            return status;
        } catch (Exception e) {
            // The exception message itself is the log text here.
            log.warn(e.getMessage(), e);
            return e.getMessage();
        }
    }

    /**
     * Merge two patient records on Spire
     *
     * @param priorPatientId prior patient id
     * @param newPatientId new patient id
     * @return status
     */
    @Override
    public String mergePatientId(String priorPatientId, String newPatientId) {
        log.debug("start mergePatientId");
        String status;
        try {
            User user = authenticateServiceCall();
            WebApp.login(user);
            // Argument order matters: the prior id goes first and the new id second, matching the
            // action's signature.
            status = spireServiceAction.mergePatientId(priorPatientId, newPatientId, user);
        } catch (Exception e) {
            // Logged at error level, whereas the other operations log their failures as warnings.
            log.error("mergePatientId abnormal exit: {}", e.getMessage(), e);
            return e.getMessage();
        }
        log.debug("exit mergePatientId");
        return status;
    }

    /**
     * Authenticate remote service call
     *
     * @return user
     * @throws Exception
     */
    private User authenticateServiceCall() throws Exception {

        // Scoped to the SOAP request currently being served.
        MessageContext mctx = wsctx.getMessageContext();

        Object headersObject = mctx.get(MessageContext.HTTP_REQUEST_HEADERS);
        // When no header map is present an empty map is used, so the header lookups below yield
        // null and the request fails with "Username not specified" instead of a
        // ClassCastException.
        Map<?, ?> http_headers = headersObject instanceof Map ? (Map<?, ?>) headersObject : Collections.emptyMap();
        // CXF places parsed HTTP Basic credentials in the context keyed by this class's name.
        AuthorizationPolicy ap = (AuthorizationPolicy) mctx.get(AuthorizationPolicy.class.getName());

        // First try the AuthorizationPolicy: this is present when the client sends
        // Basic Auth credentials, which we then obtain from the AuthorizationPolicy
        String username;
        String password;
        // A policy that carries a username but no password still falls through to the header path.
        if (ap != null && ap.getPassword() != null) {
            log.info("using credentials in AuthorizationPolicy");
            username = ap.getUserName();
            password = ap.getPassword();
        } else { // no Basic Auth credentials: fall back to the plain headers if available
            log.info("using credentials in BindingProvider");
            // Header names are the BindingProvider username and password property constants;
            // header values are normalized by firstHeaderValue.
            username = firstHeaderValue(http_headers.get(BindingProvider.USERNAME_PROPERTY));
            password = firstHeaderValue(http_headers.get(BindingProvider.PASSWORD_PROPERTY));
        }
        // The username is checked before the password, so a request missing both reports the
        // missing username.
        if (StringUtils.isEmpty(username)) {
            log.warn("Username not specified in SOAP request");
            throw new Exception("Invalid request parameters, Username not specified.");
        }

        if (StringUtils.isEmpty(password)) {
            log.warn("Password not specified in SOAP request");
            throw new Exception("Invalid request parameters, Password not specified.");
        }

        // Only the first user returned is considered; a null or empty list means the user does not
        // exist.
        List<User> userList = userDao.findByUsernames(username);

        if(userList != null && !userList.isEmpty()) {
            User user = userList.get(0);
            // matches compares the raw supplied password with the stored encoded value; the
            // SecurityException is unchecked but still caught by each operation, so the caller
            // receives "Bad credentials".
            if (!passwordEncoder.matches(password, user.getPassword())) {
                log.warn("Bad credentials supplied for username '{}'", username);
                throw new SecurityException("Bad credentials");
            }
            log.info("SOAP user was authenticated");

            // Set authorities array to user if user exists
            List<GrantedAuthority> grantedAuthorityList = new ArrayList<>();
            // Each role's value becomes one authority; a user with no roles gets an empty list,
            // which replaces any authorities already on the user object.
            for (Role role : user.getRoles()) {
                grantedAuthorityList.add(new SimpleGrantedAuthority(role.getValue()));
            }
            user.setAuthorities(grantedAuthorityList);
            return user;
        } else {
            log.warn("User with username {} doesn't exist", username);
            throw new SecurityException("Bad credentials");
        }
    }

    /**
     * Extract the first element in a header field coming from either a header (typically a String)
     * or a message (typically a List<String>)
     * @param value header value
     * @return the first string value, or null
     */
    private String firstHeaderValue(Object value) {
        // JAX-WS exposes HTTP headers as lists of strings, so for a list such as ["u1", "u2"] this
        // returns "u1"; an empty list or one whose first element is not a String falls through to
        // the String check and returns null.
        if (value instanceof List<?> values) {
            if (!values.isEmpty() && values.get(0) instanceof String) {
                return (String) values.get(0);
            }
        }
        // Covers values stored as a single string rather than a list; any other type, including
        // null, yields null.
        if (value instanceof String) {
            return (String) value;
        }
        return null;
    }
}
