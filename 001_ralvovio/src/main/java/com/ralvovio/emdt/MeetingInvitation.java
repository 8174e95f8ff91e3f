/*
 * Builds and sends one email per attendee of a meeting, either an invitation (plain-text body, an
 * iCalendar attachment, and optionally an uploaded file and a PDF) or a follow-up summarising the
 * patients discussed. Both send methods first build SMTP session properties from
 * MailAuthentication. For each attendee they then create a session and MimeMessage, fill the body
 * through the matching body builder, and start a thread that sends through that attendee's
 * transport, connected and closed when authentication is on, or else calls Transport.send.
 * Callers set the attendees, and for follow-ups the includePatientDetails and includelink flags,
 * before calling a send method. The returned list holds per-attendee build failures, or "Emails
 * dispatched." when there were none.
 */
package com.ralvovio.emdt;

import com.ralvovio.emdt.reports.PatientSummaryView;
import com.ralvovio.emdt.reports.PatientSummaryViewFilter;
import com.ralvovio.emdt.reports.PatientSummaryViewGenerator;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.MeetingItem;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.event.Attendee;
import com.ralvovio.util.MailAuthentication;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.ListSession;
import com.ralvovio.webapp.WebApp;

import jakarta.activation.DataHandler;
import jakarta.activation.DataSource;
import jakarta.mail.BodyPart;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.property.CalScale;
import net.fortuna.ical4j.model.property.Description;
import net.fortuna.ical4j.model.property.Location;
import net.fortuna.ical4j.model.property.Method;
import net.fortuna.ical4j.model.property.Organizer;
import net.fortuna.ical4j.model.property.ProdId;
import net.fortuna.ical4j.model.property.Uid;
import net.fortuna.ical4j.model.property.Version;
import net.fortuna.ical4j.validate.ValidationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

/**
 * This class is used for sending emails to the meeting's invitees.
 */
public class MeetingInvitation {
	/**
	 * Every line of the plain-text bodies ends with this CR LF pair.
	 */
	private static final String CRLF = "\r\n";

	private static final Logger log = LoggerFactory.getLogger(MeetingInvitation.class);

	private Meeting meeting;
	/**
	 * Starts empty and is replaced wholesale by setAttendees. With an empty list, both send
	 * methods build nothing and return only "Emails dispatched.".
	 */
	private List<Attendee> attendees = new ArrayList<Attendee>(50);
	/**
	 * Read once from configuration in the constructor and used as the From address of every
	 * message.
	 */
	private String from;
	/**
	 * The organiser's address goes into Reply-To, so replies reach the organiser rather than the
	 * configured sender.
	 */
	private String replyTo;
	
	 /**
	     * The global date format for use in this class.  This is local time,
	     * for viewing by humans.
	     */
	    private SimpleDateFormat localDateFormat = new SimpleDateFormat("dd MMMM yyyy");
	
	     private SimpleDateFormat utcDateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
	    
	    EMDTApplication emdtApplication;
	    
	    //Object of MailAuthentication class used for authenticating the from address
		private MailAuthentication mailAuthenticator = new MailAuthentication();
		/**
		 * Read only by createBodyForFollowupEmail. The invitation path decides on patient details
		 * through the static getIncludePatientDetails instead. Defaults to false until the setter
		 * is called.
		 */
		private boolean includePatientDetails;
		/**
		 * When true, the follow-up body ends with the server link built by createLinkDetails.
		 * Defaults to false.
		 */
		private boolean includelink;

	/**
	 * @param meeting			The meeting to create an invitation for.
	 * @param app				The application this invitation belongs to.
	 */
public MeetingInvitation(Meeting meeting, EMDTApplication app) {
		super();
		
		// Makes the UTC pattern format instants in UTC rather than in the JVM's default zone.
		utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		this.meeting = meeting;
		this.emdtApplication= app;
		// Taken from the shared application properties under the invitation "from" key.
		this.from = WebApp.properties.getProperty("emdt.meeting.invitation.from");
		this.replyTo = meeting.getOrganiserEmailAddress(); // the organiser
	}

