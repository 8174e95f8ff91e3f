/*
 * Bundles the three row lists that make up a notification report: email rows, acknowledgement rows
 * and image-transfer rows. All three start as null and stay null until their setter runs.
 */
package com.ralvovio.referrals.dto;

import java.util.List;

public class NotificationReportListDTO {
	
	/**
	 * The setters keep the lists they are given without copying them, so the caller and this
	 * object share the same list instances.
	 */
	private List<NotificationEmailReportDTO> notificationEmailReportDTO;
	private List<NotificationAcknowledgeReportDTO> notificationAckReportDTO;
	private List<ImageTransfersDTO> imageTransfersDTO;
	
	
	public List<NotificationEmailReportDTO> getNotificationEmailReportDTO() {
		return notificationEmailReportDTO;
	}
	public void setNotificationEmailReportDTO(
			List<NotificationEmailReportDTO> notificationEmailReportDTO) {
		this.notificationEmailReportDTO = notificationEmailReportDTO;
	}
	public List<NotificationAcknowledgeReportDTO> getNotificationAckReportDTO() {
		return notificationAckReportDTO;
	}
	public void setNotificationAckReportDTO(
			List<NotificationAcknowledgeReportDTO> notificationAckReportDTO) {
		this.notificationAckReportDTO = notificationAckReportDTO;
	}
	/**
	 * Returns null when setImageTransfersDTO was never called, unlike holders in this package that
	 * start with an empty list.
	 */
	public List<ImageTransfersDTO> getImageTransfersDTO() {
		return imageTransfersDTO;
	}
	public void setImageTransfersDTO(List<ImageTransfersDTO> imageTransfersDTO) {
		this.imageTransfersDTO = imageTransfersDTO;
	}
	
}
