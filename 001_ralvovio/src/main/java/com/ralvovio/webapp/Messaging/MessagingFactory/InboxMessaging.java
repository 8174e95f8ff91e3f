/*
 * Stores notifications as unacknowledged inbox records for the recipient user. notify fetches the
 * inbox service bean, marks the DTO as INBOX, and builds subject and content with the same
 * property keys the email channel uses. It then saves one InboxMessages record when the details
 * map is not empty. Nothing is sent and no thread is started, so the record is saved before notify
 * returns.
 */
package com.ralvovio.webapp.Messaging.MessagingFactory;

import com.ralvovio.entities.messaging.InboxMessages;
import com.ralvovio.referrals.constants.MessagingConstants;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.webapp.Messaging.service.InboxMessagesService;
import com.ralvovio.webapp.Messaging.utils.MessagingUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Inbox Messages
 * 
 */
@Service("inboxMessaging")
public class InboxMessaging implements IMessagingFactory {

	private static final Logger log = LoggerFactory.getLogger(InboxMessaging.class);

	/**
	 * Assigned at the start of each notify call from the Spring context rather than injected. No
	 * other code here reads it.
	 */
	private InboxMessagesService inboxMessagesService;

	@Override
	public void notify(MessagingDTO messagingDTO) {

		// The bean is looked up by name on every call, so a service named "inboxMessagesService"
		// must exist in the application context.
		inboxMessagesService = (InboxMessagesService) SpringApplicationContext.getBean("inboxMessagesService");

		// Records the INBOX channel on the caller's DTO before the details map is built from it.
		messagingDTO.setlMessagingType(MessagingConstants.MessagingTypeEnum.INBOX);
		MessagingConstants.MessagingEnum messaging = messagingDTO.getlMessaging();

		// The map starts empty, so a messaging value with no case below, such as TEST, leaves it
		// empty and nothing is saved.
		Map<String, String> map = new HashMap<String, String>();

		// The key pairs match those in the email channel for each event, so inbox and email text
		// come from the same properties.
		switch (messaging) {

		case COMMENT_MADE:
			map = MessagingUtils.getMessagingDetailsMap(messagingDTO, "emailSubject.commentNotification", "emailContents.comments");
			break;

		case NEW_PATIENT_ARRIVAL:
			map = MessagingUtils.getMessagingDetailsMap(messagingDTO, "emailSubject.newPatientArrived", "emailContents.newPatientArrived");
			break;

		case RESPONSE_FOR_PATIENT_ARRIVED:
			map = MessagingUtils.getMessagingDetailsMap(messagingDTO, "emailSubject.responseArrived", "emailContents.responseArrived");
			break;

		case IMAGE_TRANSFER_DELAYED:
			map = MessagingUtils.getMessagingDetailsMap(messagingDTO, "emailSubject.ImageTransferDelayed", "emailContents.ImageTransferDelayed");

			break;

		case IMAGE_TRANSFER_FAILED:
			map = MessagingUtils.getMessagingDetailsMap(messagingDTO, "emailSubject.imagetransferFailed", "emailContents.ImageTransferFailed");

			break;

		case PAT_INFO_AMENDED:
			map = MessagingUtils
					.getMessagingDetailsMap(messagingDTO, "emailSubject.patientInformationAmended", "emailContents.patientInformationAmended");

			break;

		case PATIENT_REFERRED:
			map = MessagingUtils.getMessagingDetailsMap(messagingDTO, "emailSubject.PatientReferred", "emailContents.PatientReferred");

			break;

		case REFERAL_REMINDER_SEND_RESPONSE:
			map = MessagingUtils
					.getMessagingDetailsMap(messagingDTO, "emailSubject.sendReferralSendByResponse", "emailContents.sendReferralSendByResponse");

			break;

		case REFERRAL_ACK:
			map = MessagingUtils.getMessagingDetailsMap(messagingDTO, "emailSubject.sendReferralAcknowledgementEmail",
					"emailContents.reminderAcknowledgementResponse");

			break;
		case NOTIFICATION_REPORT:
			map = MessagingUtils.getMessagingDetailsMap(messagingDTO, "emailSubject.notificationReport", "");
			break;

		case RESPONSE_SENT:
			map = MessagingUtils.getMessagingDetailsMap(messagingDTO, "", "");
			break;
		case PAT_RESP_REMINDER:
			map = MessagingUtils.getMessagingDetailsMap(messagingDTO, "", "");
			break;

		case IMAGE_ARRIVED:
			map = MessagingUtils.getMessagingDetailsMap(messagingDTO, "", "");
			break;

		case REMINDER_ACK_RESPONSE:
			map = MessagingUtils.getMessagingDetailsMap(messagingDTO, "emailSubject.reminderAcknowledgementResponse",
					"emailContents.reminderAcknowledgementResponse");

			break;

		default:

			break;
		}

		// Saving depends only on the map having entries. The message is not checked for a subject
		// or content value.
		if (map.size() > 0) {

			InboxMessages inboxMessages = new InboxMessages();
			// The record belongs to the DTO's target user. It is stamped with the current time and
			// starts unacknowledged.
			inboxMessages.setUser(messagingDTO.getlToUser());
			inboxMessages.setMessageSubject(map.get("subject"));
			inboxMessages.setMessageContent(map.get("content"));
			inboxMessages.setCreatedate(new Date());
			inboxMessages.setAcknowledged(false);
			inboxMessagesService.saveInboxMessages(inboxMessages);

		}

	}

}
