/*
 * Builds three reports about national meeting submissions: a detailed report and a summary report
 * over referrals sent to the virtual national hospital, and a per-user activity report drawn from
 * audit logs. Both referral reports first load every hospital into an id map. They then walk the
 * referrals, raising global status counters and the matching counters on the referring Hospitals
 * object, and count each hospital's outstanding meeting actions. The same Hospitals objects, now
 * carrying those counters, are returned inside a DetailReportListDTO. The detailed report also
 * builds one row per referral that has a care spell; the summary report instead collects day gaps
 * between each referral and its recorded response date.
 */
package com.ralvovio.emdt.nationalMeeting.services.impl;

import com.ralvovio.autoforms.FormManager;
import com.ralvovio.emdt.dao.AuditLogDao;
import com.ralvovio.emdt.dao.CareSpellDAO;
import com.ralvovio.emdt.dao.ConsultationNoteDAO;
import com.ralvovio.emdt.dao.MeetingDAO;
import com.ralvovio.emdt.dao.hibernate.HibernateReferralsDefinitionDAO;
import com.ralvovio.emdt.dto.UserDto;
import com.ralvovio.emdt.nationalMeeting.services.NMDMSubmissionsReportService;
import com.ralvovio.emdt.spring.dto.PatientInMeetingDTO;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.MeetingItem;
import com.ralvovio.entities.ReferralDetails;
import com.ralvovio.entities.ReferralsDefinition;
import com.ralvovio.entities.ReferralsDefinitionForms;
import com.ralvovio.entities.auditor.AuditLog;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.autoforms.FormField;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.referrals.dao.HospitalsDAO;
import com.ralvovio.referrals.dao.ReferralDetailsDAO;
import com.ralvovio.referrals.dto.DetailReportDTO;
import com.ralvovio.referrals.dto.DetailReportListDTO;
import com.ralvovio.referrals.dto.ReferralsUserReportDTO;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.dao.UserDAO;
import com.ralvovio.webapp.exception.ReferralsDefinitionException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service registered as "nmdmSubmissionsReportService"; all DAOs are field-injected, and no
 * state is kept between calls because every report builds its own maps and counters.
 */
@Service("nmdmSubmissionsReportService")
public class NMDMSubmissionsReportServiceImpl implements NMDMSubmissionsReportService {

    private static final Logger log = LoggerFactory.getLogger(NMDMSubmissionsReportServiceImpl.class);
    @Autowired
    protected CareSpellDAO      careSpellDao;

    @Autowired
    protected ConsultationNoteDAO consultationNoteDao;

    @Autowired
    protected UserDAO           userDao;

    @Autowired
    protected HospitalsDAO      hospitalsDao;

    @Autowired
    protected AuditLogDao auditLogDao;

    /**
     * Source of pathway definitions for both id maps: only the national hospital's pathways for
     * the detailed report, every pathway for the summary report.
     */
    @Autowired
    private HibernateReferralsDefinitionDAO referralsDefinitionDao;

    /**
     * Supplies the meetings whose outstanding action items both referral reports count per
     * hospital.
     */
    @Autowired
    private MeetingDAO meetingDao;
	    
