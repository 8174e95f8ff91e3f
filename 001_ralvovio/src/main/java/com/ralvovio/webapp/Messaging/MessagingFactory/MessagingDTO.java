/*
 * Carries everything one notification needs as a mutable bean. It holds the event and channel
 * enums, the sender and recipient users, the patient, referral, hospitals and care spell, plus
 * text fields and settings maps. MessagingEngine.messaging reads the event enum and the recipient
 * from it to choose channels. It then passes this same instance, unchanged, to the notify method
 * of each chosen IMessagingFactory. Nothing is validated or copied, and every field stays null or
 * false until it is set.
 */
package com.ralvovio.webapp.Messaging.MessagingFactory;

import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.ReferralDetails;
import com.ralvovio.entities.User;
import com.ralvovio.referrals.constants.MessagingConstants;
import com.ralvovio.referrals.dto.NotificationReportListDTO;

import java.util.Map;

public class MessagingDTO {
	private MessagingConstants.MessagingTypeEnum lMessagingType;
	/**
	 * Event enum. MessagingEngine.messaging uses its toString twice: as the system option key, and
	 * as the event type that finds the Messaging record. It must therefore be set before messaging
	 * is called, or that call throws a NullPointerException.
	 */
	private MessagingConstants.MessagingEnum lMessaging;
	private User currentUser;
	private Patient lPatient;
	private ReferralDetails lReferralDetails;
	private Hospitals lReferringHospital;
	private String lMessage;
	/**
	 * Recipient whose stored messaging settings decide the channels. When it is null, the engine
	 * skips the settings lookup, and no notify call is made.
	 */
	private User lToUser;
	private CareSpell lCurrentCareSpell;
	/**
	 * These are held as plain strings with no parsing or time handling, so notify implementations
	 * receive exactly what the setters were given.
	 */
	private String lAccessNumber;
	private String lTimeRequested;
	private String lTimeExpected;
	private String lModeOfTransfer;
	private String errorDescription;
	private String lRemoteHospitalName;
	private NotificationReportListDTO notificationReportListDTO;
	/**
	 * The flags default to false, and nothing in this class reads them, so their effect rests
	 * entirely with the code that consumes the DTO.
	 */
	private boolean isRef;
	private boolean isAdmin;
	private boolean isMgtuser;
	private String lformName;
	private boolean isCheckConfiguration;
	private EmailSettingsDTO lEmailSettingsDTO;
	private String lSubject;
	/**
	 * Both maps are stored and returned by reference. A change made through one reference shows up
	 * for every holder of this DTO.
	 */
	private Map<String,String> userMessagingSettingMap;
	private Map<String,String> systemLevelOptionKeyVaue;
	private Hospitals lHubHospital;
	private String link;
	
	public MessagingConstants.MessagingTypeEnum getlMessagingType() {
		return lMessagingType;
	}
	public void setlMessagingType(MessagingConstants.MessagingTypeEnum lMessagingType) {
		this.lMessagingType = lMessagingType;
	}
	public MessagingConstants.MessagingEnum getlMessaging() {
		return lMessaging;
	}
	public void setlMessaging(MessagingConstants.MessagingEnum lMessaging) {
		this.lMessaging = lMessaging;
	}
	public User getCurrentUser() {
		return currentUser;
	}
	public void setCurrentUser(User currentUser) {
		this.currentUser = currentUser;
	}
	public Patient getlPatient() {
		return lPatient;
	}
	public void setlPatient(Patient lPatient) {
		this.lPatient = lPatient;
	}
	public ReferralDetails getlReferralDetails() {
		return lReferralDetails;
	}
	public void setlReferralDetails(ReferralDetails lReferralDetails) {
		this.lReferralDetails = lReferralDetails;
	}
	
