/*
 * Holds the referrals module's shared codes: referral and image transfer statuses, audit names and
 * actions, and referral methods and modes. It also turns those codes into display text. Messages
 * come from MessagesUtil, and path settings are read from the WebApp properties, with a logged
 * default for the imaging log path. The mapping methods compare codes by value, so null or unknown
 * codes fall through to an empty string or "Unknown" instead of throwing.
 */
package com.ralvovio.referrals.util;

import com.ralvovio.util.MessagesUtil;
import com.ralvovio.webapp.WebApp;

import java.text.SimpleDateFormat;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Referrals utilities class
 */
public class ReferralsUtil {
	
	private static final Logger log = LoggerFactory.getLogger(ReferralsUtil.class);
	
						// 0. Draft
	public static final Integer STATUS_INCOMPLETE = 0; 	
						// 1. Referred (unassigned for NMDM referrals)
	public static final Integer STATUS_REFERRED = 1;
		
						// 2. Response sent
	public static final Integer STATUS_RESPONSE_SENT = 2;
	
						// 3. Completed
	public static final Integer STATUS_COMPLETED = 3;
	
                        			// 4. Added to a meeting
	public static final Integer STATUS_ADDED_TO_MEETING = 4;
	//common for Tracking and Audits
	public static final String AUDIT_NAME = "PATIENT";
	/**
	 * Module and name values that tag tracking and audit records; the action strings below name
	 * the operation being recorded.
	 */
	public static final String AUDIT_MODULE = "REFERRALS";
	public static final String IMAGING_AUDIT_NAME="IMAGING";
	public static final String ACTION_REREFERRAL = "REREFERRAL";
	public static final String ACTION_SAVE = "SAVE";
	public static final String ACTION_SEARCH = "SEARCH";
	public static final String ACTION_SEND_REFERRAL = "SEND";
    public static final String ACTION_RESET = "RESET";
    public static final String ACTION_SHOW_PATIENT = "SHOW_PATIENT";
	
	//imaging
	public static final Integer IMAGE_STATUS_REQUESTED = 0;
	/**
	 * Image transfer status codes 0 to 4, which the two imaging message methods map to text.
	 */
	public static final Integer IMAGE_STATUS_SENT_TRANSFERINPROGRESS = 1;
	public static final Integer IMAGE_STATUS_ARRIVED_TRANSFERCOMPLETED = 2;
	public static final Integer IMAGE_STATUS_TRANSFERCANCELED = 3;
	public static final Integer IMAGE_STATUS_TRANSFERFAILED = 4;
	
	public final static SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

	//Referrals method
	public static final int METHOD_DEPARTMENTALREFERRALS = 0;
	public static final int METHOD_HUBTOSPOKEREFERRALS = 1;
	public static final int METHOD_SERVERTOSERVERREFERRALS=2;
	public static final int METHOD_TONHSeREFERRALS=3; //To NHSe 
	public static final int METHOD_FROMNHSeREFERRALS=4; //From NHSe 
	
	// Audit
	public static final String AUDIT_USER = "USER";
	public static final String FIELD_LABEL_REPORT = "Report";
	public static final String FIELD_LABEL_INFORMATION = "Information";
	
	// EMDT Audit
	public static final String AUDIT_MODULE_EMDT = "EMDT";
	public static final String AUDIT_NAME_LIST = "NAMED LISTS";
	public static final String ACTION_DELETE_REFERRAL = "DELETE";
	
	public static final Integer LOW = 1;
	public static final Integer MEDIUM = 2;
	public static final Integer HIGH = 3;
	
	/**
	 * Referral mode codes that getReferralMode turns into labels; any other value, including null,
	 * gives an empty string.
	 */
	public static final Integer REFERRAL_MODE_EMDT = 1;
	public static final Integer REFERRAL_MODE_LETTER_FAX = 2;
	public static final Integer REFERRAL_MODE_EREFERRALS = 3;

	/**
	 * This function will get message for given resources keys
	 * 
	 */
	public static String getMessage(String key){
		return MessagesUtil.getMessage(key);
	}
	
	/**
	 * The varargs overload; the imaging methods below pass their English text to it as a single
	 * parameter.
	 */
	public static String getMessage(String key, String... params){
		return MessagesUtil.getMessage(key, params);
	}
	
	public static String getDefaultPrimarySite(){
		return WebApp.properties.getProperty("emdt.default.referral.speciality");
	}
	
