/*
 * Builds notification subjects and bodies from templates in a Messaging.properties classpath
 * resource, and decides whether patient identifiers are masked. The static block loads the
 * templates and reads the mask setting once. getMessagingDetailsMap looks up the subject and body
 * templates by key, turns the MessagingDTO into a placeholder-to-value map with getValueMap, and
 * fills each template through replaceThePlaceHolders. For the INBOX messaging type, values are
 * HTML-escaped, some are wrapped as anchors, and patient details are never masked. The loaded
 * properties and the mask flag are static state shared by every caller.
 */
package com.ralvovio.webapp.Messaging.utils;

import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;
import com.ralvovio.referrals.constants.MessagingConstants;
import com.ralvovio.util.FileWatchProperties;
import com.ralvovio.util.Hl7HtmlUtil;
import com.ralvovio.util.NullCheckProperties;
import com.ralvovio.util.ReferentialProperties;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.Messaging.MessagingFactory.DataMaskingAlgorithm;
import com.ralvovio.webapp.Messaging.MessagingFactory.MessagingDTO;
import com.ralvovio.webapp.WebApp;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessagingUtils {

    private static final Logger log = LoggerFactory.getLogger(MessagingUtils.class);

    /**
     * Properties file that contains the messages templates.
     */
    private static final String MESSAGING_PROPS_FILENAME = "/Messaging.properties";

    // The sequence added to the end of each message line.
    private static final String CRLF = "\r\n";

    /**
     * Template store shared by all callers; it stays null if the resource was not found or failed
     * to load, and getKeyValue then retries the load.
     */
    private static Properties properties;

	/**
	 * Set once by initialise from the mask property and read by MaskData and anonymousEmails;
	 * getValueMap does not use it but rereads the property on every call.
	 */
	private static boolean maskDataFlag = false;

    static {
        // Runs once when the class is loaded, so the templates and the mask flag are in place
        // before any static method is used.
        initialise();
    }

    private MessagingUtils() {
        initialise();
    }

    private static void initialise() {
        initialiseProperties();
        // A missing property falls back to "false", which leaves masking off.
        String maskDataProperty = WebApp.properties.getProperty(MESSAGING_MASK_PATIENT_DETAILS_PROPERTY, "false");
        try {
            // Boolean.parseBoolean yields true only for "true" in any letter case; any other
            // value, such as "yes", gives false.
            maskDataFlag = Boolean.parseBoolean(maskDataProperty);
        } catch (Exception e) {
			log.warn("Unable to parse property " + MESSAGING_MASK_PATIENT_DETAILS_PROPERTY + ", value " + maskDataProperty);
		}
        log.info("Mask patient data in notifications: " + maskDataFlag);
	}

    /**
     * This is a compile-time constant, so the static block and initialise can read it even though
     * it is declared after them.
     */
    private static final String MESSAGING_MASK_PATIENT_DETAILS_PROPERTY = "emdt.messaging.maskPatientDetails";
	
	/**
	 * Masks a single value according to the flag read at class load. A null input is returned as
	 * null, and with masking off the input comes back unchanged.
	 */
	public static String MaskData(String unmasked) {
		if (unmasked == null) {
			return null;
		} else if (maskDataFlag) {
			return DataMaskingAlgorithm.maskStringData(unmasked);
		} else {
			return unmasked;
		}
	}
    
    /**
     * Creates the subject and content of a notification from the given messaging details.
     * @param messagingDTO the messaging details
     * @param messagesubject the properties key of the subject template
     * @param messageBody the properties key of the body template
     * @return a two item map where items are the subject and content for the notification
     */
    public static Map<String, String> getMessagingDetailsMap(MessagingDTO messagingDTO, String messagesubject,
                                                             String messageBody) {
        // Always ends up holding exactly two entries, "subject" and "content".
        Map<String, String> map = new HashMap<String, String>();
        // Get the template messages from the properties resource
        String subject = getKeyValue(messagesubject);
        
        // The same value map serves both subject and body, so each placeholder is filled the same
        // way in both.
        Map<String, String> replaceValues = getValueMap(messagingDTO);
        
        // The messaging type decides whether values are HTML-escaped and turned into links, and
        // the subject gets the same treatment as the body.
        String replacedValueSubject = replaceThePlaceHolders(subject, replaceValues, messagingDTO.getlMessagingType().toString());

        // Map the updated text to the message structure
        map.put("subject", replacedValueSubject);

        StringBuilder content = new StringBuilder();
        // Check value of message DTO
        if (StringUtils.isEmpty(messagingDTO.getlMessage())) {
            // The body template is used only when the DTO carries no free-text message.
            String reminderAcknowledgementValue = getKeyValue(messageBody);

            String replacedMessageValue = replaceThePlaceHolders(reminderAcknowledgementValue, replaceValues, messagingDTO.getlMessagingType().toString());


			// Map the updated text to the content and use CRLFs to format as required
			content.append(replacedMessageValue).append(CRLF);
		} else {
			// A message was supplied, simply append the full message to the content
			// instead of replacing the place holders.
			content.append(messagingDTO.getlMessage()).append(CRLF);
		}

		// The body always ends with CRLF; a supplied message is used verbatim, with no placeholder
		// substitution or HTML escaping.
		map.put("content", content.toString());

		return map;

	}

	/**
	 * Converts a MessagingDTO to a map of Placeholder keys and replacement value strings.
	 * Placeholder keys must match those in Messaging.properties
	 */
	private static Map<String, String> getValueMap(MessagingDTO messagingDTO) {
		// Patient, current care spell and recipient are used without null checks, so the DTO must
		// carry them. Referral details, referring hospital and hub hospital may be null and fall
		// back to "n/a" or empty text.
		User currentUser = messagingDTO.getCurrentUser();
		Patient patient = messagingDTO.getlPatient();
		Map<String, String> replaceValues = new HashMap<>();

		CareSpell currentCareSpell = messagingDTO.getlCurrentCareSpell();

        String PrimaryClinicianName = null;

		// Read afresh from WebApp.properties rather than taken from the static flag, and compared
		// case-insensitively below.
		String maskDataFlag = WebApp.properties.getProperty(MESSAGING_MASK_PATIENT_DETAILS_PROPERTY, "false");

		// Inbox messages always show unmasked patient details, whatever the property says.
		if (messagingDTO.getlMessagingType().toString().equals(MessagingConstants.MessagingTypeEnum.INBOX.toString())) {
			maskDataFlag = "false";
		}

		if (maskDataFlag.equalsIgnoreCase("true")) {

			// Masking covers only name, NHS number, hospital number and referring hospital number;
			// every other value is used as is.
			String maskedPatientFullName = DataMaskingAlgorithm.maskStringData(patient.getFullName());
			String maskedNhsNumber = DataMaskingAlgorithm.maskStringData(patient.getNhsNumber());
			String maskedHospitalNumber = DataMaskingAlgorithm.maskStringData(patient.getHospitalNumber());
		
			// Left empty rather than masked when the DTO has no referral details.
			String maskedReferringHospitalNumber = "";
			if(messagingDTO.getlReferralDetails() != null)
				maskedReferringHospitalNumber = DataMaskingAlgorithm.maskStringData(messagingDTO.getlReferralDetails().getReferringHospitalNumber());

			replaceValues.put("PatientName", maskedPatientFullName);
			replaceValues.put("PatientNhsNumber",maskedNhsNumber);
			replaceValues.put("PatientHospitalNumber", maskedHospitalNumber);
			replaceValues.put("PatientReferringHospitalNumber", maskedReferringHospitalNumber);
		} else {
			replaceValues.put("PatientName", patient.getFullName());
			replaceValues.put("PatientNhsNumber", patient.getNhsNumber());
			// Unlike the masked branch, a missing hospital number becomes "n/a" here.
			replaceValues.put("PatientHospitalNumber", patient.getHospitalNumber() != null ? patient.getHospitalNumber() : "n/a");
			
			String referringHospitalNumber = "";
			if(messagingDTO.getlReferralDetails() != null) {
				referringHospitalNumber = messagingDTO.getlReferralDetails().getReferringHospitalNumber();
			}
			replaceValues.put("PatientReferringHospitalNumber", referringHospitalNumber);
		}
		
		if(currentCareSpell.getReferralDetails() != null) {
			// A team referral with no primary clinician shows "Any", and a set clinician shows
			// their username. In every other case the value stays null and later becomes empty
			// text with a warning.
			if(currentCareSpell.getPrimaryClinician() == null && currentCareSpell.getReferralDetails().getTeam()) {
				PrimaryClinicianName = "Any";
			} else if(messagingDTO.getlCurrentCareSpell().getPrimaryClinician() != null) {
				PrimaryClinicianName = messagingDTO.getlCurrentCareSpell().getPrimaryClinician().getUsername();
			}
		}
		
		// Referring user, specialist and definition title are filled only when the referral names
		// a referring user; otherwise all five fall back to "n/a".
		if(messagingDTO.getlCurrentCareSpell().getReferralDetails() != null && currentCareSpell.getReferralDetails().getReferredFromUser() != null) {
			replaceValues.put("ReferringUserFullName", currentCareSpell.getReferralDetails().getReferredFromUser().getFullName());
			replaceValues.put("ReferringUserName", currentCareSpell.getReferralDetails().getReferredFromUser().getUsername());
			
			if(currentCareSpell.getReferralDetails().getReferringSpecialistUser() != null) {
				replaceValues.put("ReferringSpecialistFullName", currentCareSpell.getReferralDetails().getReferringSpecialistUser().getFullName());
				replaceValues.put("ReferringSpecialistUserName", currentCareSpell.getReferralDetails().getReferringSpecialistUser().getUsername());
			} else {
			replaceValues.put("ReferringSpecialistFullName", "n/a");
			replaceValues.put("ReferringSpecialistUserName", "n/a");
			}
			// Without a referral definition no key is added, so "<ReferralDefinitionTitle>" is
			// left as written in the template.
			if(currentCareSpell.getReferralsDefinition() != null) {
				replaceValues.put("ReferralDefinitionTitle", currentCareSpell.getReferralsDefinition().getTitle());
			}
		} else {
			replaceValues.put("ReferringUserFullName", "n/a");
			replaceValues.put("ReferringUserName", "n/a");
			replaceValues.put("ReferringSpecialistFullName", "n/a");
			replaceValues.put("ReferringSpecialistUserName", "n/a");
			replaceValues.put("ReferralDefinitionTitle", "n/a");
		}
		
		// A named referred-to user takes precedence over the team flag, which gives "Any"; when
		// neither applies, both values are "n/a".
		if(messagingDTO.getlCurrentCareSpell().getReferralDetails() != null && currentCareSpell.getReferralDetails().getReferredToUser() != null) {
			replaceValues.put("ReferredToUserName", currentCareSpell.getReferralDetails().getReferredToUser().getUsername());
			replaceValues.put("ReferredToFullName", currentCareSpell.getReferralDetails().getReferredToUser().getFullName());
		} else if(messagingDTO.getlCurrentCareSpell().getReferralDetails() != null && currentCareSpell.getReferralDetails().getTeam()) {
			replaceValues.put("ReferredToUserName", "Any");
			replaceValues.put("ReferredToFullName", "Any");
		} else {
			replaceValues.put("ReferredToUserName", "n/a");
			replaceValues.put("ReferredToFullName", "n/a");
		}

		// A null current user means no person started the message, and it is shown as "System".
		if (currentUser != null) {
			replaceValues.put("currentUserName", currentUser.getUsername());
			replaceValues.put("currentUserFullName", currentUser.getFullName());
		} else {
			// System performed a messaging
			replaceValues.put("currentUserName", "System");
			replaceValues.put("currentUserFullName", "System");
		}
		
		if(StringUtils.isNotEmpty(messagingDTO.getLformName())) {
			replaceValues.put("formname", messagingDTO.getLformName());
		} else {
			replaceValues.put("formname", "");
		}
		
		// These values go in as the DTO returns them and may be null; replaceThePlaceHolders turns
		// null or empty values into empty text.
		replaceValues.put("PrimaryClinician", PrimaryClinicianName);
		replaceValues.put("link", messagingDTO.getLink());
		replaceValues.put("AccessionNumber", messagingDTO.getlAccessNumber());
		replaceValues.put("TimeRequested", messagingDTO.getlTimeRequested());
		replaceValues.put("TimeExpected", messagingDTO.getlTimeExpected());
		replaceValues.put("modeOfTransfer", messagingDTO.getlModeOfTransfer());
		replaceValues.put("ErrorDescription", messagingDTO.getErrorDescription());
		if (messagingDTO.getlReferringHospital() != null) {
			replaceValues.put("ReferringHospitalOrgCode", messagingDTO.getlReferringHospital().getHospitalCode());
		} else {
			replaceValues.put("ReferringHospitalOrgCode", "n/a");
		}
		replaceValues.put("toUserName", messagingDTO.getlToUser().getUsername());
		replaceValues.put("toUserFullName", messagingDTO.getlToUser().getFullName());
		
		// Stays empty when no hub hospital is set.
		String mainHospitalName = "";
		if (messagingDTO.getlHubHospital() != null) {
			mainHospitalName = messagingDTO.getlHubHospital().getHospitalName();
		}
		replaceValues.put("mainHospitalName", mainHospitalName);
		
		// Falls back to the DTO's remote hospital name when no referring hospital is attached.
		String hospitalName = messagingDTO.getlReferringHospital() != null
				? messagingDTO.getlReferringHospital().getHospitalName()
				: messagingDTO.getlRemoteHospitalName();
				replaceValues.put("ReferringHospitalName", hospitalName);
		return replaceValues;

	}

	/**
	 * Find a template key value from the properties resource.
	 */
	private static String getKeyValue(String key) {
		// Retries the load when an earlier attempt failed. It returns null while loading keeps
		// failing, and also for an unknown key.
		if (properties == null) {
			initialiseProperties();
		}
		return (properties != null) ? properties.getProperty(key) : null;
	}

	/**
	 * Retrieves the properties file and initialises them into memory.
	 */
	private static void initialiseProperties() {
		log.debug("Setting up " + MESSAGING_PROPS_FILENAME);
		// The leading slash makes the lookup relative to the classpath root.
		URL propsUrl = MessagingUtils.class.getResource(MESSAGING_PROPS_FILENAME);
		if (propsUrl != null) {
			try {
				final URI propsUri = propsUrl.toURI();
				if (propsUri.getPath() == null) {
					log.warn(MESSAGING_PROPS_FILENAME + " cannot be read as a file (" + propsUri + ") - messaging will not be available.");
					return;
				}
				// FileWatchProperties loads from a File, so the resource URL is converted to a
				// filesystem path first.
				final File propsFile = new File(propsUri);
				log.debug(MESSAGING_PROPS_FILENAME + " path is " + propsFile.getAbsolutePath());
				// The wrapped Properties becomes the shared store only after load succeeds; on
				// either exception, properties keeps its earlier value.
				FileWatchProperties fwp = new FileWatchProperties(new NullCheckProperties(new ReferentialProperties
						(new Properties())));
				fwp.load(propsFile);
				properties = fwp;
			} catch (URISyntaxException uriSyntaxException) {
				log.error("URIException - messaging will not be available. " + uriSyntaxException);
			} catch (IOException ioException) {
				log.error("IOException - messaging lookup will not be available. " + ioException);
			} catch (IllegalArgumentException illegalArgumentException) {
				log.error(MESSAGING_PROPS_FILENAME + " is not a file - messaging will not be available. " + illegalArgumentException);
			}
		} else {
			log.error(MESSAGING_PROPS_FILENAME + " not found - messaging service will not be available.");
		}
	}

	/**
	 * Take a message template and substitute the first occurrence of each "<token>" place-holder
	 * with the matching value from the map.
	 *
	 * @param templateText            the message template
	 * @param mapOfPlaceholdersAndValues map of keys and replacements value strings. Must match Messaging.properties tokens
	 * @param messagingType           the messaging type, used to decide whether values are HTML-escaped and turned into links
	 * @return the message with place holders replaced, or "(error)" if the template is empty.
	 * Null or empty replacement values are substituted with an empty string.
	 */
	private static String replaceThePlaceHolders(String templateText,
                                                 Map<String, String> mapOfPlaceholdersAndValues,
                                                 String messagingType)
	{
		// An empty template yields the text "(error)" instead of an exception.
		if (StringUtils.isEmpty(templateText)) {
			return "(error)";
		}
		assert mapOfPlaceholdersAndValues != null;

		StringBuilder resultWithReplacedTokens = new StringBuilder(templateText);

		// Iterate through set of tokens which we want to replace
		for(String tokenName: mapOfPlaceholdersAndValues.keySet()) {

			// Are place holders present?
			if (resultWithReplacedTokens.indexOf("<" + tokenName + ">") >= 0) {
				// Only the first occurrence is found, so a repeated token is replaced once and
				// later copies stay as "<token>". For example, in "Dear <toUserName>," the token
				// starts at 5 and has 10 characters, so the end is 5 + 10 + 2 = 17, and replacing
				// [5, 17) with "jsmith" gives "Dear jsmith,".
				int startPosition = resultWithReplacedTokens.indexOf("<" + tokenName + ">");
				int endPosition = startPosition + tokenName.length() + 2; // +2 for the <>

				// Tokens are taken in HashMap iteration order, which is unspecified.
				String replacementValue = mapOfPlaceholdersAndValues.get(tokenName);
				// Null or empty values are logged and replaced by empty text, so the placeholder
				// is still removed from the message.
				if(StringUtils.isEmpty(replacementValue)) {
					replacementValue = "";
					log.warn("Bad string replacement - check your tokens in Messaging.properties: " + tokenName);
				}
				if (messagingType.equals(MessagingConstants.MessagingTypeEnum.INBOX.toString())) {
					// Escaping happens before textToLink, so the anchor markup it adds stays
					// intact while the value inside it is escaped.
					replacementValue = Hl7HtmlUtil.escapeHtml(replacementValue);
				}
				replacementValue = textToLink(messagingType,tokenName, replacementValue);
				
				// Insert value into superstring at location
				resultWithReplacedTokens.replace(startPosition, endPosition, replacementValue);
			}
		}
		
		return resultWithReplacedTokens.toString();

	}

	/**
	 * Convert plain text to an HTML anchor tag for inbox messages
	 * @param messagingType 
	 * @param token 
	 * @param replacementValue
	 */
	private static String textToLink(String messagingType, String token, String replacementValue) {

		// Only transform in inbox messages.
		if (messagingType.equals(MessagingConstants.MessagingTypeEnum.INBOX.toString())) {
			// The href and the visible text use the same value, which for inbox messages has
			// already been escaped by the caller.
			if (token.equals("link")) {
				replacementValue = "<a href='" + replacementValue + "' >" + replacementValue + "</a>";
			} else if (token.equals("fromUserName")) {
				// The same anchor form, but with a mailto: prefix on the href.
				replacementValue = "<a href='mailto:" + replacementValue + "' >" + replacementValue + "</a>";
			}
		}
		// Non-inbox types and every other token come back unchanged.
		return replacementValue;
	}

	public static boolean anonymousEmails() {
		// Reports the flag read at class load; it does not reflect the INBOX override applied in
		// getValueMap.
		return maskDataFlag;
	}

}
