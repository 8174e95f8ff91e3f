/*
 * Holds one image transfer status update, split into Demographics and Metadata, and turns it into
 * facts about the referral. parseMessageContents walks both field lists by XML tag and copies
 * values into flat fields that the getters return. It must therefore run after both setters and
 * before those getters. The isTransfer methods classify the Metadata's request status and bbrad
 * status strings against the constants, ignoring case. These checks are independent, so a message
 * such as request "Delivered" with bbrad "Taken" matches none of them.
 */
package com.ralvovio.emdt.imaging.bbrad;

public class BBRadStatusUpdateMessage {
	private Demographics demographics;
	private Metadata metadata;

	private static final String BS_REQUEST_IN_PROGRESS = "Request in progress";
	private static final String BS_REQUEST_FAILED = "Request Failed";
	private static final String BS_REQUEST_STOPPED = "Request Stopped";
	private static final String BS_REQUESTED = "Requested";
	private static final String BS_ACCEPTED_ROUTED_IN_PROGRESS = "Accepted Routed In Progress";
	private static final String BS_ACCEPTED_ROUTED = "Accepted Routed";
	private static final String BS_ROUTE_FAILED = "Route Failed";
	private static final String BS_TAKEN = "Taken";
	private static final String BS_TAKE_FAILED = "Take Failed";
	private static final String BS_FORWARD_IN_PROGRESS = "Forward In Progress";
	private static final String BS_FORWARDED = "Forwarded";
	private static final String BS_FORWARD_FAILED = "Forward Failed";
	private static final String BS_FORWARD_STOPPED = "Forward Stopped";

	private static final String RS_NEW = "New";
	private static final String RS_CANCELLED = "Cancelled";
	private static final String RS_PENDING = "Pending";
	private static final String RS_READ = "Read";
	private static final String RS_DELIVERED = "Delivered";
	
	/**
	 * Any of these bbrad statuses makes isTransferFailed true, whatever the request status.
	 */
	private String[] errorBbradStatusCodes = new String[] { BS_REQUEST_FAILED, BS_REQUEST_STOPPED, BS_ROUTE_FAILED, BS_TAKE_FAILED, BS_FORWARD_FAILED };
			
	/**
	 * These count as in progress only while the request status is New, Pending or Read.
	 */
	private String[] pendingBbradStatusCodes = new String[] { BS_REQUEST_IN_PROGRESS, BS_REQUESTED, 
			BS_ACCEPTED_ROUTED_IN_PROGRESS, BS_ACCEPTED_ROUTED, BS_TAKEN, BS_FORWARD_IN_PROGRESS };
	
	
	private String accessionNumber;
	private String accNumIssuingAuthority;
	private String patientNumber;
	private String patNumIssuingAuthority;
	private String patientName;
	private String patientDateOfBirth;
	private String studyIdentifier;
	private String referringPhysician;
	private String studyDescription;	
	
	public BBRadStatusUpdateMessage() {
		super();
	}


	public Demographics getDemographics() {
		return demographics;
	}

	public void setDemographics(Demographics demographics) {
		this.demographics = demographics;
	}

	public Metadata getMetadata() {
		return metadata;
	}

	public void setMetadata(Metadata metadata) {
		this.metadata = metadata;
	}
	
	/**
	 * Both demographics and metadata must be set, or this throws NullPointerException. Tags match
	 * ignoring case, fields with a null tag are skipped, and a repeated tag overwrites the earlier
	 * value, so the last one wins.
	 */
	public void parseMessageContents() {
		
		// Dig down into the metadata and demographics objects to get values required for updating the referral.
		
		if (metadata.getFieldList() != null && !metadata.getFieldList().isEmpty()) {
			for (Field f : metadata.getFieldList()) {
				if (f.getXmlTag() != null) {
					// The accession and patient number fields also supply their assigning
					// authority. The demographics fields below supply only a value.
					if (f.getXmlTag().equalsIgnoreCase("accession_no")) {
						accessionNumber = f.getValue();
						accNumIssuingAuthority = f.getAssigningAuthority();
					} else if (f.getXmlTag().equalsIgnoreCase("patient_no")) {
						patientNumber = f.getValue();
						patNumIssuingAuthority = f.getAssigningAuthority();
					}
				}				
			}
		}
		
		if (demographics.getFieldList() != null && !demographics.getFieldList().isEmpty()) {
			for (Field f : demographics.getFieldList()) {
				if (f.getXmlTag() != null) {
					if (f.getXmlTag().equalsIgnoreCase("referring_physician")) {
						referringPhysician = f.getValue();
					} else if (f.getXmlTag().equalsIgnoreCase("date_of_birth")) {
						patientDateOfBirth = f.getValue();
					} else if (f.getXmlTag().equalsIgnoreCase("study_description")) {
						studyDescription = f.getValue();				
					} else if (f.getXmlTag().equalsIgnoreCase("study_identifier")) {
						studyIdentifier = f.getValue();				
					}
				} 
			}			
		}
	}