	public String getlMessage() {
		return lMessage;
	}
	public void setlMessage(String lMessage) {
		this.lMessage = lMessage;
	}
	public User getlToUser() {
		return lToUser;
	}
	public void setlToUser(User lToUser) {
		this.lToUser = lToUser;
	}
	public CareSpell getlCurrentCareSpell() {
		return lCurrentCareSpell;
	}
	public void setlCurrentCareSpell(CareSpell lCurrentCareSpell) {
		this.lCurrentCareSpell = lCurrentCareSpell;
	}
	public String getlAccessNumber() {
		return lAccessNumber;
	}
	public void setlAccessNumber(String lAccessNumber) {
		this.lAccessNumber = lAccessNumber;
	}
	public String getlTimeRequested() {
		return lTimeRequested;
	}
	public void setlTimeRequested(String lTimeRequested) {
		this.lTimeRequested = lTimeRequested;
	}
	public String getlTimeExpected() {
		return lTimeExpected;
	}
	public void setlTimeExpected(String lTimeExpected) {
		this.lTimeExpected = lTimeExpected;
	}
	public String getlModeOfTransfer() {
		return lModeOfTransfer;
	}
	public void setlModeOfTransfer(String lModeOfTransfer) {
		this.lModeOfTransfer = lModeOfTransfer;
	}
	public String getErrorDescription() {
		return errorDescription;
	}
	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}
	public String getlRemoteHospitalName() {
		return lRemoteHospitalName;
	}
	public void setlRemoteHospitalName(String lRemoteHospitalName) {
		this.lRemoteHospitalName = lRemoteHospitalName;
	}
	public NotificationReportListDTO getNotificationReportListDTO() {
		return notificationReportListDTO;
	}
	public void setNotificationReportListDTO(
			NotificationReportListDTO notificationReportListDTO) {
		this.notificationReportListDTO = notificationReportListDTO;
	}
	public boolean isRef() {
		return isRef;
	}
	public void setRef(boolean isRef) {
		this.isRef = isRef;
	}
	public boolean isAdmin() {
		return isAdmin;
	}
	public void setAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}
	public boolean isMgtuser() {
		return isMgtuser;
	}
	public void setMgtuser(boolean isMgtuser) {
		this.isMgtuser = isMgtuser;
	}
	public String getLformName() {
		return lformName;
	}
	public void setLformName(String lformName) {
		this.lformName = lformName;
	}
	public boolean isCheckConfiguration() {
		return isCheckConfiguration;
	}
	public void setCheckConfiguration(boolean isCheckConfiguration) {
		this.isCheckConfiguration = isCheckConfiguration;
	}
	public EmailSettingsDTO getlEmailSettingsDTO() {
		return lEmailSettingsDTO;
	}
	public void setlEmailSettingsDTO(EmailSettingsDTO lEmailSettingsDTO) {
		this.lEmailSettingsDTO = lEmailSettingsDTO;
	}
	public String getlSubject() {
		return lSubject;
	}
	public void setlSubject(String lSubject) {
		this.lSubject = lSubject;
	}
	public Map<String,String> getUserMessagingSettingMap() {
		return userMessagingSettingMap;
	}
	public void setUserMessagingSettingMap(Map<String,String> userMessagingSettingMap) {
		this.userMessagingSettingMap = userMessagingSettingMap;
	}
	public Map<String,String> getSystemLevelOptionKeyVaue() {
		return systemLevelOptionKeyVaue;
	}
	public void setSystemLevelOptionKeyVaue(
			Map<String,String> systemLevelOptionKeyVaue) {
		this.systemLevelOptionKeyVaue = systemLevelOptionKeyVaue;
	}
	
	/**
	 * Returns a short String representation of this object.
	 * @return a String representation of the object.
	 */
	@Override
	public String toString() {
		// Concatenation prints "null" for any unset part, and the label reads MessageDTO rather
		// than the class name, which matters when searching logs. For example, an empty DTO gives
		// MessageDTO: patient: [null], To user: [null], Current User: [null], Subject: [null].
		return "MessageDTO: patient: [" + ((getlPatient() == null) ? "null" : getlPatient()) + 
				"], To user: [" + getlToUser() + 
				"], Current User: [" + getCurrentUser() + 
				"], Subject: [" + getlSubject() + "]";
	}
	public Hospitals getlHubHospital() {
		return lHubHospital;
	}
	public void setlHubHospital(Hospitals lHubHospital) {
		this.lHubHospital = lHubHospital;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public Hospitals getlReferringHospital() {
		return lReferringHospital;
	}
	public void setlReferringHospital(Hospitals lReferringHospital) {
		this.lReferringHospital = lReferringHospital;
	}
}