	/**
	 * Send the calendar invitation to each recipient individually.
	 */
	public List<String> sendInvitation(FormDomain formDomain) {
		
		// Gathers one message per attendee whose email could not be built. Send failures inside
		// the threads only reach the log.
		List<String> results= new ArrayList<>();

        // Mail session properties
		 Properties props = new Properties();
		 
	     // Properties.setProperty rejects null values, so a null from any of these getters throws
	     // before any attendee is processed. That exception is not caught here.
	     props.setProperty("mail.smtp.host", mailAuthenticator.getSmtpHost());
	     props.setProperty("mail.smtp.port", mailAuthenticator.getSmtpPort());
	     props.setProperty("mail.transport.protocol", mailAuthenticator.getTransportProtocol());
	     props.setProperty("mail.smtp.auth", mailAuthenticator.getSmtpMailAuthFlag());
	     //for sending mail in secure connection
	     String transportProtocol= mailAuthenticator.getTransportProtocol();
	     // The match ignores case, so "SMTPS" also turns on SSL; a null protocol leaves the plain
	     // SMTP settings as they are.
	     if (transportProtocol!=null && transportProtocol.equalsIgnoreCase("smtps")) {
	    	 props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
	    	 props.setProperty("mail.smtp.ssl.enable", "true");
	     }
	     
	   // Each attendee gets a separate message with a single TO recipient, so no attendee sees the
	   // other addresses.
	   for(Attendee att: this.attendees) {
		 	Session session;
		 	Message msg;
		    
		    try{
		    	// Get session
		    	 session = Session.getInstance(props, mailAuthenticator.getMailAuthentication());
		         // Instantiate a message
		        msg = new MimeMessage(session);
		    	// Asks for the transport of the configured protocol by name. The thread below uses
		    	// it for the explicit credentialed connect and send.
		    	final Transport threadTransport = session.getTransport(transportProtocol);// one transport for this attendee's thread
	    
		        // Set message date
		        msg.setSentDate(new Date());

		        // Set message from
		        msg.setFrom(new InternetAddress(this.from));
		        // Reply-To takes an array, so the single organiser address is wrapped in a
		        // one-element array.
		        InternetAddress[] replyToArray = new InternetAddress[1];
		        replyToArray[0] = new InternetAddress(this.replyTo);
		        msg.setReplyTo(replyToArray);
	
		        // Set message to
		        InternetAddress toAddress = new InternetAddress(att.getUser().getEmail(),
		                                                        att.getUser().getUsername());
		        msg.addRecipient(Message.RecipientType.TO, toAddress);
		        
		        // Set message subject
		        msg.setSubject("Meeting invitation: " + meeting.getTitle());
		        
		        
		     // create the Multipart and add its parts to it
		      Multipart mp = new MimeMultipart(); 
		        
		     // create and fill the first message part
		      BodyPart textPart = new MimeBodyPart();
		        // The body does not depend on the attendee, but it is rebuilt on every pass of the
		        // loop.
		        textPart.setText(createBody(formDomain));
		        mp.addBodyPart(textPart);
		        
		        BodyPart icsPart = new MimeBodyPart();
		        
		        // A null result means the calendar data failed validation. The message then goes
		        // out without a calendar part, and nothing is recorded in results.
		        String icsText = createIcsAttachment(att);
				if (icsText != null) {
					// The text/calendar content type lets mail clients recognise the attachment as
					// a calendar entry.
					DataSource ds = new ByteArrayDataSource(icsText, "text/calendar");
					icsPart.setDataHandler(new DataHandler(ds));
					icsPart.setFileName("MeetingInvitation.ics");
					mp.addBodyPart(icsPart);
		        }
		        
		        MimeBodyPart attachmentPart; 
		        // Each attachment needs both the configuration switch and the meeting's own
		        // checkbox. The uploaded file and the PDF are independent, so either, both or
		        // neither may be added.
		        boolean includePatient= MeetingInvitation.getIncludePatientDetails();
		        if (includePatient && meeting.isCbAttachFile()){
			        attachmentPart = createAttachedFile();
			        mp.addBodyPart(attachmentPart);
			        
		        }
		        // The PDF part is left out when no PDF could be made (the page at server.url could
		        // not be fetched), so that the invitation still goes out.
		        if (includePatient && meeting.isCbAttachPDF() && meeting.getUploadFileByteArray() != null){
		        	attachmentPart = createAttachedPdf();
			        mp.addBodyPart(attachmentPart);
		        }
		        // add the Multipart to the message
		        msg.setContent(mp);
		        
		        // Send mails in threads
		        Thread t = new Thread() {
		        	
	                  // Each message is sent on its own thread, so the loop does not wait for the
	                  // SMTP exchange. The method may return before any mail has left.
	                  @Override
	                  public void run() {
	                      // Send message
	                      String recipient="";
	                      try {	                    	
	                    	  // The first recipient is the attendee, because exactly one TO
	                    	  // address was added above.
	                    	  recipient = msg.getAllRecipients()[0].toString();
	                    	  log.debug("Thread: About to send email to "+recipient);
	                    	  int smtpPort= Integer.parseInt(mailAuthenticator.getSmtpPort());
	                    	  // A configured port of 0 falls back to 25, the standard SMTP port.
	                    	  if(smtpPort==0) {
	                    		  smtpPort=25;
	                    	  }
	                    	   // The explicit connect on this attendee's transport happens only when
	                    	   // authentication is switched on.
	                    	   if (mailAuthenticator.getDoAuthenticate()){
	                    		   log.info("Connecting through authentication credentials: "+mailAuthenticator.getUserName());
		                        	threadTransport.connect(mailAuthenticator.getSmtpHost(), smtpPort, mailAuthenticator.getUserName(), mailAuthenticator.getPassword());
	                    	   }
	                    	   mailAuthenticator.send(threadTransport, msg);
	                          log.info("Thread: Sent email to "+ recipient);
	                          
	                      } catch (MessagingException me) {
	                    	  log.error("Thread: Unable to send Meeting Invitation to " + recipient, me);	                    	
	                         
	                      }
	                  }
	              };
	              // The thread is started and never joined.
	              t.start();
	              
		        
		    } catch(Exception e){
		    	// A failure building one attendee's message is logged and recorded, and the loop
		    	// goes on to the next attendee.
		    	log.error("Unable to send meeting invitation to " + att.getUser().getUsername(),
                        e);
		    	results.add("Unable to send meeting invitation to " + att.getUser().getUsername()+", "+e);
		    	
		    }
		    
		  
	    }
	   
	   // Reached after the loop, so it reflects only build failures, not outcomes from threads
	   // still running.
	   if(results.size()==0) {
		   results.add("Emails dispatched.");
	   }
	   return results;
	}