	public String getAccessionNumber() {
		return accessionNumber;
	}


	public String getAccNumIssuingAuthority() {
		return accNumIssuingAuthority;
	}


	public String getPatientNumber() {
		return patientNumber;
	}


	public String getPatNumIssuingAuthority() {
		return patNumIssuingAuthority;
	}


	public String getPatientName() {
		return patientName;
	}


	public String getPatientDateOfBirth() {
		return patientDateOfBirth;
	}


	public String getStudyIdentifier() {
		return studyIdentifier;
	}


	public String getReferringPhysician() {
		return referringPhysician;
	}


	public String getStudyDescription() {
		return studyDescription;
	}
	
	
	public boolean isTransferInProgress() {
		String requestStatus = metadata.getRequestStatus();
		String bbRadStatus = metadata.getBbradStatus();
		
		// A missing or empty status of either kind never counts as in progress.
		if (requestStatus == null 
				|| requestStatus.isEmpty()
				|| bbRadStatus == null
				|| bbRadStatus.isEmpty()) {
		
			return false;
		}
		
		// For example, request "pending" with bbrad "taken" returns true, and request "New" with
		// bbrad "Forwarded" falls through.
		if (requestStatus.equalsIgnoreCase(RS_NEW) || requestStatus.equalsIgnoreCase(RS_PENDING) || requestStatus.equalsIgnoreCase(RS_READ)) {
			for (String sc : pendingBbradStatusCodes) {
				if (sc.equalsIgnoreCase(bbRadStatus)) {
					return true;
				}
			}
		}
		
		// The one delivered case still treated as in progress is bbrad "Requested". Delivered with
		// "Taken" returns false.
		if (requestStatus.equalsIgnoreCase(RS_DELIVERED) && bbRadStatus.equalsIgnoreCase(BS_REQUESTED)) {
			return true;		
		}
		
		return false;		
	}
	
	public boolean isTransferCompleted() {
		// check for BBRad transfer status code and return true if it signifies complete
		
		if (metadata.getRequestStatus() != null) {
			// The constant is the receiver here, so a null bbrad status compares as false instead
			// of throwing.
			if ((metadata.getRequestStatus().equalsIgnoreCase(RS_DELIVERED)) && BS_FORWARDED.equalsIgnoreCase(metadata.getBbradStatus())) {
				return true;
			} else if ((metadata.getRequestStatus().equalsIgnoreCase(RS_DELIVERED)) && BS_FORWARD_STOPPED.equalsIgnoreCase(metadata.getBbradStatus())) {
				return true;
			}
		}
			
		return false;
	}
	
	
	public boolean isTransferFailed() {
		if (metadata.getBbradStatus() != null) {
			for (String sc : errorBbradStatusCodes) {
				if (sc.equalsIgnoreCase(metadata.getBbradStatus())) {
					return true;
				}
			}
		}
		return false;
	}


	public boolean isTransferCancelled() {
		if (metadata.getRequestStatus() != null) {
			if (metadata.getRequestStatus().equalsIgnoreCase(RS_CANCELLED)) {
				return true;
			}
		}
		return false;
	}


	public String getErrorDescription() {
		// Returns the metadata's internal status unchanged; metadata must be set.
		return metadata.getInternalStatus();
	}
	
	@Override
	public String toString() {
		// Reads metadata directly, so it throws NullPointerException when no metadata has been
		// set.
		return "Accession: "+getAccessionNumber()+", bbrad_status: "+getMetadata().getBbradStatus()+", request_status: "+getMetadata().getRequestStatus();
	}
	
}
