/*
 * Enumerations used to name message events and delivery channels in the referrals module.
 */
package com.ralvovio.referrals.constants;

public class MessagingConstants {
    /**
     * The trailing comments give each constant's ordinal; TEST is ordinal 10. Inserting or
     * reordering constants shifts every later ordinal, so anything relying on those numbers would
     * change.
     */
    public static enum MessagingEnum {
        IMAGE_TRANSFER_FAILED, // 0
        REMINDER_ACK_RESPONSE, // 1
        PAT_RESP_REMINDER, // 2
        PAT_INFO_AMENDED,// 3
        REFERRAL_ACK, // 4
        RESPONSE_SENT, // 5
        IMAGE_ARRIVED, // 6
        IMAGE_TRANSFER_DELAYED, // 7
        COMMENT_MADE, // 8
        PATIENT_REFERRED, // 9
        TEST,
        NOTIFICATION_REPORT, //11
        REFERAL_REMINDER_SEND_RESPONSE,  //12
        NEW_PATIENT_ARRIVAL,  //13
        RESPONSE_FOR_PATIENT_ARRIVED  //14


    }
    /**
     * Delivery channels a message can be sent through.
     */
    public static enum MessagingTypeEnum {
    	EMAIL, SMS, PAGER, INBOX 
    }
    
    /**
     * Holds the same constants in the same order as MessagingEnum, so ordinals match pairwise and
     * reordering one enum without the other breaks that match.
     */
    public static enum MessagingGlobalEnum {
        IMAGE_TRANSFER_FAILED, // 0
        REMINDER_ACK_RESPONSE, // 1
        PAT_RESP_REMINDER, // 2
        PAT_INFO_AMENDED,// 3
        REFERRAL_ACK, // 4
        RESPONSE_SENT, // 5
        IMAGE_ARRIVED, // 6
        IMAGE_TRANSFER_DELAYED, // 7
        COMMENT_MADE, // 8
        PATIENT_REFERRED, // 9
        TEST,
        NOTIFICATION_REPORT, //11
        REFERAL_REMINDER_SEND_RESPONSE,  //12
        NEW_PATIENT_ARRIVAL,  //13
        RESPONSE_FOR_PATIENT_ARRIVED  //14
    }
  
}