	/**
	 * Wraps the meeting's uploaded summary file as a generic binary part. It is named with the
	 * original file name supplied by the client for the upload. Read errors
	 * propagate, and the caller records them against the current attendee.
	 */
	private MimeBodyPart createAttachedFile() throws Exception {
		MimeBodyPart attachmentPart = new MimeBodyPart();
		
		MultipartFile file = meeting.getUploadMeetingSummaryFile();
		DataSource fileDataSource = new ByteArrayDataSource(file.getBytes(), "application/octet-stream");
		attachmentPart.setDataHandler(new DataHandler(fileDataSource));
		attachmentPart.setFileName(file.getOriginalFilename());
		
		log.debug("Attaching file of name "+attachmentPart.getFileName());
		return attachmentPart;
	}
	
	/**
	 * Wraps the meeting's stored byte array as a PDF part. The file name comes from the configured
	 * JSP path plus a timestamp.
	 */
	private MimeBodyPart createAttachedPdf() throws Exception {
		MimeBodyPart attachmentPart = new MimeBodyPart();
		
		byte[] file = meeting.getUploadFileByteArray();
		
		
		DataSource fileDataSource = new ByteArrayDataSource(file, "application/pdf");
		attachmentPart.setDataHandler(new DataHandler(fileDataSource));
		String PDFName=  WebApp.properties.getProperty("emdt.meeting.invitation.attachJspToBeConvertedToPdf");
		String defaultUrl="meetings/MeetingSummary.jsp";
		// A missing or blank property falls back to the built-in summary JSP path.
		if (PDFName==null || PDFName.trim().equals("") ) {
			PDFName = defaultUrl;		
		}
		if (PDFName!=null && PDFName.length()>0) {
			//extracting the last portion of URL "meetings/MeetingSummary.jsp" to "MeetingSummary"
			 PDFName= PDFName.substring(PDFName.lastIndexOf("/")+1, PDFName.indexOf(".jsp"));
			 
			 // Appends day, abbreviated month, year, 12-hour hour and minute, joined by
			 // underscores, to the base name.
			 SimpleDateFormat dateFormat = new SimpleDateFormat("dd_MMM_yyyy_hh_mm");
			 PDFName= PDFName+ "_" + dateFormat.format(new Date());
		}
		log.debug("Name of PDF is :"+PDFName);
		attachmentPart.setFileName(PDFName);
		
		log.debug("Attaching PDF of name "+PDFName);
		return attachmentPart;
	}
	
	
	

