/*
 * Sends e-mail notifications when a saved consultation note matches configured field conditions
 * for its form. notify reads SMTP settings, fetches the notifications for the form, and for each
 * one with at least one matching field and a message builds a text mail with patient details,
 * optional summary lines, the matched fields and the changing user. Delivery runs on a separate
 * thread and an audit record is written per notification sent. Anonymous-mail mode, checked
 * through MessagingUtils, strips identifying details throughout.
 */
package com.ralvovio.emdt;

import com.ralvovio.emdt.reports.PatientSummaryView;
import com.ralvovio.emdt.reports.PatientSummaryViewFilter;
import com.ralvovio.emdt.reports.PatientSummaryViewGenerator;
import com.ralvovio.emdt.services.NotificationService;
import com.ralvovio.entities.FieldMatch;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.messaging.Notification;
import com.ralvovio.entities.messaging.NotificationMethod;
import com.ralvovio.entities.messaging.SimpleEMailMessage;
import com.ralvovio.util.EMailMessage;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.util.StringUtils;
import com.ralvovio.util.ThreadedEMailer;
import com.ralvovio.webapp.Messaging.utils.MessagingUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.auditor.Auditor;

import jakarta.mail.internet.InternetAddress;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationEngine  {
	
	private static final Logger log = LoggerFactory.getLogger(NotificationEngine.class);

	/**
	 * form and note must be non-null: the form is dereferenced when building the first debug line
	 * and the note for every field match.
	 */
	public static void notify(User user, Patient patient, FormDefinition form, ConsultationNote note, FormDomain domain) {
		NotificationService notificationService = (NotificationService) SpringApplicationContext.getBean("notificationService");
		// Only checked when the JVM runs with assertions enabled.
		assert notificationService!=null;
		
		String smtpHost = WebApp.properties.getProperty("emdt.notification.smtp.host");
		String from = WebApp.properties.getProperty("emdt.notification.invitation.from");
		
		// Missing configuration disables all notifications with just one warning, before anything
		// else happens.
		if ( StringUtils.isEmpty( smtpHost ) || StringUtils.isEmpty( from ) ) {
			log.warn("Notifications not enabled - check emdt.notification.smtp.host and emdt.notification.invitation.from in webapp.properties");
			return;
		}
		log.debug("NotificationEngine start: SMTP Host=" + smtpHost + ", From Addr=" + from + ", form is " + form.getName());
		
		List<Notification> list = notificationService.list( form.getUniqueString() );

		for (Notification n : list) {
			// The list is queried by the form's unique string and each entry is still checked
			// against it, so only exact name matches go on.
			if ( form.getUniqueString().equals( n.getFormName() ) ) {
				List<FieldMatch> matches = new ArrayList<FieldMatch>( n.getMatches().size() );
				for (FieldMatch m : n.getMatches()) {
					String[] s = note.getStringValues(m.getFieldName());
				    if (m.matches(s))
				    	matches.add(m) ;
				}
				 
				// A notification needs at least one matching field and a message; when every field
				// fails to match, nothing is sent or audited for it.
				if (matches.size()>0 && n.getMessage()!=null) {
					log.debug("Matches found for notification "+n);

					
					SimpleEMailMessage sem = n.getMessage();
					EMailMessage message = new EMailMessage();
					message.setSubject( sem.getSubject() );
					message.appendLine( sem.getBody() );
					message.appendLine("");

					
					message.appendLine("Patient Details:");
					
					// Names and NHS number are left out in anonymous mode, while the hospital
					// number is still added whenever present.
					if (!MessagingUtils.anonymousEmails()){
						message.appendLine("  Forename       : " + patient.getForename() );
						message.appendLine("  Surname        : " + patient.getSurname() );
						if ( patient.getNhsNumber()!=null ) {						   
							message.appendLine("  NHS Number     : " + patient.getNhsNumber() );
						}
					}
										
					if ( patient.getHospitalNumber()!=null ) 
					    message.appendLine("  Hospital Number: " + patient.getHospitalNumber() );
					
					message.appendLine("");
					


					// Only methods of type 0 add recipients; other types are ignored here.
					boolean summaryAdded = false;
					for (NotificationMethod method : n.getMethods() ) {
						// type 0 is e-mail delivery
						if (method.getType()==0) {
						    // Summary and recipient work for each e-mail method share one try, so
						    // a bad address or summary failure is logged and the loop moves to the
						    // next method; summary lines are appended only once per message.
						    try {
						    	
						    	boolean summaryFlag= false ;
				                if (!summaryAdded && n.getPatientSummaryId() != null && n.getPatientSummaryId() != 0 && !MessagingUtils.anonymousEmails()) {
				                    PatientSummaryViewGenerator psvg = new PatientSummaryViewGenerator();
				                    PatientSummaryView psv = psvg.GenerateSummary(patient, n.getPatientSummaryId(), domain);
				                    PatientSummaryViewFilter psvf = new PatientSummaryViewFilter(psv);
				                    
		                            
				                    if  (psvf.getResults().size()>0){
				                    	summaryFlag= true ;                    	
				                    }
		                            
		                            if (summaryFlag){
		                            	message.appendLine("Further patient information follows");                            	
		                            }
		                            
		                            for (String s : psvf.getResults()) {
		                                message.appendLine("    " + s);
		                            }
		                            summaryAdded = true;
                            
				                }
						    	
						        message.addRecipient( new InternetAddress( method.getAddress() ) );
						        log.info("Notification email recipient is " + method.getAddress());
						    }catch (Exception e) {
						    	log.error("Unable to add notification recipient", e);
						    }
						}
					}
					
					message.appendLine("");
					message.appendLine("You have received this automated notification message from eMDT because");
					message.appendLine("information was changed or entered in form '"+form.getLabel()+"'.");
					if (!MessagingUtils.anonymousEmails()){						
						message.appendLine("The fields of interest are:");
						for (FieldMatch fm : matches) {
							// Lists a matched field only when it has values and its first string
							// value is non-empty, then shows the code of the first value.
							if ( fm!=null && note.getValues(fm.getFieldName())!=null	&& note.getStringValues(fm.getFieldName())[0].length()>0 )
							message.appendLine( " '" + fm.toString().trim() + "', current value is '"
									+ note.getValues(fm.getFieldName())[0].getCode() + "'");
						}
                        message.appendLine("");
						
					}
					
					String usermessage = "Information was changed by user ";
					// A null user is reported as System and recorded in the audit with a null user
					// id.
					if (user!=null)
						usermessage = usermessage 
                            + (user.getUsername()==null?"":user.getUsername()) 
                            + " '" 
                            + (user.getForename()==null?"":user.getForename()) + " " 
                            + (user.getSurname()==null?"":user.getSurname()) + "'.";
					else
						usermessage = usermessage + "System" ;
					
					message.appendLine(usermessage);
					
					message.appendLine("");
					message.appendLine("Message sent " + new Date());
					
					if (!MessagingUtils.anonymousEmails()){
						String serverLink = WebApp.properties.getProperty("server.url");
						message.appendLine("To log in, click here " + serverLink);						
					}
					
					message.appendLine("--");
					message.appendLine("Vendor eMDT");
					message.appendLine("http://www.vendor.example/");
					
					
			
					message.setSmtpHost(smtpHost);
					message.setSender(from);
				
					log.info("Sending notification message");
					// The mail is sent on a new thread, so Sent. is logged and the audit written
					// without waiting for delivery or its outcome.
					Thread t = new Thread(new ThreadedEMailer(message));
					t.start();					
					log.info("Sent.");
					
					String notifyMsg = "Sent notification messages for Form: " +form.getName();
					
					Auditor.logAuditRecords((user!=null)?user.getId():null, patient.getId(), "Notification Message Sent", notifyMsg,"EMDT", note.getId());
				}
			}
		}
	}

	}
