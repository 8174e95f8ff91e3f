/*
 * Receives one imaging status message over an accepted socket, parses the XML and applies it to
 * the matching imaging status record. run reads the stream to its end and passes the text to
 * updateBbradImageStatus. That method unmarshals it with the shared Castor mapping via
 * parseDocument, finds the record by accession number and issuing authority, sets the new status,
 * saves it and writes a transfer-log row through updateImageLog. When the status newly becomes
 * arrived or failed, MakeConsultationNote records a note in the patient's first care spell and
 * notifies users. A failure also sends an email.
 */
package com.ralvovio.webapp;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.NotificationEngine;
import com.ralvovio.emdt.imaging.bbrad.BBRadStatusUpdateMessage;
import com.ralvovio.emdt.imaging.bbrad.ImageId;
import com.ralvovio.emdt.imaging.bbrad.StatusUpdate;
import com.ralvovio.emdt.imaging.bbrad.StatusUpdateMessage;
import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.entities.imaging.ImageTransferLog;
import com.ralvovio.entities.imaging.ImageTransferMethod;
import com.ralvovio.entities.imaging.ImagingStatus;
import com.ralvovio.referrals.constants.MessagingConstants;
import com.ralvovio.referrals.service.ImagingStatusService;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.util.SynchronizedDateFormat;
import com.ralvovio.webapp.Messaging.MessagingFactory.MessagingDTO;
import com.ralvovio.webapp.Messaging.MessagingFactory.MessagingEngine;
import com.ralvovio.webapp.auditor.Auditor;
import com.ralvovio.webapp.serialisation.SerialiseContextCastorMapping;
import com.ralvovio.webapp.services.UserService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Listener for status update messages coming from the Imaging (BBRAD tunnel).
 *
 */

public class ImageStatusUpdateSocketListener implements Runnable {

    /** the Logger instance. */
    private static final Logger log = LoggerFactory.getLogger(ImageStatusUpdateSocketListener.class);
    /** instance of the socket connection. */
    private Socket socket;
    /** the stream reader instance. */
    private InputStreamReader reader;
    /** the buffered reader instance. */
    private BufferedReader bufferedReader;
    /**EMDT Application instance.	 */
    private EMDTApplication emApplication;
    /** the Imaging Status Service instance. */
    private ImagingStatusService imagingStatusService;

    /**
     * Formats the request start date in the failure email as day, abbreviated month name,
     * four-digit year and 24-hour time. It is static, so one instance is shared by all listeners.
     */
    private static final SynchronizedDateFormat SDF = new SynchronizedDateFormat("dd MMM yyyy HH:mm");


    /**
     * Class constructor.
     * @param socket the socket connection
     * @param emApplication EMDT Application instance
     * @param imagingStatusService Imaging Status Service instance
     */
    public ImageStatusUpdateSocketListener(Socket socket, EMDTApplication emApplication,
            ImagingStatusService imagingStatusService) {
       this.socket = socket;
       this.emApplication = emApplication;
       this.imagingStatusService = imagingStatusService;
    }

    /** Run method to read the message into XML String. */
    @Override
    public void run() {

        log.debug("Running ImageSocketListener..");
        try {

            // A closed socket leaves nothing to read, so any readers from an earlier run are
            // closed before returning.
            if (socket.isClosed()) {
                log.warn("Socket is closed...quitting thread.");
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (reader != null) {
                    reader.close();
                }
                return;
            }

            reader = new InputStreamReader(socket.getInputStream());

            // read the whole message before unmarshalling
            log.debug("Reading xml:");
            String line;
            StringBuffer xml = new StringBuffer();

            bufferedReader  = new BufferedReader(reader);
            // readLine strips line terminators, so each line is followed by a newline. The loop
            // ends only at end of stream, when the sender shuts down its output.
            while ((line = bufferedReader.readLine()) != null) {
              xml.append(line).append('\n');
              log.debug(line);
            }
            log.debug("Finished getting xml.");

            // Closing the reader chain also closes the socket's input stream, which
            // java.net.Socket treats as closing the socket. The whole message is already held in
            // xml, so parsing no longer needs the stream.
            bufferedReader.close();

            //feed stringstream to the castor unmarshaller
            updateBbradImageStatus(new StringReader(xml.toString()));

            // Reached only if parsing and all database work succeeded. The catch blocks below
            // handle only these checked exceptions, so a runtime exception from the services
            // propagates out of run. The socket is closed in the finally block on every path.
            log.warn("Finished: Socket closed...quitting thread.");
        } catch (IOException ioe) {
            log.error("IO Exception: ", ioe);
          } catch (ValidationException ve) {
                log.error("Castor Validation Exception: ", ve);
          } catch (MappingException me) {
                log.error("Castor Mapping Exception: ", me);
          } catch (MarshalException me) {
                log.error("Marshalling Exception: ", me);
          } finally {
                try {
                    socket.close();
                } catch (IOException ioe) {
                    log.error("IO Exception: ", ioe);
                }
          }
    }
    /**
     * Handles the older StatusUpdate format, which can carry several messages and names the
     * transfer method in the message itself. It parses the reader field, the raw socket reader set
     * by run, and fetches the service from the Spring context instead of using the field. A record
     * not found by accession number alone is logged and skipped, and the rest of the list is still
     * processed.
     */
    private void updateImageStatus() throws ValidationException, MappingException, MarshalException, IOException

