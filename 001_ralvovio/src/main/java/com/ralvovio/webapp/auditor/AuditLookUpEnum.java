/*
 * Defines the fixed set of audit event kinds, each paired with a severity string that callers read
 * through getVal. Every constant carries "Info" except Response_Not_Received, Image_Not_Arrived
 * and Access_Violation, which carry "Error". The string sits in a per-constant field that a setter
 * can overwrite at run time.
 */
package com.ralvovio.webapp.auditor;

/**
 * Constant names are the identifiers that name() and valueOf() use; valueOf needs the exact
 * spelling and case and throws IllegalArgumentException for anything else.
 */
public enum AuditLookUpEnum {
	//USER
	Password_Changed("Info"), Patient_Profile_Modified("Info"),  User_LogIn("Info"), User_Logout("Info"), User_LogIn_Failed(
			"Info"), User_Account_Locked("Info"), User_Account_UnLocked("Info"),Email_Message_Sent("Info"),
	
	//MEETING - Alerts
	Notification_Messagesent("Info"),Add_Current_Patient_TO_Meeting("Info"),Add_CareSpell("Info"),Edit_CareSpell("Info"),
	
	Edit_Current_Meeting("Info"),Patient_Added_To_Meeting("Info"),Patient_In_Meeting("Info"),Patient_Deletion_Meeting("Info"),
	
	//Named Lists / Form Builder - Alerts
	Import_Form_Definition("Info"),Named_Lists_Imported("Info"),Named_Lists_Deleted("Info"),List_Created("Info"),
	
	List_Item_Added("Info"),List_Item_Deleted("Info"),List_Updated("Info"),List_Item_Value_Modified("Info"),
	
	List_Item_Key_Modified("Info"),Import_Patient("Info"),Exporting_Patient_Reporting_Database("Info"),
	
	Referrals_Detailed_Report_Viewed("Info"),Form_Saved("Info"),Form_Deleted("Info"),Form_Value_Added("Info"),
	
	Form_Value_Changed("Info"),Form_Value_Removed("Info"),Form_Lable_Added("Info"),Form_Lable_Changed("Info"),
	
	Form_Definition_Created("Info"),Form_Group_Created("Info"),Form_Page_Created("Info"),Form_Section_Created("Info"),
	
	Form_Field_Created("Info"),Form_Page_Deleted("Info"),Form_Section_Deleted("Info"),Form_Field_Deleted("Info"),
	
	Form_Group_Deleted("Info"),Form_Page_Updated("Info"),Form_Section_Updated("Info"),Form_Field_Updated("Info"),
	
	Form_Group_Updated("Info"),Form_Definition_Deleted("Info"),Form_Definition_Updated("Info"),Form_Updated("Info"),
	
	//REFERRALS - Alerts
	Patient_Referred("Info"),PDF_Generation("Info"),PDF_Patient_Details("Info"),Patient_Created("Info"),
	
	Response_Sent("Info"),Response_Received("Info"),Response_Not_Received("Error"),Form_Viewed("Info"),
	
	Image_Requested("Info"),Image_Arrived("Info"),Image_Not_Arrived("Error"),Image_Transfer_Cancled("Info"),
	
	Image_Transfer_InProgress("Info"),
	
	Patient_Details_Viewed("Info"),Patient_Referral_Completed("Info"),Image_Status("Info"),
	
	// Auditor records view by Alert Type - Alerts.
	USER_AuditRecord_AlertType("Info"),USER_Audit_Display_Record("Info"),User_Deletion("Info"),
	
	PATIENT_AuditRecord_AlertType("Info"),PATIENT_Audit_Display_Record("Info"),Audit_Record_Display("Info"), 
	
	Alert_Type_All_Records("Info"),Forgot_Password_Request("Info"), Reset_Password_Request("Info"),
	
	Patient_Deleted("Info"),Patient_Updated("Info"),
	
	Request_Login_Account("Info"),
	
	Lock_Form("Info"),
	
	Referral_Pathway_Created("Info"), Referral_Pathway_Updated("Info"), Referral_Pathway_Deleted("Info"),
	Patient_Summary_Created("Info"), Patient_Summary_Updated("Info"), Patient_Summary_Deleted("Info"),
	
	Meeting_Blog_Post("Info"), 
	
	Lock_Meeting("Info"), 
	
	Lock_Meeting_Blog("Info"), Unlock_Meeting_Blog("Info"), Delete_Meeting_Blog_Post("Info"),
	
	Access_Violation("Error"),  
	
	Server_Startup("Info"), Server_Shutdown("Info"), XML_Generation("Info"), 
	
	Pathology_Form_Created("Info"), Pathology_Form_Updated("Info"),
	
	/**
	 * These are separate constants from Form_Lable_Changed and Form_Lable_Added above, so each
	 * spelling resolves only to itself in valueOf and in comparisons.
	 */
	Form_Label_Changed("Info"), Form_Label_Added("Info"), 
	
	Hospital_Created("Info"), Hospital_Deleted("Info"),
	
	User_Created("Info"),
	
	//NMDM Responses
	NMDM_Submission_Initiated("Info"),NMDM_Submission_Referred("Info"),NMDM_Submission_Responded("Info"),NMDM_Submission_Completed("Info"),NMDM_Submission_Assigned("Info"),NMDM_Submission_Viewed("Info"),NMDM_Submission_Saved("Info"),
	
	Change_Patient_CareSpell("Info"),
	
	Meeting_Clone("Info"),
	
	Referral_Pathway_Copy_Created("Info"),
	
	Carespell_Missing("Info"),
	
	Meeting_Archive("Info"),
	Patient_File_Deleted("Info"),
	Patient_File_Uploaded("Info"),
	Referral_Added("Info"),
	Form_Comment_Added("Info"),
	Form_Comment_File_Uploaded("Info"),
	Primary_Clinician_Created("Info"),
	Primary_Clinician_Updated("Info"),
	/**
	 * The semicolon ends the constant list; constants added after this last one leave the ordinals
	 * of all earlier constants unchanged, while inserting one elsewhere shifts them.
	 */
	Illegal_FileUpLoad("Info");
	
	
	
	/**
	 * Severity label set once per constant by the constructor; it is not final, so it can change
	 * after the enum is initialised.
	 */
	private String val;

	private AuditLookUpEnum(String val) {

		this.val = val;
	}

	/**
	 * Returns the current severity, which is "Info" or "Error" unless setVal has replaced it.
	 */
	public String getVal() {
		return val;
	}

	/**
	 * Every constant is a single shared instance, so a call here changes what getVal returns for
	 * that constant everywhere in the JVM, not just for the caller.
	 */
	public void setVal(String val) {
		this.val = val;
	}

}