	 /**
     * Send the follow-up email to each attendee individually.
     * 
	 * @param formDomain the form domain used for the patient summaries
     */
    public List<String> sendFollowupEmail(FormDomain formDomain) {
    	
    	// Holds the same kind of failure messages as sendInvitation. Here the sending threads add
    	// to this list too.
    	List<String> results= new CopyOnWriteArrayList<>();
    	
    	// Mail session properties
		 Properties props = new Properties();
		 
	     props.setProperty("mail.smtp.host", mailAuthenticator.getSmtpHost());
	     props.setProperty("mail.smtp.port", mailAuthenticator.getSmtpPort());
	     props.setProperty("mail.transport.protocol", mailAuthenticator.getTransportProtocol());
	     props.setProperty("mail.smtp.auth", mailAuthenticator.getSmtpMailAuthFlag());
	     // The SMTP settings are set up the same way as in sendInvitation.
	     String transportProtocol= mailAuthenticator.getTransportProtocol();
	     if (transportProtocol!=null && transportProtocol.equalsIgnoreCase("smtps")) {
	    	 props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
	    	 props.setProperty("mail.smtp.ssl.enable", "true");
	     }
		
	   
	    for(Attendee att: this.attendees) {
	    	    
	    	     Session session;
			 	 Message msg;
			 	 
	    		try{
			    	// Get session
			    	 session = Session.getInstance(props, mailAuthenticator.getMailAuthentication());
			         // Instantiate a message
			        msg = new MimeMessage(session);
			        // With no protocol argument, the transport follows the mail.transport.protocol
			        // property set above.
			        final Transport threadTransport = session.getTransport();
		    
			        // Set message date
			        msg.setSentDate(new Date());

			        // Set message from
			        msg.setFrom(new InternetAddress(this.from));
			        InternetAddress[] replyToArray = new InternetAddress[1];
			        replyToArray[0] = new InternetAddress(this.replyTo);
			        msg.setReplyTo(replyToArray);
    
			        // Set message to
			        InternetAddress toAddress = new InternetAddress(att.getUser().getEmail(),
			                                                        att.getUser().getUsername());
			        msg.addRecipient(Message.RecipientType.TO, toAddress);
			        
			        // Set message subject
			        msg.setSubject("Meeting Follow-up: " + meeting.getTitle());
			    	// create the Multipart and add its parts to it
			      Multipart mp = new MimeMultipart();
			      
			     // create and fill the first message part
			        BodyPart textPart = new MimeBodyPart();
			        // The follow-up body reads the instance flags includePatientDetails and
			        // includelink, not the configuration property.
			        textPart.setText(createBodyForFollowupEmail(formDomain));
			        mp.addBodyPart(textPart);
			    	
				  // add the Multipart to the message
			        msg.setContent(mp);  
			        
			     // Send mails in threads
			        Thread t = new Thread() {
			        	
		                  // Unlike the invitation thread, the port is parsed only when
		                  // authenticating, and a send failure is also appended to the returned
		                  // results list from this background thread.
		                  @Override
		                  public void run() {
		                      // Send message
		                      String recipient="";
		                      try {	                    	
		                    	  recipient = msg.getAllRecipients()[0].toString();
		                    	  log.debug("Thread: About to send email to "+recipient);
		                    	  
		                    	  if (mailAuthenticator.getDoAuthenticate()){
		                    		  int smtpPort= Integer.parseInt(mailAuthenticator.getSmtpPort());
			                    	  if(smtpPort==0) {
			                    		  smtpPort=25;
			                    	  }
		                    		  log.info("Connecting through authentication credentials: "+mailAuthenticator.getUserName());
		                        	  threadTransport.connect(mailAuthenticator.getSmtpHost(), smtpPort, mailAuthenticator.getUserName(), mailAuthenticator.getPassword());
		                    	   }	           
		                    	  mailAuthenticator.send(threadTransport, msg);
		                          log.info("Thread: Sent email to "+ recipient);
		                          
		                      } catch (MessagingException me) {
		                    	  log.error("Thread: Unable to send meeting follow-up email to " + recipient, me);	 
		                    	  results.add("Unable to send meeting follow-up email to " +recipient);
		                         
		                      }
		                  }
		              };
		              t.start();
			        
			   } // try
	    		catch(Exception e){
	    	       log.error("Unable to send meeting follow-up email to " + att.getUser().getUsername(),e);
	    	       results.add("Unable to send meeting follow-up email to " + att.getUser().getUsername());
		    	
			    }
	    			
	     }
	   
	   // Checked as soon as the loop ends, while the threads may still be sending.
	   if(results.size()==0) {
		   results.add("Emails dispatched.");
	   }
	   

        return results;
    }
    /**
     * An absent or blank property means true, and so does "true" in any case; any other value
     * means false. For example, unset gives true, "TRUE" gives true, "no" gives false, and " true
     * " gives false, because only the blank check trims.
     */
    public static boolean getIncludePatientDetails (){
        
    	boolean includePatientDetails;
    	String includePatientDetailsProperty=  WebApp.properties.getProperty("emdt.meeting.invitation.includePatientDetails");
		if (includePatientDetailsProperty!=null &&!includePatientDetailsProperty.trim().equals("") && !includePatientDetailsProperty.equalsIgnoreCase("true") ) {
			includePatientDetails = false;		
		}
		else
		{
			includePatientDetails = true;
		}
    	
    	return includePatientDetails;
		  }
    
