/*
 * Holds the fixed set of audit event descriptions as public string constants and offers a reverse
 * lookup from description text to constant name. getauditConstantsMap walks every declared field
 * by reflection, so any field added to the class, event or not, joins the map with no further
 * change. Each call builds a new map.
 */
package com.ralvovio.constants;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class AuditConstants {

	/**
	 * For each constant, getauditConstantsMap uses the string value as the key and returns the
	 * field name.
	 */
	public static final String Password_Changed = "Password changed";

	public static final String Patient_Profile_Modified = "Patient Details Modified";

	public static final String User_LogIn = "User LogIn";

	public static final String User_Logout = "User LogOut";

	public static final String User_LogIn_Failed = "User LogIn Failed";

	public static final String User_Account_Locked = "User Account Locked";

	public static final String Email_Message_Sent = "Email Message Sent";

	public static final String Notification_Messagesent = "Notification Message Sent";

	/**
	 * Values need not echo the field name; Add_Current_Patient_TO_Meeting is reached from "Current
	 * Patient To Meeting".
	 */
	public static final String Add_Current_Patient_TO_Meeting = "Current Patient To Meeting";

	public static final String Add_CareSpell = "Add Care Spell";
	
	public static final String Edit_CareSpell = "Edit Care Spell";

	public static final String Edit_Current_Meeting = "Meeting Edited";

	public static final String Patient_Added_To_Meeting = "Patient added to meeting";

	public static final String Patient_In_Meeting = "Patient In meeting";

	public static final String Patient_Deletion_Meeting = "Patient Deleted From Meeting";

	/**
	 * Every value must stay distinct across the class, because the reverse map is keyed on values
	 * and a repeated value keeps only one field name.
	 */
	public static final String Import_Form_Definition = "Import Form Definition";

	public static final String Named_Lists_Imported = "Named Lists Imported";

	public static final String Named_Lists_Deleted = "Named Lists Deleted";

	public static final String List_Created = "List Created";
	
	public static final String List_Item_Added = "List Item Added";

	public static final String List_Item_Deleted = "List Item Deleted";

	public static final String List_Updated = "List Updated";

	public static final String List_Item_Value_Modified = "List Item Value Modified";

	public static final String List_Item_Key_Modified = "List Item Key Modified";

	public static final String Import_Patient = "Patient Imported";

	public static final String Exporting_Patient_Reporting_Database = "Exported To Reporting DB";

	public static final String Referrals_Detailed_Report_Viewed = "Referrals Report Viewed";

	public static final String Form_Saved = "Form Saved";

	public static final String Form_Deleted = "Form Deleted";

	public static final String Form_Updated = "Form Updated";

	public static final String Form_Viewed = "Form Viewed";

	public static final String Form_Value_Added = "Value Added";
	
	public static final String Form_Value_Changed = "Value Changed";

	public static final String Form_Value_Removed = "Value Removed";

	/**
	 * Form_Lable_Added and Form_Lable_Changed differ in value from Form_Label_Added and
	 * Form_Label_Changed further down ("Lable Added" versus "Form Label Added"), so all four are
	 * separate keys in the reverse map.
	 */
	public static final String Form_Lable_Added = "Lable Added";

	public static final String Form_Lable_Changed = "Lable Changed";

	public static final String Form_Comment_Added = "Comment Added";

	public static final String Form_Comment_File_Uploaded = "Comment File Uploaded";

	/**
	 * Create, delete and update events exist for each level of the form structure, from group down
	 * to field.
	 */
	public static final String Form_Group_Created = "Form Group Created";

	public static final String Form_Definition_Created = "Form Definition Created";

	public static final String Form_Page_Created = "Form Page Created";

	public static final String Form_Section_Created = "Form Section Created";

	public static final String Form_Field_Created = "Form Field Created";

	public static final String Form_Group_Deleted = "Form Group Deleted";

	public static final String Form_Definition_Deleted = "Form Definition Deleted";

	public static final String Form_Page_Deleted = "Form Page Deleted";

	public static final String Form_Section_Deleted = "Form Section Deleted";

	public static final String Form_Field_Deleted = "Form Field Deleted";

	public static final String Form_Domain_Updated = "Form Domain Updated";

	public static final String Form_Group_Updated = "Form Group Updated";

	public static final String Form_Definition_Updated = "Form Definition Updated";

	public static final String Form_Page_Updated = "Form Page Updated";

	public static final String Form_Section_Updated = "Form Section Updated";

	public static final String Form_Field_Updated = "Form Field Updated";

	public static final String Patient_Referred = "Patient Referred";

	public static final String PDF_Generation = "PDF Forms";

	public static final String PDF_Patient_Details = "PDF Patient Details";

	public static final String Patient_Created = "Patient Created";

	public static final String Patient_Updated = "Patient Details Updated";

	public static final String Response_Sent = "Response Sent";

	public static final String Response_Received = "Response Received";

	public static final String Response_Not_Received = "Response Not Received";

	public static final String Image_Requested = "Image Requested";

	public static final String Image_Arrived = "Image Arrived";

	public static final String Image_Not_Arrived = "Image Not Arrived";

	/**
	 * The field name and the value are spelled differently: getauditConstantsMap().get("Image
	 * Transfer Cancelled") returns "Image_Transfer_Cancled", so lookups must use the value text.
	 */
	public static final String Image_Transfer_Cancled = "Image Transfer Cancelled";

	public static final String Image_Transfer_InProgress = "Image Transfer In Progress";

	public static final String Patient_Details_Viewed = "Patient Details Viewed";

	public static final String Patient_Referral_Completed = "Referral Completed";

	public static final String Image_Status = "Image Status";

	public static final String Forgot_Password_Request = "Forgot Password Request";

	public static final String Reset_Password_Request = "Reset Password Request";

	public static final String Patient_Deleted = "Patient Deleted";

	public static final String Request_Login_Account = "Request Login Account";

	public static final String User_Deletion = "User Deleted";

	/**
	 * These two are not event descriptions, yet reflection still adds them to the reverse map,
	 * under the keys "true" and "All".
	 */
	public static final String Audit_Record_Display = "true";

	public static final String Alert_Type_All_Records = "All";

	public static final String Lock_Form = "Form Locked";

	public static final String Referral_Pathway_Created = "Referral Pathway Created";

	public static final String Referral_Pathway_Updated = "Referral Pathway Updated";

	public static final String Referral_Pathway_Deleted = "Referral Pathway Deleted";

	public static final String Patient_Summary_Created = "Patient Summary Created";

	public static final String Patient_Summary_Updated = "Patient Summary Updated";

	public static final String Patient_Summary_Deleted = "Patient Summary Deleted";

	/**
	 * The value differs from the field name; the reverse map returns "Meeting_Blog_Post" for
	 * "Virtual MDT Comment Added".
	 */
	public static final String Meeting_Blog_Post = "Virtual MDT Comment Added";
	
	public static final String Lock_Meeting = "Lock Meeting";

	public static final String Lock_Meeting_Blog = "Lock Virtual Meeting Discussion";

	public static final String Unlock_Meeting_Blog = "Unlock Virtual Meeting Discussion";

	public static final String Delete_Meeting_Blog_Post = "Delete Virtual Meeting Discussion Comment";

	public static final String Access_Violation = "Access Violation";

	public static final String Server_Startup = "Starting Server";

	public static final String Server_Shutdown = "Server Shutdown";

	public static final String XML_Generation = "Patient Details XML Generated";

	public static final String Pathology_Form_Created = "Pathology Form Created";

	public static final String Pathology_Form_Updated = "Pathology Form Updated";

	public static final String Form_Label_Changed = "Form Label Changed";

	public static final String Form_Label_Added = "Form Label Added";

	public static final String Hospital_Created = "Hospital Created";

	public static final String Hospital_Deleted = "Hospital Deleted";

	public static final String User_Created = "User Created";

	/**
	 * Submission states share the "NMDM Submission" prefix. Some suffixes are lower case
	 * ("deleted", "saved"), and map keys are exact, case-sensitive strings.
	 */
	public static final String NMDM_Submission_Initiated = "NMDM Submission Initiated";

	public static final String NMDM_Submission_Referred = "NMDM Submission Referred";

	public static final String NMDM_Submission_Responded = "NMDM Submission Responded";

	public static final String NMDM_Submission_Completed = "NMDM Submission Completed";

	public static final String NMDM_Submission_Assigned = "NMDM Submission Assigned";

	public static final String NMDM_Submission_Viewed = "NMDM Submission Viewed";

	public static final String NMDM_Submission_Deleted = "NMDM Submission deleted";

	public static final String NMDM_Submission_Saved = "NMDM Submission saved for later";

	public static final String Change_Patient_CareSpell = "Change Patient CareSpell";

	public static final String Meeting_Archive = "Meeting Archive";

	public static final String Referral_Pathway_Copy_Created = "Referral Pathway Copy Created";

	public static final String Meeting_Clone = "Meeting Clone";

	public static final String Carespell_Missing = "Carespell Missing";

	public static final String Referral_Added = "Referral Added";

	public static final String Patient_File_Deleted = "Patient File Deleted";

	public static final String Patient_File_Uploaded = "Patient File Uploaded";
	
	public static final String Form_Field_Banding_Created = "Form Field Banding Created";
	
	public static final String Form_Field_Banding_Removed = "Form Field Banding Removed";

	public static final String Primary_Clinician_Created = "Primary Clinician Created";

	public static final String Primary_Clinician_Updated = "Primary Clinician Updated";

	public static final String User_Account_UnLocked = "User Account UnLocked";

	/**
	 * Anything appended after this constant is picked up by getauditConstantsMap with no further
	 * change.
	 */
	public static final String Illegal_FileUpLoad = "Illegal File Upload";

	/**
	 * method to get audit constants map
	 * @return the map of audit constants
	*/
	public static Map<String, String> getauditConstantsMap(){
		// Keys are constant values and values are field names, the reverse of the declarations. If
		// a value repeats, whichever field getDeclaredFields returns later wins, and that order is
		// not guaranteed.
		Map<String, String> auditConstantsMap = new HashMap<String, String>();
		// All fields are static, so field.get ignores this instance; it serves only as a receiver
		// and as the source of the Class.
		AuditConstants bean = new AuditConstants();
		@SuppressWarnings({ "unchecked", "rawtypes" })
		Class c = bean.getClass();
		// Get the array of fields,
		Field[] fields = c.getDeclaredFields();

		for( Field field : fields ){
			try {
				// The call runs inside the declaring class, so private fields stay readable. A
				// field holding null would throw NullPointerException at toString, and neither
				// catch handles it.
				auditConstantsMap.put(field.get(bean).toString(), field.getName().toString());
			} catch (IllegalArgumentException e1) {
				// A failure is printed and that field is skipped, so the map can come back partial
				// instead of the call failing.
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			}
		}
		return auditConstantsMap;
	}
}
