/*
 * The single request type for referralsExternalHospital, updateSourceWithDestCarespell,
 * updateReferrals, updateResponseSent and updateAcknowledgement in ReceiveReferralServiceImpl,
 * which pass it on untouched. It carries session and login details, the source hospital code, a
 * speciality, a clinician username, a carespell GUID and a File. JAXB binds it as the root element
 * ReceiveReferralRequest, the File as the contents of the file it names.
 */
package com.ralvovio.webservices.entity;

import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.adapters.XmlAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;

@XmlRootElement(name = "ReceiveReferralRequest")
public class ReceiveReferralRequest implements Serializable{

	private static final long serialVersionUID = 8894622602503644751L;
	/**
	 * Every field is null until its setter runs, and nothing here validates the values.
	 */
	private String sessionKey;
	private String srcHospitalCode;
	/**
	 * A java.io.File records a path, not the file's contents: the message carries the contents,
	 * which the receiving side writes to a temporary file of its own.
	 */
	private File file;
	/**
	 * The field and its accessors keep the spelling specaility, which also becomes the name of the
	 * bound property.
	 */
	private String specaility;
	private String clinicianUsername;
	private String username;
	private String password;
	private String carespellGuid;
	
	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public String getSrcHospitalCode() {
		return srcHospitalCode;
	}

	public void setSrcHospitalCode(String srcHospitalCode) {
		this.srcHospitalCode = srcHospitalCode;
	}

	@XmlJavaTypeAdapter(FileContentAdapter.class)
	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public String getSpecaility() {
		return specaility;
	}
	
	public void setSpecaility(String specaility) {
		this.specaility = specaility;
	}

	public String getClinicianUsername() {
		return clinicianUsername;
	}

	public void setClinicianUsername(String clinicianUsername) {
		this.clinicianUsername = clinicianUsername;
	}

	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getCarespellGuid() {
		return carespellGuid;
	}

	public void setCarespellGuid(String carespellGuid) {
		this.carespellGuid = carespellGuid;
	}

	/**
	 * Binds a File as its contents, since the sender's path names nothing at another hospital.
	 */
	public static class FileContentAdapter extends XmlAdapter<byte[], File> {

		@Override
		public File unmarshal(byte[] content) throws Exception {
			File file = File.createTempFile("ReceiveReferralRequest", ".xml");
			Files.write(file.toPath(), content);
			return file;
		}

		@Override
		public byte[] marshal(File file) throws Exception {
			return file == null ? null : Files.readAllBytes(file.toPath());
		}
	}

}