	/**
	 * Create the invitation string.
	 */
	private String createBody(FormDomain formDomain) {
		// Builds the invitation text: a meeting header, then either a patient count with a link,
		// or the table and link sections selected by the meeting's checkboxes, then a signature.
		StringBuilder sb = new StringBuilder();

		sb.append("Meeting Invitation" + CRLF);
		sb.append("------------------" + CRLF);
		sb.append(CRLF);
		sb.append("Meeting title:   " + meeting.getTitle() + CRLF);
		// The stored tumour-group code is resolved to its display text through the shared list
		// manager.
		sb.append("Speciality:      " + ListSession.getListManager().lookupList("EMDT", "tumourGroup", meeting.getTumourGroup()) + CRLF);

		// The shared formatter is switched between a date pattern and a time pattern and left on
		// HH:mm. Both body builders reapply the pattern before use.
		localDateFormat.applyPattern("dd MMMM yyyy");
		sb.append("Date:            " + localDateFormat.format(meeting.getDate()) + CRLF);
		localDateFormat.applyPattern("HH:mm");
		sb.append("Start time:      " + localDateFormat.format(meeting.getDate()) + CRLF);
		sb.append("End time:        " + localDateFormat.format(meeting.getEndDate()) + CRLF);
		// With hospital "General" and location "Room 4" this gives "General, Room 4". With no
		// hospital it gives ", Room 4". With neither, the line reads "(not specified)".
		StringBuffer location = new StringBuffer("");
		if(meeting.getHospital() != null) {
			location.append(meeting.getHospital().getHospitalName());
		}
		if(StringUtils.isNotEmpty(meeting.getLocation()) ) {
			location.append(", ");
			location.append(meeting.getLocation());
		}
		sb.append("Location:        " + (StringUtils.isNotEmpty(location.toString())  ? location : "(not specified)") + CRLF); 
		sb.append(meeting.getNotes() + CRLF);

		sb.append(CRLF);
		
		boolean includePatient= MeetingInvitation.getIncludePatientDetails();
		
		// When the configuration excludes patient details, only the count of meeting items and the
		// link go out, whatever the checkboxes say.
		if (!includePatient){
			sb.append("Number of patients for discussion is ");
			sb.append(meeting.getItems().size());
			sb.append(".");
			sb.append(CRLF);
			
			// Append the link for patient details as a hyperlink.
			sb=createLinkDetails(sb);
			
		}else{
		// CheckBox to enable/disable
		if (meeting.isCbEmailSummaryId()) {
			// The summary checkbox and the overview-with-link checkbox are checked separately, so
			// the body can carry both the table and the count with link.
			sb = createPatientDetailsText(sb, formDomain);
			}
		// CheckBox to enable/disable	
			
		if (meeting.isCbOveriewWithLink()){ 
			// Append the meeting details like patient discussed, but no other details.
			sb.append("Number of patients for discussion is ");
			sb.append(meeting.getItems().size());
			sb.append(".");
			sb.append(CRLF);
			
		    // Append the link for patient details as a hyperlink..
			sb=createLinkDetails(sb);
		}
		}

		sb.append("--" + CRLF + "Ralvovio eMDT" + CRLF);

		this.log.debug(sb.toString());
		return sb.toString();
	}
	/**
	 * Appends a fixed-width table of all meeting items. When the email summary id is non-null and
	 * non-zero, it then appends per-patient summary lines, generated using getPatientSummaryId.
	 * Returns the same builder it was given.
	 */
	private StringBuilder createPatientDetailsText(StringBuilder sb, FormDomain formDomain) {
		if (meeting.getItems().size() == 0) {
			sb.append("No patients are currently scheduled for discussion." + CRLF);
		} else {
			sb.append("The following patients are to be discussed:" + CRLF);
			sb.append(CRLF);
			sb.append(" Patient Surname, Forename                          Hosp. No.        Age   Sex" + CRLF);
			sb.append(" -------------------------------------------------  ---------------  ----  ---" + CRLF);

			for (MeetingItem mi : this.meeting.getItems()) {
				Patient p = mi.getPatientDiscussed();

				// Each row is a space, the name padded to 50, the hospital number padded to 15,
				// the age padded to 4, then sex. "smith"/"Ann" becomes "SMITH, Ann" followed by 40
				// spaces. pad never truncates, so longer values push the later columns right.
				sb.append(" "
						+ pad(p.getSurname().toUpperCase() + ", " + p.getForename(), 50) + " "
						+ pad(p.getHospitalNumber(), 15) + "  " + pad(p.getCurrentAge().toString(), 4) + "  " + p.getSex()
						+ CRLF);
			}
			sb.append("------------------------------------------------------------------------------" + CRLF);

			this.log.debug("emailSummaryID=" + meeting.getEmailSummaryId());

			if (meeting.getEmailSummaryId() != null && meeting.getEmailSummaryId() != 0) {

				sb.append(CRLF);
				sb.append("Further patient information follows:" + CRLF);
				sb.append(CRLF);

				PatientSummaryViewGenerator psvg;

				for (MeetingItem mi : this.meeting.getItems()) {
					Patient p = mi.getPatientDiscussed();

					sb.append(p.getSurname().toUpperCase() + ", " + p.getForename() + " " + p.getHospitalNumber() + CRLF);
					sb.append("------------------------------------------------------------------------------" + CRLF);

					psvg = new PatientSummaryViewGenerator();
					// A new generator per patient builds that patient's summary view for the
					// chosen summary id and form domain.
					PatientSummaryView psv = psvg.GenerateSummary(p, meeting.getPatientSummaryId(), formDomain);

					// Filter the (simple) data model for display in a simple
					// text form

					PatientSummaryViewFilter psvf = new PatientSummaryViewFilter(psv);

					// The filter flattens the view into text lines, each indented four spaces
					// under the patient's heading.
					for (String s : psvf.getResults()) {
						sb.append("    " + s + CRLF);
					}
					sb.append(CRLF);
				}
			}
		}
		return sb;
	}
		