	public static String getUniquePath(){
		return WebApp.properties.getProperty("emdt.basingstoke.uniqueStringPath");
	}
	/**
	 * Every branch uses Objects.equals, so a null status matches no constant and returns an empty
	 * string, as does any code outside 0 to 4.
	 */
	public static String getImagingStatusMessages(Integer status){
		if (Objects.equals(IMAGE_STATUS_REQUESTED, status)) { 
			return getMessage("imaging.status.tracking.requested","Image requested");
			
		} else if (Objects.equals(IMAGE_STATUS_SENT_TRANSFERINPROGRESS, status)) { 
			return getMessage("imaging.status.tracking.transferinprogress", "Image sent, transfer in progress");
			
		} else if (Objects.equals(IMAGE_STATUS_ARRIVED_TRANSFERCOMPLETED, status)) { 
			return getMessage("imaging.status.tracking.arrived", "Image has arrived - transfer completed");
			
		} else if (Objects.equals(IMAGE_STATUS_TRANSFERCANCELED, status)) { 
			return getMessage("imaging.status.tracking.cancelled", "Image transfer cancelled");
			
		} else if (Objects.equals(IMAGE_STATUS_TRANSFERFAILED, status)) { 
			return getMessage("imaging.status.tracking.failed", "Image transfer failed");
		} 			
		return "";
	}
	
	/**
	 * Uses the same codes as getImagingStatusMessages but returns shorter tracking labels. Null is
	 * handled here and checked last: it fails every Objects.equals test above, because the
	 * constants are never null. For example, status 1 gives the in-progress label, null gives the
	 * not-sent label and 7 gives an empty string.
	 */
	public static String getImgStatusMessagesForTracking(Integer status){
		if (Objects.equals(IMAGE_STATUS_REQUESTED, status)) { 
			return getMessage("view.images.status.requested","Requested");
			
		} else if (Objects.equals(IMAGE_STATUS_SENT_TRANSFERINPROGRESS, status)) { 
			return getMessage("view.images.status.inprogress", "In progress since");
			
		} else if (Objects.equals(IMAGE_STATUS_ARRIVED_TRANSFERCOMPLETED, status)) { 
			return getMessage("view.images.status.arrived", "Image arrived");
			
		} else if (Objects.equals(IMAGE_STATUS_TRANSFERCANCELED, status)) { 
			return getMessage("view.images.status.cancelled", "Cancelled");
			
		} else if (Objects.equals(IMAGE_STATUS_TRANSFERFAILED, status)) { 
			return getMessage("view.images.status.failed", "Failed");		
			
		} else if (status == null) { 
			return getMessage("view.images.status.notsent", "Image not sent");
		}		
		return "";
	}
	
    /**
     * Null is checked first because the intValue calls below would throw on it. Status 4, added to
     * meeting, has no branch here and shows as Unknown.
     */
    public static String getReferralStatusForTracking(Integer status){
    	if(status == null){
    		return "Unknown";
    	}else if(status.intValue() == STATUS_INCOMPLETE.intValue()){
    		return "Draft";
    	}else if(status.intValue() == STATUS_REFERRED.intValue()){
    		return "Referred";
    	}else if(status.intValue() == STATUS_RESPONSE_SENT.intValue()){
    		return "Response Sent";
    	} else if(status.intValue() == STATUS_COMPLETED.intValue()){
    		return "Completed";
    	} else {
    		return "Unknown";
    	}   	
    }
    
    /**
     * Differs from getReferralStatusForTracking in two cases: status 1 reads Unassigned instead of
     * Referred, and status 4 reads Added to meeting instead of Unknown.
     */
    public static String getNmdmReferralStatusForTracking(Integer status){
    	if(status == null){
    		return "Unknown";
    	}else if(status.intValue() == STATUS_INCOMPLETE.intValue()){
    		return "Draft";
    	}else if(status.intValue() == STATUS_REFERRED.intValue()){
    		return "Unassigned";
    	}else if(status.intValue() == STATUS_RESPONSE_SENT.intValue()){
    		return "Response Sent";
    	} else if(status.intValue() == STATUS_COMPLETED.intValue()){
    		return "Completed";
    	} else if(status.intValue() == STATUS_ADDED_TO_MEETING.intValue()){
    		return "Added to meeting";
    	} else {
    		return "Unknown";
    	}   	
    }

	 /**
     * @return path of the imaging tracking log
     */
	public static String getImageLog() {
		String dir = WebApp.properties.getProperty("referrals.imaging.tracking.log.path");
		// A missing property falls back to a fixed default and logs an error. Nothing caches the
		// result, so the error is logged again on every call.
		if(dir == null){
			dir = "_ftp://localhost";
			log.error("The property 'referrals.imaging.tracking.log.path' has not been set. Using default: " + dir);
		}
		return dir;
	}
	
	public static String getReferralMode(final Integer referralMode){
		// Calling equals on the constant lets a null referralMode fall through to the empty string
		// instead of throwing.
		if(REFERRAL_MODE_EMDT.equals(referralMode)){
			return "eMDT";
		}else if(REFERRAL_MODE_LETTER_FAX.equals(referralMode)){
			return "Letter/Fax";
		}else if(REFERRAL_MODE_EREFERRALS.equals(referralMode)){
			return "eReferrals";
		}else{
			return "";
		}
	}
}