    {
        log.debug("Inside updateImageStatus.");

        Mapping mapping = SerialiseContextCastorMapping.getMapping();

        Unmarshaller unmarshaller = new Unmarshaller();
        unmarshaller.setMapping(mapping);
        StatusUpdate  statusUpdate = (StatusUpdate) unmarshaller.unmarshal(parseDocument(reader));

        String imgTransMethod = statusUpdate.getImageTransferMethod();

        List<StatusUpdateMessage> statusUpdateMessagesList = statusUpdate.getStatusUpdateMessages();

        ImagingStatusService imagingStatusService = (ImagingStatusService) SpringApplicationContext.getBean("imagingStatusService");
        for (StatusUpdateMessage statusUpdateMessage: statusUpdateMessagesList) {

            int errorCode = statusUpdateMessage.getErrorCode();
            int statusCode = statusUpdateMessage.getStatusCode();
            ImageId imageId = statusUpdateMessage.getImageId();
            String accessionNumber = imageId.getAccessionNumber();

            Integer imgLookUpId = null;

            ImagingStatus imgStatus = imagingStatusService.loadRecordByAccessionNumber(accessionNumber);

            if (imgStatus == null) {
                log.error("No record found with accession number :" + accessionNumber);
                continue;
            }

            ImageTransferMethod imageTransferMethod = imagingStatusService.getImgTransMethod(imgTransMethod);

            imgStatus.setImageTransferMethod(imageTransferMethod);

            // Two codes give four cases: status 0 with error 0 is in progress, 1 with 0 is
            // arrived, 0 with a non-zero error is cancelled, and 1 with a non-zero error is
            // failed. Any other status code, such as 2, matches none. The status is then left
            // unchanged, but the record is still saved and logged.
            if (statusCode == 0 && errorCode == 0) {
                 imgStatus.setCurrentStatus(ReferralsUtil.IMAGE_STATUS_SENT_TRANSFERINPROGRESS);
                 String imgTransProAction = "Image Transfer In Progress";
                 // A null hospital number appears as NotAvailable in the audit text. The same
                 // message shape is built in each branch, and only the action differs.
                 String imgProgreMsg = " Patient Details  Name: " + imgStatus.getPatient().getFullName() + ", Hospital Number:" + (imgStatus.getPatient().getHospitalNumber() == null ? "NotAvailable" : imgStatus.getPatient().getHospitalNumber());
                 Auditor.logAuditRecords(null, imgStatus.getPatient().getId(), imgTransProAction, imgProgreMsg, "REFERRALS", null);

            }  else if (statusCode == 1 && errorCode == 0) {
                 imgStatus.setCurrentStatus(ReferralsUtil.IMAGE_STATUS_ARRIVED_TRANSFERCOMPLETED);
                 String imgArrAction = "Image Arrived";
                 String imgArrMsg = " Patient Details  Name: " + imgStatus.getPatient().getFullName() + ", Hospital Number:" + (imgStatus.getPatient().getHospitalNumber() == null ? "NotAvailable" : imgStatus.getPatient().getHospitalNumber());
                 Auditor.logAuditRecords(null, imgStatus.getPatient().getId(), imgArrAction, imgArrMsg, "REFERRALS", null);
            } else if (statusCode == 0 && errorCode != 0) {
                 imgStatus.setCurrentStatus(ReferralsUtil.IMAGE_STATUS_TRANSFERCANCELED);
                 String imgTransCancelAction = "Image Transfer Cancelled";
                 String imgTransCancelMsg = " Patient Details  Name: " + imgStatus.getPatient().getFullName() + ", Hospital Number:" + (imgStatus.getPatient().getHospitalNumber() == null ? "NotAvailable" : imgStatus.getPatient().getHospitalNumber());
                 Auditor.logAuditRecords(null, imgStatus.getPatient().getId(), imgTransCancelAction, imgTransCancelMsg, "REFERRALS", null);
            } else if (statusCode == 1 && errorCode != 0) {
                 imgStatus.setCurrentStatus(ReferralsUtil.IMAGE_STATUS_TRANSFERFAILED);
                 String imgNotArrAction = "Image Not Arrived";
                 String imgNotArrMsg = " Patient Details  Name: " + imgStatus.getPatient().getFullName() + ", Hospital Number:" + (imgStatus.getPatient().getHospitalNumber() == null ? "NotAvailable" : imgStatus.getPatient().getHospitalNumber());
                 Auditor.logAuditRecords(null, imgStatus.getPatient().getId(), imgNotArrAction, imgNotArrMsg, "REFERRALS", null);
            }

            imgStatus.setLastModifiedDate(new Date());

            // save status record
            imagingStatusService.saveImageStatus(imgStatus);

            // update image log
            updateImageLog(imgStatus);
       }

       log.debug("Exiting updateImageStatus.");
    }
    /**
     * Method to unmarshall the XML received from tunnel to Java object.
     * After unmarshalling various operations are performed.
     * @param reader reader over the received XML
     * @throws ValidationException Castor exception
     * @throws MappingException Castor exception
     * @throws MarshalException  Castor exception
     * @throws IOException  IO Exception
     */