    /**
     * Supplies the referrals addressed to the national hospital, which are the only referrals
     * either report examines.
     */
    @Autowired
    private ReferralDetailsDAO referralDetailsDAO;

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvovio.emdt.nationalMeeting.services.NMDMSubmissionsReportService#getDetailedReport(java.util.Date,
     * java.util.Date)
     */
    @Override
    public DetailReportListDTO getDetailedReport(Date startDate, Date endDate) {
        log.debug("Entering DetailedReport service class..");
        // The virtual hospital's id marks the national meeting; only referrals sent to this id and
        // pathways owned by it are loaded below.
        Integer nationalHospitalId = hospitalsDao.getVirtualHospital().getId();

        DetailReportListDTO detailReportListDTO = new DetailReportListDTO();
        // Holds only pathways owned by the national hospital, so a referral whose pathway belongs
        // elsewhere has no entry here.
        Map<Integer, ReferralsDefinition> pathwayByIdMap = getHospitalPathwaysByIdMap(nationalHospitalId);
        Map<Integer, Hospitals> hospitalsByIdMap = getHospitalsByIdMap();
        FormManager formManager = new FormManager();
        // The "EMDT" form domain resolves response form definitions by their full path inside the
        // referral loop.
        FormDomain domain = formManager.getDomain("EMDT");
        List<ReferralDetails> referralDetailsList=referralDetailsDAO.listReferralsToHospital(nationalHospitalId);

        DetailReportDTO detailReportDTO = null;
        // Global status tallies; each matches one per-hospital counter that is raised on the
        // referring Hospitals object in the same branch.
        Integer numOfReferrals = 0;
        Integer numOfReferralsInDraft = 0;
        Integer numOfReferralsWaitingResponse = 0;
        Integer numOfReferralsWaitingAck = 0;
        Integer numOfReferralsCompleted = 0;
        Integer numOfReferralsAssigned = 0;
        for (ReferralDetails referralDetails:referralDetailsList) {
        	if (!isInDateRange(referralDetails.getReferralDate(), startDate, endDate)) continue;
        	if (referralDetails.getReferralsDefinition() == null) continue;
        	ReferralsDefinition currentPathway = pathwayByIdMap.get(referralDetails.getReferralsDefinition().getId());	
        	if (currentPathway == null) continue;
              int referringFromHospitalId = referralDetails.getReferringFromHospitalId();
                // Status counters accumulate on this map instance, so each referring hospital ends
                // up with totals across all of its referrals.
                Hospitals referringHospital = hospitalsByIdMap.get(referringFromHospitalId);
                
              
                // Status counting happens only when the pathway's owning hospital is virtual, but
                // a row is still built further down for any referral that has a care spell.
                if(hospitalsByIdMap.get(currentPathway.getHospitalId()).isVirtualHospital())	{
                 // Drafts are added and then taken back off, so the total counts every status
                 // except incomplete; for example, 3 referred and 2 draft referrals give a total
                 // of 3.
                 numOfReferrals++;
                 int referralStatus = referralDetails.getReferralStatus();
                if(referralStatus == ReferralsUtil.STATUS_INCOMPLETE) {            	
                 	numOfReferralsInDraft++;
                 	numOfReferrals--;
                 	referringHospital.setNumOfReferralsInDraft(referringHospital.getNumOfReferralsInDraft()+1);
                 } else if(referralStatus == ReferralsUtil.STATUS_REFERRED) {
    				numOfReferralsWaitingResponse++;
    				referringHospital.setNumOfReferralsWaitingResp(referringHospital.getNumOfReferralsWaitingResp()+1);                 	
                 } else if(referralStatus == ReferralsUtil.STATUS_RESPONSE_SENT){
                	 referringHospital.setNumOfReferralsWaitingAck(referringHospital.getNumOfReferralsWaitingAck()+1);
                	 numOfReferralsWaitingAck ++;
                 } else if(referralStatus == ReferralsUtil.STATUS_COMPLETED){
                    referringHospital.setNumOfReferralsCompleted(referringHospital.getNumOfReferralsCompleted()+1);               	 
                	  numOfReferralsCompleted ++ ;
                 } else if(referralStatus == ReferralsUtil.STATUS_ADDED_TO_MEETING){		
              	    referringHospital.setNumOfReferralsAssigned(referringHospital.getNumOfReferralsAssigned()+1);                 	  
                	  numOfReferralsAssigned ++;
                 }
                // The per-hospital total follows the same rule as the global total: drafts are
                // left out.
                if(referralStatus != ReferralsUtil.STATUS_INCOMPLETE)
                referringHospital.setNumOfReferrals(referringHospital.getNumOfReferrals()+1);
                }
                
                hospitalsByIdMap.put(referringFromHospitalId, referringHospital);
                CareSpell carespell=referralDetails.getCareSpell();

        		// A referral without a care spell gets no row, but the counts it raised above
        		// still stand.
        		if(carespell==null) continue ;
                detailReportDTO = new DetailReportDTO();
            	Date referralDate=referralDetails.getReferralDate();
				if(referralDate!=null)
				detailReportDTO.setReferralDate(ReferralsUtil.sdf.format(referralDate));					
                if(referralDetails.getAcknowledmentDate()!=null)                      	 
                  detailReportDTO.setAcknowlegedDate(ReferralsUtil.sdf.format(referralDetails.getAcknowledmentDate()));
                if(referralDetails.getResponseSentDate()!=null)                       	
                	detailReportDTO.setResponseDateOfInformation(ReferralsUtil.sdf.format(referralDetails.getResponseSentDate()));
                detailReportDTO.setReferredFrom(referringHospital.getHospitalName());  
                detailReportDTO.setReferringHosiptalNum(referralDetails.getReferringHospitalNumber());
                detailReportDTO.setNhsNum(carespell.getPatient().getNhsNumber());
                detailReportDTO.setBasingstokeHosiptalNum(carespell.getPatient().getHospitalNumber());
                // Whole days from the referral date to the response-sent date, or null if either
                // date is missing.
                detailReportDTO.setTimeTakenForReferral(getTimeDiffInDays(referralDate,referralDetails.getResponseSentDate()));
        		            for (ReferralsDefinitionForms forms : currentPathway.getFormsSet().keySet()) {
        		                // Only pathway forms whose name contains "response", in any letter
        		                // case, are read for row values.
        		                if (forms.getFormName().toLowerCase().contains("response")) { // pulled only response form
        		                    FormDefinition fd = (FormDefinition) domain.find(forms.getFormFullPath());
        		                    if (fd != null) {
        		                   	// Loads every consultation note recorded on this patient's
        		                   	// care spell for this form definition.
        		                   	List<ConsultationNote> notes = consultationNoteDao.list(carespell, fd.getUniqueString());
        		                    // get fields
        		                    	for(AFObject formPage:fd.getChildren()){
        	       			    			for(AFObject formSection:formPage.getChildren()){
        	       		    	    			for(AFObject formFieldObject:formSection.getChildren()){
        	       			 		    	        FormField formField=(FormField)formFieldObject; 
        	       			    		    			// Only fields whose input type is 4 are read.
        	       			    		    			if(FormField.DATE == formField.getInputType()){
        	       			    		    				StringBuilder val = new StringBuilder();
        	       			    		    	            if (notes != null && notes.size() > 0) {
        	       			    		    	                for (ConsultationNote note : notes) {
        	       			    		    	                    // The separator goes before every value except the
        	       			    		    	                    // first, so notes with codes "A" and "B" give "A,
        	       			    		    	                    // B".
        	       			    		    	                    if (val.length() != 0) {
        	       			    		    	                        val.append(", ");
        	       			    		    	                    }
        	       			    		    	                    val.append(ValueData.getCode(note.getValue(formField.getName())));
        	       			    		    	                }
        	       			    		    	                detailReportDTO.setResponseDateOfInformation(val.toString());
        	       			    		    	            }
        	       			    		    	            
        	       			    		    	        }
        	       					    				}      	
        	       		    				}
        	        	
        		                    }  
        		                }
        		                }
        		            }  
               
        		            // Rows are added in the order the DAO returned the referrals.
        		            detailReportListDTO.getDetailReportList().add(detailReportDTO);    
        	    }
        	    
    	// Processing actions pending for meeting
        Integer totalActionsFromMeeting = 0;
        List<PatientInMeetingDTO> meetingDTOList = new ArrayList<PatientInMeetingDTO>();
        // Only meetings the DAO reports as having outstanding actions are examined here.
        List<Meeting> meetingList = meetingDao.listMeetingsWithActionsOutstanding();
        for (Meeting meeting : meetingList) {
            for (MeetingItem item : meeting.getItems()) {
                if (item == null) {
                    continue;
                }
                String meetingAction = item.getMeetingItemAction();
                // An item counts when its action text is not empty and it is not marked complete;
                // each one raises the meeting hospital's counter and becomes a row in the meeting
                // list.
                if (StringUtils.isNotEmpty(meetingAction) && !item.getMeetingItemActionCompleted()) {
                    totalActionsFromMeeting++;
                    (hospitalsByIdMap.get(meeting.getHospital().getId())).setNumOfActionsFromMeeting(hospitalsByIdMap.get(
                    		meeting.getHospital().getId()).getNumOfActionsFromMeeting() + 1);
                    PatientInMeetingDTO patientInMeetingDTO = new PatientInMeetingDTO();
                    patientInMeetingDTO.setMeeting(meeting);
                    patientInMeetingDTO.setMeetingItem(item);
                    meetingDTOList.add(patientInMeetingDTO);
                }
            }
        }
        detailReportListDTO.setMeetingDTOList(meetingDTOList);
        detailReportListDTO.setNumOfActionsFromMeeting(totalActionsFromMeeting);
        // The hospitals list carries all per-hospital counters; its order follows HashMap
        // iteration, not hospital id.
        detailReportListDTO.setHospitals(new ArrayList<Hospitals>(hospitalsByIdMap.values()));
        detailReportListDTO.setNumOfReferralsInDraft(numOfReferralsInDraft);
        detailReportListDTO.setNumOfReferralsWaitingResp(numOfReferralsWaitingResponse);
        detailReportListDTO.setNumOfReferralsWaitingAck(numOfReferralsWaitingAck);
        detailReportListDTO.setNumOfReferralsCompleted(numOfReferralsCompleted);
        detailReportListDTO.setNumOfReferralsAssigned(numOfReferralsAssigned);
        // The total excludes drafts, as set up in the loop.
        detailReportListDTO.setNumOfReferrals(numOfReferrals);
        
        log.debug("Exiting report service class..");
        return detailReportListDTO;

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralvovio.emdt.nationalMeeting.services.NMDMSubmissionsReportService#getSummaryReport(java.util.Date,
     * java.util.Date)
     */
    @Override
    public DetailReportListDTO getSummaryReport(Date startDate, Date endDate) {
        log.debug("Entering Summary Report service class..");

        DetailReportListDTO detailReportListDTO = new DetailReportListDTO();
        // Maps every pathway, not only the national hospital's, so any referral whose pathway is
        // not null finds its definition.
        Map<Integer, ReferralsDefinition> pathwayByIdMap = getPathwayByIdMap();
        Map<Integer, Hospitals> hospitalsByIdMap = getHospitalsByIdMap();
        List<Integer> maxTimeTaken=new ArrayList<Integer>();
        int nationalHospitalId = hospitalsDao.getVirtualHospital().getId();
        List<ReferralDetails> referralDetailsList=referralDetailsDAO.listReferralsToHospital(nationalHospitalId );  	
    	// The unique path prefix plus "ReferralMetaData" names the metadata form whose notes hold
    	// the response date.
    	String uniqueString=ReferralsUtil.getUniquePath();
    	List<ConsultationNote> referralMetadatNotes;
    	
        Integer numOfReferrals = 0;
        Integer numOfReferralsInDraft = 0;
        Integer numOfReferralsWaitingResponse = 0;
        Integer numOfReferralsWaitingAck = 0;
        Integer numOfReferralsCompleted = 0;
        Integer numOfReferralsAssigned = 0;
        for (ReferralDetails referralDetails:referralDetailsList) {
      	  // A referral with no pathway is skipped entirely and adds to no counter.
      	  if(referralDetails.getReferralsDefinition()==null)continue;
      	  if (!isInDateRange(referralDetails.getReferralDate(), startDate, endDate)) continue;
          ReferralsDefinition currentPathway = pathwayByIdMap.get(referralDetails.getReferralsDefinition().getId());	          
          // Same counting rules as the detailed report: only pathways owned by a virtual hospital
          // are counted, and drafts are left out of both totals.
          if(hospitalsByIdMap.get(currentPathway.getHospitalId()).isVirtualHospital())	{
              numOfReferrals++;
              int referralStatus = referralDetails.getReferralStatus();
              if(referralStatus == ReferralsUtil.STATUS_INCOMPLETE) {            	
              	numOfReferralsInDraft++;
              	numOfReferrals--;
              	(hospitalsByIdMap.get(referralDetails.getReferringFromHospitalId())).setNumOfReferralsInDraft(hospitalsByIdMap.get(
              			referralDetails.getReferringFromHospitalId()).getNumOfReferralsInDraft() + 1);
              } else if(referralStatus == ReferralsUtil.STATUS_REFERRED) {
					numOfReferralsWaitingResponse++;
					(hospitalsByIdMap.get(referralDetails.getReferringFromHospitalId())).setNumOfReferralsWaitingResp(hospitalsByIdMap.get(
	                  		referralDetails.getReferringFromHospitalId()).getNumOfReferralsWaitingResp() + 1);	                	
              } else if(referralStatus == ReferralsUtil.STATUS_RESPONSE_SENT){
             	 (hospitalsByIdMap.get(referralDetails.getReferringFromHospitalId())).setNumOfReferralsWaitingAck(hospitalsByIdMap.get(
                  		referralDetails.getReferringFromHospitalId()).getNumOfReferralsWaitingAck() + 1);	 
             	 numOfReferralsWaitingAck ++;
              } else if(referralStatus == ReferralsUtil.STATUS_COMPLETED){
             	 (hospitalsByIdMap.get(referralDetails.getReferringFromHospitalId())).setNumOfReferralsCompleted(hospitalsByIdMap.get(
                   		referralDetails.getReferringFromHospitalId()).getNumOfReferralsCompleted() + 1);              	  
             	  numOfReferralsCompleted ++ ;
              } else if(referralStatus == ReferralsUtil.STATUS_ADDED_TO_MEETING){		
             	 (hospitalsByIdMap.get(referralDetails.getReferringFromHospitalId())).setNumOfReferralsAssigned(hospitalsByIdMap.get(
                   		referralDetails.getReferringFromHospitalId()).getNumOfReferralsAssigned() + 1);              	  
             	  numOfReferralsAssigned ++;
              }
              if (referralStatus != ReferralsUtil.STATUS_INCOMPLETE)
            	    (hospitalsByIdMap.get(referralDetails.getReferringFromHospitalId())).setNumOfReferrals(hospitalsByIdMap.get(
              			referralDetails.getReferringFromHospitalId()).getNumOfReferrals() + 1);	              
              Integer refStatus = referralStatus;
              // Only referrals whose status is response sent or completed go on to supply a
              // response-time figure.
              if(!(ReferralsUtil.STATUS_RESPONSE_SENT.equals(refStatus)) && !(ReferralsUtil.STATUS_COMPLETED.equals(refStatus))) continue;

	            referralMetadatNotes = consultationNoteDao.list(referralDetails.getCareSpell(), uniqueString+"ReferralMetaData");
        	      if(referralMetadatNotes!=null  && referralMetadatNotes.size()>0){	            	
	            	  // When several metadata notes exist, only the first in list order is used.
	            	  ConsultationNote referralMetadatNote = referralMetadatNotes.get(0);
	            	  // Takes the code of the dateOfInformation value, or an empty string when the
	            	  // note has no such value.
	            	  String reponseDate = referralMetadatNote.getValue("dateOfInformation")!=null?referralMetadatNote.getValue("dateOfInformation").getCode():"";
	  				  Date referralDate=referralDetails.getReferralDate();
	            	  if (null != reponseDate && reponseDate.trim().length() != 0) {
	            		   try {
							// The code is parsed with the shared ReferralsUtil date format; the
							// result is whole days from the referral date, or null if the referral
							// date is missing.
							Date responseDateOfInfo = ReferralsUtil.sdf.parse(reponseDate);							
					    	maxTimeTaken.add(getTimeDiffInDays(referralDate,responseDateOfInfo));					        	
						} catch (ParseException e) {
							// An unparseable date is logged, and that referral adds no entry to
							// the list.
							log.info("unparseable response date"+e.getMessage(),e);
						}
		            }					
        	      }        	
          }
       }
        // Processing actions pending for meeting
         Integer totalActionsFromMeeting = 0;
         // Counts outstanding meeting actions per hospital with the same test as the detailed
         // report, but builds no meeting rows.
         List<Meeting> meetingList = meetingDao.listMeetingsWithActionsOutstanding();
         for (Meeting meeting : meetingList) {
             for (MeetingItem item : meeting.getItems()) {
                 if (item == null) {
                     continue;
                 }
                 String meetingAction = item.getMeetingItemAction();
                 if (StringUtils.isNotEmpty(meetingAction) && !item.getMeetingItemActionCompleted()) {
                     totalActionsFromMeeting++;
                     (hospitalsByIdMap.get(meeting.getHospital().getId())).setNumOfActionsFromMeeting(hospitalsByIdMap.get(
                     		meeting.getHospital().getId()).getNumOfActionsFromMeeting() + 1);			                     
                 }
             }
         }
        detailReportListDTO.setNumOfActionsFromMeeting(totalActionsFromMeeting);
        detailReportListDTO.setHospitals(new ArrayList<Hospitals>(hospitalsByIdMap.values()));
        detailReportListDTO.setNumOfReferralsInDraft(numOfReferralsInDraft);
        detailReportListDTO.setNumOfReferralsWaitingResp(numOfReferralsWaitingResponse);
        detailReportListDTO.setNumOfReferralsWaitingAck(numOfReferralsWaitingAck);
        detailReportListDTO.setNumOfReferralsCompleted(numOfReferralsCompleted);
        detailReportListDTO.setNumOfReferralsAssigned(numOfReferralsAssigned);
        detailReportListDTO.setNumOfReferrals(numOfReferrals);
        // Reports the largest value among qualifying referrals, which is null when none had a
        // value; when no referral qualified the figure is 0.
        if(maxTimeTaken.size()>0){
        	Integer maxTime = null;
        	for (Integer time : maxTimeTaken) {
        		if (time != null && (maxTime == null || time > maxTime)) maxTime = time;
        	}
        	detailReportListDTO.setTimeTakenForReferral(maxTime);
        }else{
        	detailReportListDTO.setTimeTakenForReferral(0);
        }
        

        	       
        log.debug("Exiting report service class..");
        return detailReportListDTO;
    }

    @Override
    public List<ReferralsUserReportDTO> getUserStatisticsReport(Date startDate, Date endDate) {
        log.debug("Entering User Report service class..");
           
        List<ReferralsUserReportDTO> referralsUserDTO = new ArrayList<ReferralsUserReportDTO>();
        // Every active user is examined, and the date range is applied per user through the audit
        // log query.
        List<UserDto> users=userDao.getAllActiveUsersDto();
        log.debug("loop");
        if(users!=null && users.size()>0){
        for (UserDto user : users) {
        	ReferralsUserReportDTO referralsUserReportDTO = new ReferralsUserReportDTO();         	
        	int logInList = 0;
        	int refList =0;
        	int patientViewList = 0;
        	int respList = 0;
        	int refCompList = 0;
        	int incompleteRefList = 0;
        	int refAssignedList = 0;
        	
        	// Fetches this user's audit records between the two dates, with null passed as the
        	// last criterion.
        	List<AuditLog> auditRecord =auditLogDao.getAuditLogByCriteria(user.getId(), startDate, endDate, null);
        	if(auditRecord != null && auditRecord.size() > 0){
            	for (AuditLog auditLog : auditRecord) {
            		String action = auditLog.getAuditResult();
            		// Audit results are matched without regard to letter case; results matching
            		// none of these strings are ignored.
            		if(action.equalsIgnoreCase("User LogIn")){
            				logInList++;
            		}else if(action.equalsIgnoreCase("NMDM Submission Initiated")){
            				incompleteRefList++;
            		}else if(action.equalsIgnoreCase("NMDM Submission Referred")){
            				refList++;
            		}else if(action.equalsIgnoreCase("NMDM Submission Viewed")){
            				patientViewList++;
            		}else if(action.equalsIgnoreCase("NMDM Submission Responded")){
            				respList++;
            		}else if(action.equalsIgnoreCase("NMDM Submission Completed")){
            				refCompList++;
            		}else if(action.equalsIgnoreCase("NMDM Submission Assigned")) {
            			refAssignedList++;
            		}  
            	}
            	
        	}
        	// Only users with at least one counted action appear, so a user with audit records but
        	// no matching results is left out.
        	if((logInList>0) || (refList>0) || (patientViewList>0) || (respList >0) || (refCompList>0) || incompleteRefList>0 || refAssignedList>0){   
        		
        		referralsUserReportDTO.setNumTimesLogged(logInList);
            	referralsUserReportDTO.setNumPatientsRef(refList);
    			referralsUserReportDTO.setNumPatientsViewed(patientViewList);
    			referralsUserReportDTO.setNumRespSent(respList);
    			referralsUserReportDTO.setNumRefCompleted(refCompList);
    			// The display name is forename and surname joined by one space.
    			referralsUserReportDTO.setUserName(user.getForename()+" "+user.getSurname());
    			referralsUserReportDTO.setNumincompleteNmdmSubmission(incompleteRefList);
    			referralsUserReportDTO.setNumNmdmSubmissionAssigned(refAssignedList);
    			referralsUserDTO.add(referralsUserReportDTO);
        	}
        }
        }
        		
        log.debug("Exiting report service class..");        
        return referralsUserDTO;
        }

    /**
     * Builds an id-to-pathway map for one hospital; on a lookup exception the stack trace is
     * printed and an empty map is returned. If two definitions share an id, the later one wins.
     */
    private Map<Integer, ReferralsDefinition> getHospitalPathwaysByIdMap(int hospitalId) {
        Map<Integer, ReferralsDefinition> pathwayByIdMap = new HashMap<Integer, ReferralsDefinition>();
        List<ReferralsDefinition> pathwaylist = null;
		try {
			pathwaylist = referralsDefinitionDao.getAllReferralsDefinitionByHopitalId(hospitalId);
			  for (ReferralsDefinition referralsDefinition : pathwaylist) {
				  pathwayByIdMap.put(referralsDefinition.getId(), referralsDefinition);
		        }         			
		   } catch (ReferralsDefinitionException e) {			
			e.printStackTrace();
		}
        return pathwayByIdMap;
    }
    
    /**
     * Builds an id-to-pathway map over every pathway definition; a later definition with the same
     * id replaces the earlier one.
     */
    private Map<Integer, ReferralsDefinition> getPathwayByIdMap() {
        Map<Integer, ReferralsDefinition> pathwayByIdMap = new HashMap<Integer, ReferralsDefinition>();
        List<ReferralsDefinition> pathwaylist = referralsDefinitionDao.list();
        for (ReferralsDefinition referralsDefinition : pathwaylist) {
            pathwayByIdMap.put(referralsDefinition.getId(), referralsDefinition);
        }
        return pathwayByIdMap;
    }
    
    /**
     * Maps every hospital by id; the reports raise their counters on these same instances and
     * return them, so each call reloads a fresh list.
     */
    private Map<Integer, Hospitals> getHospitalsByIdMap() {
    	List<Hospitals> hospitalsList = hospitalsDao.list();
    	Map<Integer, Hospitals> hospitalsMap = new HashMap<Integer, Hospitals>();
    	for(Hospitals hospitals : hospitalsList) {
    		hospitalsMap.put(hospitals.getId(), hospitals);
    	}
    	return hospitalsMap;
    }
    
    private boolean isInDateRange(Date date, Date startDate, Date endDate) {
        // A draft has no referral date until it is sent, and is kept whatever the range.
        if (date == null) return true;
        return (startDate == null || !date.before(startDate)) && (endDate == null || !date.after(endDate));
    }

    /**
     * Returns whole days between the two dates, or null when either date is null; callers store
     * the result as it is.
     */
    private Integer getTimeDiffInDays(Date startDate,Date endDate)   
    { 
    if(startDate!=null && endDate!=null ){
	// The Calendar objects only turn each date into epoch milliseconds; no calendar fields are
	// compared.
	Calendar cal1 = Calendar.getInstance(); 
	Calendar cal2 = Calendar.getInstance(); 
	cal1.setTime(startDate);
	cal2.setTime(endDate);

	long milis1 = cal1.getTimeInMillis(); 
	long milis2 = cal2.getTimeInMillis(); 
	long diff = milis2 - milis1;  
	// Integer division truncates toward zero: a 47-hour gap gives 1 day, and an end date 36 hours
	// before the start gives -1.
	long diffDays = diff / (24 * 60 * 60 * 1000); 
	return Long.valueOf(diffDays).intValue();
    }else{
    	return null;
    }
    }

}