	// Create the link to meeting details.
		private StringBuilder createLinkDetails(StringBuilder sb){
		
			// Adds an explanatory sentence and the configured server.url on its own line to the
			// caller's builder, and returns that builder.
			sb.append(CRLF);
			sb.append("To view further information of patients in meeting, ");
			sb.append("click the following link:");
			sb.append(CRLF);
		 	StringBuffer url = new StringBuffer(WebApp.properties.getProperty("server.url")); 
		 	sb.append(url.toString());
			sb.append(CRLF);
		
		return sb;
	   }
	
	/**
	 * Create the follow-up email string.
	 */
	private String createBodyForFollowupEmail(FormDomain formDomain) {
		StringBuilder sb = new StringBuilder();

		sb.append(CRLF);
		sb.append(meeting.getEmailMessage()+CRLF+CRLF);
		
		sb.append("Meeting title:   " + meeting.getTitle() + CRLF);
		sb.append("Speciality:      " + ListSession.getListManager().lookupList("EMDT", "tumourGroup", meeting.getTumourGroup()) + CRLF);

		localDateFormat.applyPattern("dd MMMM yyyy");
		sb.append("Date:            " + localDateFormat.format(meeting.getDate()) + CRLF);
		localDateFormat.applyPattern("HH:mm");
		sb.append("Start time:      " + localDateFormat.format(meeting.getDate()) + CRLF);
		sb.append("End time:        " + localDateFormat.format(meeting.getEndDate()) + CRLF);

		StringBuffer location = new StringBuffer("");
		if(meeting.getHospital() != null) {
			location.append(meeting.getHospital().getHospitalName());
		}
		if(StringUtils.isNotEmpty(meeting.getLocation())) {
			location.append(", ");
			location.append(meeting.getLocation());
		}
		sb.append("Location:        " + (StringUtils.isNotEmpty(location.toString()) ? location : "(not specified)") + CRLF); 

		
		sb.append("Meeting notes:   ");
		sb.append(meeting.getNotes() + CRLF);
		
		sb.append(CRLF);
		if(includePatientDetails){
		// Append the meeting details like patient discussed, but no other details.
		if (meeting.getItems().size() == 0) {
			sb.append("No patients were discussed." + CRLF);
		} else {
			sb.append("The following patients were discussed:" + CRLF);
			sb.append(CRLF);
			sb.append(" Patient Surname, Forename                          Hosp. No.        Age   Sex" + CRLF);
			sb.append(" -------------------------------------------------  ---------------  ----  ---" + CRLF);

			for (MeetingItem mi : this.meeting.getItems()) {
				// Only items flagged as discussed appear in the table. The "No patients were
				// discussed." test above checks whether any items exist at all, not whether any
				// were discussed.
				if(mi.isDiscussed()) {
				Patient p = mi.getPatientDiscussed();

				sb.append(" "
						+ pad(p.getSurname().toUpperCase() + ", " + p.getForename(), 50) + " "
						+ pad(p.getHospitalNumber(), 15) + "  " + pad(p.getCurrentAge().toString(), 4) + "  " + p.getSex()
						+ CRLF);
				}
			}
			sb.append("------------------------------------------------------------------------------" + CRLF);

			this.log.debug("emailSummaryID=" + meeting.getPatientSummaryId());

			// If Include Patient having a summary view checked
			if (meeting.getPatientSummaryId() != null && meeting.getPatientSummaryId() != 0) {

				sb.append(CRLF);
				sb.append("Further patient information follows:" + CRLF);
				sb.append(CRLF);

				PatientSummaryViewGenerator psvg;
				// Show a summary list for each patient that was discussed
				for (MeetingItem mi : this.meeting.getItems()) {
					if(mi.isDiscussed()) {
					Patient p = mi.getPatientDiscussed();

					sb.append(p.getSurname().toUpperCase() + ", " + p.getForename() + " " + p.getHospitalNumber() + CRLF);
					sb.append("------------------------------------------------------------------------------" + CRLF);

					psvg = new PatientSummaryViewGenerator();
					PatientSummaryView psv = psvg.GenerateSummary(p, meeting.getPatientSummaryId(), formDomain);

					// Filter the (simple) data model for display in a simple
					// text form

					PatientSummaryViewFilter psvf = new PatientSummaryViewFilter(psv);

					for (String s : psvf.getResults()) {
						sb.append("    " + s + CRLF);
					}
					sb.append(CRLF);
					}
				}
			}
		}
		}
		else{
			// Without patient details the count is taken over all meeting items, discussed or not.
			sb.append("Number of patients discussed was ");
			sb.append(meeting.getItems().size());
			sb.append(".");
			sb.append(CRLF);
		}
		// The link section is followed by one extra blank line before the signature.
		if(includelink){
		    sb=createLinkDetails(sb);
			sb.append(CRLF);
		}

		sb.append("--" + CRLF + "Ralvovio eMDT" + CRLF);

		this.log.debug(sb.toString());
		return sb.toString();
	}

