/*
 * Shared constants for referral form and field names, plus two date and time formatters. Classes
 * that implement or reference the interface use them.
 */
package com.ralvovio.referrals.constants;

import com.ralvovio.util.SynchronizedDateFormat;

import java.text.SimpleDateFormat;

public interface ReferralFieldConstants
{
	/**
	 * Interface fields are implicitly public, static and final, so both formatters are single
	 * shared instances. This one gives two-digit day and month and four-digit year, separated by
	 * slashes.
	 */
	public static SimpleDateFormat sdf = new SynchronizedDateFormat("dd/MM/yyyy");
	/**
	 * Hours on a 24-hour clock and minutes, each two digits, separated by a colon.
	 */
	public static SimpleDateFormat sdfHour = new SynchronizedDateFormat("HH:mm");
	
	/**
	 * FORM_ constants name whole forms; FIELD_ constants name fields within those forms.
	 */
	public static final String FORM_REFERRAL_METADATA = "ReferralMetaData";
	public static final String FORM_REFERRAL = "Referral";
	public static final String FORM_PRETREATMENTCTSCAN = "PreTreatmentCTScan";
	public static final String FORM_PRETREATMENTMRISCAN = "PreTreatmentMRIScan";
	public static final String FORM_PRETREATMENTPETCTSCAN = "PreTreatmentPETCTScan";
	public static final String FORM_POSTCHEMOCTSCAN = "PostChemoCTScan";
	public static final String FORM_POSTCHEMOMRISCAN = "PostChemoMRIScan";
	public static final String FORM_OTHERSCAN = "OtherScan";
	public static final String FORM_HISTOLOGY = "Histology";
	public static final String FORM_GENERALBLOODTESTRESULTS = "GeneralBloodTestResults";
	public static final String FORM_RESPONSE = "Response";
	public static final String FIELD_REFERRAL_DATE = "ReferralDate";
	public static final String FIELD_REFERRAL_TIME = "ReferralTime";
	public static final String FIELD_RESPONSE_DATE = "ResponseDate";
	public static final String FIELD_RESPONSE_TIME = "ResponseTime";
	public static final String FIELD_ACKNOWLEDGEMENT_DATE = "AcknowledgementDate";
	public static final String FIELD_ACKNOWLEDGEMENT_TIME = "AcknowledgementTime";
	public static final String FIELD_REFERRING_USER = "ReferringUser";
	public static final String FIELD_REFERRING_HOSP_CODE = "ReferringHospitalCode";
	public static final String FIELD_REFERRING_HOSP_NAME = "ReferringHospitalName";
	public static final String FIELD_REFERRED_TOUSER = "ReferredToUser";
	public static final String FIELD_REFERRAL_DATEOFINFORMATION = "DateOfInformation";
	/**
	 * All six scan forms use the same field name "DateOfScan", so only the form constant tells
	 * them apart.
	 */
	public static final String FIELD_PRETREATMENTCTSCAN_DATEOFSCAN = "DateOfScan";
	public static final String FIELD_PRETREATMENTMRISCAN_DATEOFSCAN = "DateOfScan";
	public static final String FIELD_PRETREATMENTPETCTSCAN_DATEOFSCAN = "DateOfScan";
	public static final String FIELD_POSTCHEMOCTSCAN_DATEOFSCAN = "DateOfScan";
	public static final String FIELD_POSTCHEMOMRISCAN_DATEOFSCAN = "DateOfScan";
	public static final String FIELD_OTHERSCAN_DATEOFSCAN = "DateOfScan";
	public static final String FIELD_HISTOLOGY_DATEOFREPORT = "DateOfReport";
	public static final String FIELD_GENERALBLOODTESTRESULTS_DATEOFDOCUMENT = "DateOfDocument";
	/**
	 * Its value starts with a lowercase letter, unlike FIELD_REFERRAL_DATEOFINFORMATION's
	 * "DateOfInformation", so the two strings are not equal.
	 */
	public static final String FIELD_RESPONSE_DATE0FINFORMATION = "dateOfInformation";
	public static final String FIELD_IMAGE_TRANSPORT = "ImageTransport";		
	public static final String FIELD_RESPONSE_TITLE = "title";
	/**
	 * Same string as FORM_RESPONSE; here it names a field inside the Response form rather than the
	 * form itself.
	 */
	public static final String FIELD_RESPONSE_RESPONSE = "Response";	
}
