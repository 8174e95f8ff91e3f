/*
 * Issues and checks the session tokens of the web services. A token is a random UUID string
 * stored as a ServiceTransactionInfo row with its creation time and, for user logins, the User it
 * was issued to; hospital-to-hospital logins store no user. A received token is valid when such a
 * row exists. The class also derives the secret hash that a hospital sends when it logs in to
 * another one, and checks the referring user carried by a hospital referral request.
 */
package com.ralvovio.webservices.service.token;

import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.ServiceTransactionInfo;
import com.ralvovio.entities.User;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.dao.UserDAO;
import com.ralvovio.webservices.dao.ServiceTransactionInfoDAO;
import com.ralvovio.webservices.entity.HospitalLoginRequest;
import com.ralvovio.webservices.entity.LoginRequest;
import com.ralvovio.webservices.entity.ReceiveReferralRequest;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("serviceTransactionInfoUtil")
public class ServiceTransactionInfoUtil {

	private static final Logger LOGGER = LoggerFactory.getLogger(ServiceTransactionInfoUtil.class);

	/**
	 * Algorithm of the secret hash exchanged between hospitals.
	 */
	private static final String HOSPITALS_KEY_ALGORITHM = "HmacSHA256";

	@Autowired
	private ServiceTransactionInfoDAO serviceTransactionInfoDao;

	@Autowired
	private UserDAO userDao;

	/**
	 * Issues a token for a user whose login request has already been validated, and records it
	 * against that user.
	 * 
	 * @param loginRequest the validated login request
	 * @return the new token
	 */
	public String generateUniqueToken(LoginRequest loginRequest) {
		User user = findUser(loginRequest.getUsername());
		return storeNewToken(user);
	}

	/**
	 * Issues a token for a hospital whose login request has already been validated. No user is
	 * recorded with it.
	 * 
	 * @param hospitalLoginRequest the validated hospital login request
	 * @return the new token
	 */
	public String generateUniqueReferralToken(HospitalLoginRequest hospitalLoginRequest) {
		LOGGER.debug("Generating referral token for hospital " + hospitalLoginRequest.getHospitalCode());
		return storeNewToken(null);
	}

	/**
	 * Tells whether a token received with a request was issued here.
	 * 
	 * @param sessionKey the received token
	 * @return true when the token is known
	 */
	public boolean hasValidReceivedToken(String sessionKey) {
		if (StringUtils.isEmpty(sessionKey)) {
			LOGGER.info("No session key received");
			return false;
		}
		ServiceTransactionInfo info = serviceTransactionInfoDao.findByToken(sessionKey);
		if (info == null) {
			LOGGER.info("Unknown session key received");
			return false;
		}
		return true;
	}

	/**
	 * Checks the referring user of a hospital referral request: the user must exist here and the
	 * password sent must equal the stored (encoded) password, which is what the sending hospital
	 * puts in the request.
	 * 
	 * @param receiveReferralRequest the received request
	 * @return true when the user and password match
	 */
	public boolean validateReferringUser(ReceiveReferralRequest receiveReferralRequest) {
		String username = receiveReferralRequest.getUsername();
		String password = receiveReferralRequest.getPassword();
		if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
			LOGGER.info("Referring user or password not specified");
			return false;
		}
		User user = findUser(username);
		if (user == null) {
			LOGGER.info("Referring user " + username + " doesn't exist");
			return false;
		}
		if (!password.equals(user.getPassword())) {
			LOGGER.info("Bad credentials for referring user " + username);
			return false;
		}
		return true;
	}

	/**
	 * Derives the secret hash a source hospital sends when it logs in to a destination hospital:
	 * the hex HMAC-SHA256 of the source hospital's code keyed with the destination hospital's
	 * password. Both hospitals hold each other's records, so both sides compute the same value
	 * (the destination from its own central hub row), while the destination's password itself
	 * never travels.
	 * 
	 * @param srcHospital the hospital that logs in
	 * @param destHospital the hospital logged in to
	 * @return the secret hash as lower-case hex
	 * @throws InvalidKeyException when the destination hospital has no password
	 * @throws UnsupportedEncodingException if UTF-8 is unsupported
	 * @throws NoSuchAlgorithmException if HmacSHA256 is unavailable
	 */
	public String getHospitalsPrivateKey(Hospitals srcHospital, Hospitals destHospital)
			throws InvalidKeyException, UnsupportedEncodingException, NoSuchAlgorithmException {
		String key = destHospital.getPassword();
		if (StringUtils.isEmpty(key)) {
			throw new InvalidKeyException("Hospital " + destHospital.getHospitalCode() + " has no password");
		}
		Mac mac = Mac.getInstance(HOSPITALS_KEY_ALGORITHM);
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), HOSPITALS_KEY_ALGORITHM));
		return HexFormat.of().formatHex(mac.doFinal(srcHospital.getHospitalCode().getBytes("UTF-8")));
	}

	private User findUser(String username) {
		if (StringUtils.isEmpty(username)) {
			return null;
		}
		List<User> users = userDao.findByUsernames(username);
		return (users == null || users.isEmpty()) ? null : users.get(0);
	}

	/**
	 * Creates a token not yet in use and stores it with the current time and the given user.
	 */
	private String storeNewToken(User user) {
		String token = UUID.randomUUID().toString();
		while (serviceTransactionInfoDao.findByToken(token) != null) {
			token = UUID.randomUUID().toString();
		}
		ServiceTransactionInfo info = new ServiceTransactionInfo();
		info.setSessionKey(token);
		info.setCreatedDate(new Date());
		info.setUser(user);
		serviceTransactionInfoDao.save(info);
		return token;
	}
}
