/*
 * Binds an invitation request for a meeting: the meeting being edited, the action, selected values
 * and an uploaded file. reset or setMeeting must supply the meeting before validate runs. validate
 * writes the four checkbox flags onto that meeting and, when file attachment is ticked, either
 * moves the upload onto it or returns an error message. A null return from validate means the
 * input passed.
 */
package com.ralvovio.emdt.struts.forms;

import com.ralvovio.entities.Meeting;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.web.multipart.MultipartFile;

public class SendInvitationForm  {

	private static final long serialVersionUID = -7863538385671763903L;
	public static final String SAVE_AND_INVITE = "Save and Invite";

	private Meeting meeting; 
	private String action;
	private String[] selected;
	private MultipartFile file;
	
	private boolean prgRedirect = false;

	public boolean isPrgRedirect() {
		return prgRedirect;
	}

	public void setPrgRedirect(boolean prgRedirect) {
		this.prgRedirect = prgRedirect;
	}

	 public String validate(HttpServletRequest request){
		 // An unchecked HTML checkbox sends no parameter at all. So the presence of the parameter,
		 // whatever its value, sets each flag true, and its absence sets the flag false.
		 String attachFile = request.getParameter("meeting.cbAttachFile");
		 boolean checkFile =  (attachFile != null);
		 this.meeting.setCbAttachFile(checkFile);
		 
       String attachPdf = request.getParameter("meeting.cbAttachPDF");
 	  boolean checkPdf =  (attachPdf != null);
 	  this.meeting.setCbAttachPDF(checkPdf);
 	  
		 String attachPatient = request.getParameter("meeting.cbEmailSummaryId");
		 boolean checkPatient =  (attachPatient != null);
		 this.meeting.setCbEmailSummaryId(checkPatient);
		 
	      String attachLink = request.getParameter("meeting.cbOveriewWithLink");
		 boolean checkLink =  (attachLink != null);
		 this.meeting.setCbOveriewWithLink(checkLink);
		 
		 if(this.meeting.isCbAttachFile()){
				// If the box is ticked but there is no upload, or the upload is empty, the message
				// is returned. Otherwise the file is attached to the meeting and the method falls
				// through to return null.
				if ((getFile() == null) || (getFile().isEmpty())){ 
			    	return "Please browse and attach a file"; 
			    } else { 
			        meeting.setUploadMeetingSummaryFile(getFile());
			    } 
			}

		 return null;
	 }
	
	public void reset(Meeting editMeeting) {
		// Clears any earlier selection to an empty, non-null array while taking the meeting to
		// edit.
		this.selected = new String[0];
		this.meeting = editMeeting;
	}
	
	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public Meeting getMeeting() {
		return meeting;
	}

	public void setMeeting(Meeting meeting) {
		this.meeting = meeting;
	}

	public String[] getSelected() {
		return selected;
	}

	public void setSelected(String[] selected) {
		this.selected = selected;
	}

	public MultipartFile getFile() {
		return file;
	}

	public void setFile(MultipartFile file) {
		this.file = file;
	}

}