	/**
	 * Create the iCalendar attachment text, or null if it fails validation.
	 */
    private String createIcsAttachment(Attendee att) {

		// Both times are created in UTC mode and then set from the meeting's epoch milliseconds,
		// so the event serialises as UTC instants whatever the server zone.
		DateTime start = new DateTime(true);
		DateTime end = new DateTime(true);
		
		Calendar ics     = new Calendar();
		
		// Method : When method property specified, applications interpret
		// the method being used with this property as controlling in the
		// absence of this property on each individual component.
		ics.getProperties().add(Method.PUBLISH);
		
		// ProdId : This property specifies the identifier for the product that created
		// the iCalender object
		ics.getProperties().add(new ProdId("-//EMDT//iCal4j 1.0//EN"));
		// Version : This property specifies the identifier corresponding to
		// the highest version number or the minimum and maximum range of the
		// iCalender specification that is required in order to interpret the
		// iCalender object.
		ics.getProperties().add(Version.VERSION_2_0);
		// CALSCALE : This property defines the calendar scale used for
		// the calendar information specified in the calendar object
		ics.getProperties().add(CalScale.GREGORIAN);
		
		start.setTime(meeting.getDate().getTime());
		end.setTime(meeting.getEndDate().getTime());
		
        // The meeting title becomes the event summary.
        VEvent vEvent= new VEvent(start,end,meeting.getTitle());
        
        // The order here is location first, then hospital, the reverse of the email body. "Room 4"
        // and "General" give "Room 4, General"; with no hospital name the value ends in ", ".
        StringBuffer location = new StringBuffer();
		if(StringUtils.isNotEmpty(meeting.getLocation())) {
			
			location.append(meeting.getLocation());
			location.append(", ");
		}
		if(meeting.getHospital() != null && StringUtils.isNotEmpty(meeting.getHospital().getHospitalName()) ) {
			location.append(meeting.getHospital().getHospitalName());
		}
        
        vEvent.getProperties().add(new Location(location.toString()));

		Organizer organizer= null;
		try {
			// The organiser goes in as a mailto URI. If the address cannot form a URI, the failure
			// is logged and organizer stays null.
			organizer = new Organizer(new URI("mailto:" + meeting.getOrganiserEmailAddress()));
			
		} catch (URISyntaxException e) {
			log.warn("Error adding organizer email address " + meeting.getOrganiserEmailAddress(), e);
		}
		vEvent.getProperties().add(organizer);

		// The UID is the meeting id plus the configured host, or "localhost". Every recipient and
		// every resend of one meeting therefore carry the same UID.
		vEvent.getProperties().add(
				new Uid(meeting.getId() + "@"
						+ WebApp.properties.getProperty("emdt.meeting.invitation.ical.uid.host", "localhost")));
		
		StringBuffer description = new StringBuffer();
		if(StringUtils.isNotEmpty(meeting.getNotes())) {
			description.append(meeting.getNotes());			
		}
		// Missing notes give an empty description rather than leaving the property out.
		vEvent.getProperties().add(new Description(description.toString()) );		
		ics.getComponents().add(vEvent);

		// this calls the validators
		try {
			// Validation failure is logged and turned into a null return, which the caller treats
			// as no attachment.
			ics.validate();
		} catch (ValidationException ve) {
			log.error("Unable to validate ics data", ve);
			return null;
		}

		// return the ICS data for an attachment
		return ics.toString();
	}