    private void updateBbradImageStatus(Reader reader) throws ValidationException, MappingException, MarshalException, IOException {
        log.debug("Inside updateBbradImageStatus.");

        Mapping mapping = SerialiseContextCastorMapping.getMapping();

        Unmarshaller unmarshaller = new Unmarshaller();
        unmarshaller.setMapping(mapping);

        log.debug("About to unmarshal...");

        // The Castor mapping must map the root element to BBRadStatusUpdateMessage for this cast
        // to succeed. parseMessageContents is called before any accessor below is used.
        BBRadStatusUpdateMessage bbradMessage= (BBRadStatusUpdateMessage) unmarshaller.unmarshal(parseDocument(reader));
        bbradMessage.parseMessageContents(); 

       
        String accessionNumber = bbradMessage.getAccessionNumber();
        String remoteHospitalOrgCode = bbradMessage.getAccNumIssuingAuthority();

        log.info("Received an update from bbrad, "+bbradMessage.toString());

        // The transfer method for this path is fixed rather than read from the message. Its code
        // is what updateImageLog, the note and the email later report.
        String imgTransMethod = "bbradauto";

        log.debug("Looking for status record by acc no=" + accessionNumber );
        // The lookup uses both the accession number and its issuing authority. A missing record
        // only logs a warning: nothing is saved, noted or logged in the transfer log.
        ImagingStatus imgStatus = imagingStatusService.loadRecordByAccessionNumber(accessionNumber,remoteHospitalOrgCode);

        if (imgStatus == null) {
            log.warn("** Received a bbRad status update but no record found with accession number : '" + accessionNumber + "'.  Ignoring message.");  
        } else {

        	// Kept so that the note and email below fire only when the status changes, not on a
        	// repeated update.
        	int previousImageStatus = imgStatus.getCurrentStatus();

            log.debug("Found status record found with accession number : " + accessionNumber);
        

            ImageTransferMethod imageTransferMethod = imagingStatusService.getImgTransMethod(imgTransMethod);

            imgStatus.setImageTransferMethod(imageTransferMethod);

           
            // The flags are tested in this order and the first true one wins. If none is set the
            // status stays as it was, but the error description, save and transfer-log entry below
            // still happen.
            if (bbradMessage.isTransferInProgress()) {
                imgStatus.setCurrentStatus(ReferralsUtil.IMAGE_STATUS_SENT_TRANSFERINPROGRESS);
            }  else if (bbradMessage.isTransferCompleted()) {
                imgStatus.setCurrentStatus(ReferralsUtil.IMAGE_STATUS_ARRIVED_TRANSFERCOMPLETED);
            } else if (bbradMessage.isTransferCancelled()) {
                 imgStatus.setCurrentStatus(ReferralsUtil.IMAGE_STATUS_TRANSFERCANCELED);
            } else if (bbradMessage.isTransferFailed()) {
                imgStatus.setCurrentStatus(ReferralsUtil.IMAGE_STATUS_TRANSFERFAILED);
             } else { 
            	 log.warn("Unknown status in bbrad update message: "+bbradMessage.toString()); 
             }

            // The error description is overwritten on every update, so a later message with no
            // error replaces an earlier one.
            imgStatus.setErrorDescription(bbradMessage.getErrorDescription());
            log.debug("Previous status was "+previousImageStatus);
            log.debug("Current status is now "+imgStatus.getCurrentStatus());
            log.debug("Current error is now "+imgStatus.getErrorDescription());

            // update status record changes in db
            log.debug("Updating image status and image log");
            imgStatus.setLastModifiedDate(new Date());
            imagingStatusService.saveImageStatus(imgStatus);

            // update image transfer log
            updateImageLog(imgStatus);

            // Example: a record at in progress that receives a completed update gets a note only.
            // One that receives a failed update gets a note and an email. A second completed
            // update for an already completed record does neither. Cancelled never triggers a note
            // here.
            if ((imgStatus.getCurrentStatus() != previousImageStatus) &&
            		(imgStatus.getCurrentStatus() == ReferralsUtil.IMAGE_STATUS_ARRIVED_TRANSFERCOMPLETED || 
            		imgStatus.getCurrentStatus() == ReferralsUtil.IMAGE_STATUS_TRANSFERFAILED)) {

            	// enter a generated consulation note undernath the consult in the care spell
            	// also notify the users
            	MakeConsultationNote(imgStatus);          
             
            	// if the imaging has failed, send an email message to the local PACS user
            	if (imgStatus.getCurrentStatus() == ReferralsUtil.IMAGE_STATUS_TRANSFERFAILED) {
            	
	            	String lAccessNumber = imgStatus.getAccessionNumber();
	            	String lErrorDescription = imgStatus.getErrorDescription();
	            	Patient lPatient = imgStatus.getPatient();
	            	// The transfer method was set just above, so this is the fixed automatic
	            	// method's code.
	            	String lModeOfTransfer = imgStatus.getImageTransferMethod().getImgTransCode();
	            	String lTimeRequested = SDF.format(imgStatus.getStartDate());
	            	String lSendingHospitalOrganizationCode = imgStatus.getHospital().getHospitalCode();
	            	// Uses the patient's first care spell, so the list must hold at least one
	            	// entry.
	            	CareSpell lCareSpell = lPatient.getCareSpells().get(0);
	            	
	            	MessagingDTO lMessagingDTO = new MessagingDTO();
	            	lMessagingDTO.setlMessagingType(MessagingConstants.MessagingTypeEnum.EMAIL);
	            	lMessagingDTO.setlMessaging(MessagingConstants.MessagingEnum.IMAGE_TRANSFER_FAILED);
	            	lMessagingDTO.setlPatient(lPatient);
	            	lMessagingDTO.setlCurrentCareSpell(lCareSpell);
	            	lMessagingDTO.setlAccessNumber(lAccessNumber);
	            	lMessagingDTO.setlTimeRequested(lTimeRequested);
	            	lMessagingDTO.setlModeOfTransfer(lModeOfTransfer);
	            	// The remote hospital field receives the hospital's code, not a name.
	            	lMessagingDTO.setlRemoteHospitalName(lSendingHospitalOrganizationCode);
	            	lMessagingDTO.setErrorDescription(lErrorDescription);
	            	// the user who requested the transfer is told, from his own address
	            	User lRequestingUser = ((UserService) SpringApplicationContext.getBean("userService")).loadUserById(imgStatus.getUserId());
	            	lMessagingDTO.setlToUser(lRequestingUser);
	            	lMessagingDTO.setCurrentUser(lRequestingUser);
	            	
	            	String serverLink = WebApp.properties.getProperty("server.url");
	            	// server.url is concatenated directly, so it must end with a path separator
	            	// for the link to resolve.
	            	String link = serverLink + "referrals/viewPatient.form?patientId="+lPatient.getGuid()+"&csId="+lCareSpell.getId();
	            	lMessagingDTO.setLink(link);
	            	  
	
	        		// call to messaging notification
	        		MessagingEngine.messaging(lMessagingDTO);

	        		// The audit entry is written only after MessagingEngine.messaging returns. If
	        		// that call throws, no audit is recorded.
	        		String notifyAction = "Email Message Sent";
	       			String notifyMsg = " Notification to PACS user locally";
	        		Auditor.logAuditRecords(null, imgStatus.getPatient().getId(), notifyAction, notifyMsg, "REFERRALS", null);
	        		
            	}
            }  
        }

        log.debug("Exiting updateImageStatus.");
    }
    /**
     * Parses the received XML into a DOM document without resolving external entities.
     * @param reader reader over the received XML
     * @return the parsed document
     * @throws MarshalException if the XML cannot be parsed
     * @throws IOException IO Exception
     */
    private static Document parseDocument(Reader reader) throws MarshalException, IOException {
        // Namespace awareness is on, so element namespaces are kept in the DOM that Castor reads.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        try {
            // Secure processing is enabled, and external general and parameter entities, external
            // DTD loading and XInclude are off. The parser therefore does not fetch resources
            // named inside the received XML.
            dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setXIncludeAware(false);
            return dbf.newDocumentBuilder().parse(new InputSource(reader));
        } catch (ParserConfigurationException pce) {
            // Both a parser that rejects one of these features and malformed XML surface as
            // MarshalException, so callers deal only with Castor's exception types.
            throw new MarshalException(pce);
        } catch (SAXException se) {
            throw new MarshalException(se);
        }
    }
    /**
     * Method to create the ImageTransferLog Object and put it in the database.
     * @param imgStatus ImagingStatus object instance
     * @throws IOException IO Exception
     */
    private void updateImageLog(ImagingStatus imgStatus) throws IOException {
        log.debug("Entering updateImageLog.");

        // A new ImageTransferLog object is built on each call, carrying a snapshot of the record
        // after this update.
        ImageTransferLog imgTransLog = new ImageTransferLog();
        imgTransLog.setImageAccessionNumber(imgStatus.getAccessionNumber());
        imgTransLog.setNoteId(imgStatus.getNoteId());

        // Requires the transfer method to be set on imgStatus; both callers set it before calling
        // here.
        imgTransLog.setTransferMethod(imgStatus.getImageTransferMethod().getImgTransCode());
        Integer status = imgStatus.getCurrentStatus();
        // The event text is looked up from the current status, so it describes the status after
        // this update.
        String description = ReferralsUtil.getImagingStatusMessages(status);
        imgTransLog.setEventDescription(description);
        imgTransLog.setErrorDescription(imgStatus.getErrorDescription());
        imgTransLog.setPatientId(imgStatus.getPatient().getId());
        imgTransLog.setEventDate(new Date());
        imagingStatusService.saveImageTransferLogDAO(imgTransLog);

        log.debug("Exiting updateImageLog.");
    }

     /**
      * Method to create the ConsultationNote Object, save it and notify the users.
      * @param imgStatus ImagingStatus object instance
      */
    private void MakeConsultationNote(ImagingStatus imgStatus ) {

 // These keys must match the field names of the form the note is built against. They are used
 // exactly as spelled.
 final String FORM_NAME = "ImageStatusUpdate";
 final String FIELD_STATUS_CODE = "ImageStatusCode";
 final String FIELD_STATUS_DESCRPTION = "ImageStatusDescription";
 final String FIELD_ERROR_DESCRIPTION = "ImageStatusErrorDescription";
 final String FIELD_REFERRING_HOSP_CODE = "ReferringHospitalCode";
 final String FIELD_IMAGE_TRANSPORT = "ImageTranport";
 final String FIELD_IMAGE_ACCESSION_NUMBER = "AccessionNumber";
 final String FIELD_PATIENT_FORENAME = "PatientForename";
 final String FIELD_PATIENT_SURNAME = "PatientSurname";
 final String FIELD_PATIENT_NHS_NUMBER = "PatientNHSNumber";
 final String FIELD_PATIENT_HOSPITAL_NUMBER = "PatientHospitalNumber";
 final String FIELD_PATIENT_DOB = "PatientDateOfBirth";


 log.debug("Creating ImageStatusUpdate form");

 Patient patient = imgStatus.getPatient();
 // Like the email, the note goes into the first care spell, which must exist.
 CareSpell currentCareSpell = patient.getCareSpells().get(0);

 // The form name is the unique path prefix followed by ImageStatusUpdate. The same name is used to
 // find the form definition after saving.
 String formName = ReferralsUtil.getUniquePath() + FORM_NAME;
 ConsultationNote note = new ConsultationNote(formName, currentCareSpell);
 note.setEditable(true);
 note.putValue(FIELD_STATUS_CODE, ValueData.getValueData(Integer.toString(imgStatus.getCurrentStatus()), null));
 note.putValue(FIELD_REFERRING_HOSP_CODE, ValueData.getValueData(imgStatus.getHospital().getHospitalCode(), null));

 String statusDescription = "";

 // Only arrived, cancelled and failed have text. Any other status, such as in progress, gives an
 // empty description.
 if (imgStatus.getCurrentStatus() == ReferralsUtil.IMAGE_STATUS_ARRIVED_TRANSFERCOMPLETED) {
      statusDescription = "Image has arrived";
 } else if(imgStatus.getCurrentStatus() == ReferralsUtil.IMAGE_STATUS_TRANSFERCANCELED) {
      statusDescription = "Image transfer was cancelled";
 }  else if (imgStatus.getCurrentStatus() == ReferralsUtil.IMAGE_STATUS_TRANSFERFAILED) {
      statusDescription = "Image transfer failed";
 }

 note.putValue(FIELD_STATUS_DESCRPTION, ValueData.getValueData(statusDescription, null));
 note.putValue(FIELD_ERROR_DESCRIPTION, ValueData.getValueData(imgStatus.getErrorDescription(), null));
 note.putValue(FIELD_IMAGE_TRANSPORT, ValueData.getValueData(imgStatus.getImageTransferMethod().getImgTransCode(), null));
 note.putValue(FIELD_IMAGE_ACCESSION_NUMBER, ValueData.getValueData(imgStatus.getAccessionNumber(), null));

 note.putValue(FIELD_PATIENT_FORENAME, ValueData.getValueData(patient.getForename(), null));
 note.putValue(FIELD_PATIENT_SURNAME, ValueData.getValueData(patient.getSurname(), null));
 note.putValue(FIELD_PATIENT_NHS_NUMBER, ValueData.getValueData(patient.getNhsNumber(), null));
 note.putValue(FIELD_PATIENT_HOSPITAL_NUMBER, ValueData.getValueData(patient.getHospitalNumber(), null));

 SimpleDateFormat  sdf = new SimpleDateFormat("dd/MM/yyyy");
 // A missing date of birth is stored as an empty string; otherwise it is written as
 // day/month/four-digit year.
 note.putValue(FIELD_PATIENT_DOB, ValueData.getValueData((patient.getDateOfBirth()==null?"":sdf.format(patient.getDateOfBirth())) , null));
 
 // The note is attributed to the application's current user, who is also the sender passed to the
 // notification.
 note.setCreatedByUser(this.emApplication.getCurrentUser());
 note.setModifiedByUser(this.emApplication.getCurrentUser());
 
 // save note to db
 ConsultationNoteService consultationNoteService = (ConsultationNoteService) SpringApplicationContext.getBean("consultationNoteService");
 FormDomain formDomain = emApplication.getFormDomain();
 log.debug("Saving ImageStatusUpdate form "+note);
 // The note is saved before the form definition is looked up and users are notified, so the
 // notification refers to a stored note.
 consultationNoteService.saveOrUpdate(note);
 FormDefinition def = (FormDefinition)formDomain.find(note.getFormName());

 // notify user
 NotificationEngine.notify(this.emApplication.getCurrentUser(), patient, def, note, this.emApplication.getFormDomain());

}
}
