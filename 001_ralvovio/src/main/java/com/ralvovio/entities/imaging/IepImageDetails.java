/*
 * Maps one row of IEP_IMAGE_DETAILS per transaction requested through the Image Exchange Portal,
 * or per failed request. A successful request stores the portal's tracking number, transaction id,
 * vendor code, the institutions at both ends, priority, type, status name and dates, together with
 * the result code and message of the creation call. A failed request stores only the accession
 * number, the result code and message, the initiating organisation code and the time. The status
 * poll later refreshes statusName and lastUpdated by accession number. The annotations sit on the
 * getters, so the provider uses property access.
 */
package com.ralvovio.entities.imaging;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.util.Date;

@Entity
@Table(name = "IEP_IMAGE_DETAILS")
public class IepImageDetails implements Serializable {

	private static final long serialVersionUID = 5572028613405938154L;

	private Integer iepImgId;

	private String trackingNumber;

	private String transactionId;

	private String accessionNo;

	private String vendorTxCode;

	private String resultMessage;

	/**
	 * The portal's result code; 0 means success.
	 */
	private Integer resultCode;

	private String description;

	private String direction;

	private String initiatingInstitution;

	private String priorityName;

	private String respondingInstitution;

	private String statusName;

	private String typeName;

	private Date lastUpdated;

	private Date transactionDate;

	private boolean sendToWorklist;

	public IepImageDetails() {
		super();
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "iep_img_id", nullable = false, updatable = false)
	public Integer getIepImgId() {
		return iepImgId;
	}

	public void setIepImgId(Integer iepImgId) {
		this.iepImgId = iepImgId;
	}

	@Column(name = "tracking_number", length = 100)
	public String getTrackingNumber() {
		return trackingNumber;
	}

	public void setTrackingNumber(String trackingNumber) {
		this.trackingNumber = trackingNumber;
	}

	@Column(name = "transaction_id", length = 100)
	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	@Column(name = "accession_no", length = 100)
	public String getAccessionNo() {
		return accessionNo;
	}

	public void setAccessionNo(String accessionNo) {
		this.accessionNo = accessionNo;
	}

	@Column(name = "vendor_tx_code", length = 100)
	public String getVendorTxCode() {
		return vendorTxCode;
	}

	public void setVendorTxCode(String vendorTxCode) {
		this.vendorTxCode = vendorTxCode;
	}

	@Column(name = "result_message", length = 4000)
	public String getResultMessage() {
		return resultMessage;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

	@Column(name = "result_code")
	public Integer getResultCode() {
		return resultCode;
	}

	public void setResultCode(Integer resultCode) {
		this.resultCode = resultCode;
	}

	@Column(name = "description", length = 1000)
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Column(name = "direction", length = 50)
	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	@Column(name = "initiating_institution", length = 100)
	public String getInitiatingInstitution() {
		return initiatingInstitution;
	}

	public void setInitiatingInstitution(String initiatingInstitution) {
		this.initiatingInstitution = initiatingInstitution;
	}

	@Column(name = "priority_name", length = 100)
	public String getPriorityName() {
		return priorityName;
	}

	public void setPriorityName(String priorityName) {
		this.priorityName = priorityName;
	}

	@Column(name = "responding_institution", length = 100)
	public String getRespondingInstitution() {
		return respondingInstitution;
	}

	public void setRespondingInstitution(String respondingInstitution) {
		this.respondingInstitution = respondingInstitution;
	}

	@Column(name = "status_name", length = 100)
	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	@Column(name = "type_name", length = 100)
	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	@Column(name = "last_updated")
	public Date getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(Date lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	@Column(name = "transaction_date")
	public Date getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(Date transactionDate) {
		this.transactionDate = transactionDate;
	}

	@Column(name = "send_to_worklist", nullable = false)
	public boolean isSendToWorklist() {
		return sendToWorklist;
	}

	public void setSendToWorklist(boolean sendToWorklist) {
		this.sendToWorklist = sendToWorklist;
	}

}