	/**
	 * Right-pads with spaces up to desiredWidth and never truncates. pad("AB", 4) gives "AB  ",
	 * pad(null, 3) gives three spaces, and a string longer than the width comes back unchanged.
	 */
	private String pad(String s, int desiredWidth) {
		if (s == null) {
			s = "";
		}
		int paddingSize = desiredWidth - s.length();
		StringBuffer padding = new StringBuffer("");
		while (paddingSize-- > 0) {
			padding.append(' ');
		}
		return s + padding;
	}

	public List<Attendee> getAttendees() {
		return attendees;
	}

	/**
	 * Replaces the list itself, so later changes to the caller's list show up in the next send.
	 */
	public void setAttendees(List<Attendee> attendees) {
		this.attendees = attendees;
	}
	public EMDTApplication getEmdtApplication() {
		return emdtApplication;
	}

	public void setEmdtApplication(EMDTApplication emdtApplication) {
		this.emdtApplication = emdtApplication;
	}

	public boolean isIncludelink() {
		return includelink;
	}

	/**
	 * Read only when building the follow-up body.
	 */
	public void setIncludelink(boolean includelink) {
		this.includelink = includelink;
	}

	/**
	 * Read only when building the follow-up body; invitations use the configuration property
	 * instead.
	 */
	public void setIncludePatientDetails(boolean includePatientDetails) {
		this.includePatientDetails = includePatientDetails;
	}
	
	
}
