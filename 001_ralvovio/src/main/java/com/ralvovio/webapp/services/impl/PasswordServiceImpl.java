/*
 * Stores and looks up password-reset records through the DAO and emails reset links. For each
 * user, emailResetPasswordLinks saves a new reset record, builds a link under the configured
 * server URL from the record's token plus a check digit, writes a plain-text message and starts a
 * new thread to send it. SMTP host, sender and server URL are read from WebApp.properties again
 * for each user. A failure for one user is logged, and the loop moves on to the next.
 */
package com.ralvovio.webapp.services.impl;

import com.ralvovio.entities.ResetPasswordInfo;
import com.ralvovio.entities.User;
import com.ralvovio.util.EMailMessage;
import com.ralvovio.util.EncodeDecodeUtils;
import com.ralvovio.util.ThreadedEMailer;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.dao.ResetPasswordInfoDAO;
import com.ralvovio.webapp.services.PasswordService;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("passwordService")
public class PasswordServiceImpl implements PasswordService {

	private static final Logger log = LoggerFactory.getLogger(PasswordServiceImpl.class);
	
	private static final String SUBJECT = "Reset Password Requested";
	
	@Autowired
	private ResetPasswordInfoDAO resetPasswordInfodao;

	
	@Override
	public Integer saveResetPasswordInfo(ResetPasswordInfo resetPasswordInfo) {
		return resetPasswordInfodao.saveResetPasswordInfo(resetPasswordInfo);	
	}
	
	@Override
	public ResetPasswordInfo getResetPasswordInfoByToken(String token) {
		return resetPasswordInfodao.getResetPasswordInfoByToken(token);
	}

	@Override
	public void deleteResetPasswordInfoByToken(String token) {
		resetPasswordInfodao.deleteResetPasswordInfoByToken(token);
		
	}

	@Override
	public void update(ResetPasswordInfo resetPasswordInfo) {
		resetPasswordInfodao.update(resetPasswordInfo);
	}

	@Override
	public void emailResetPasswordLinks(List<User> users) {
		// Each user is handled separately. An invalid address skips only that user through
		// continue, and any other exception is logged without stopping the loop.
		for (User user : users) {
			try{
				//code to email the reset password link 
				String smtpHost = WebApp.properties.getProperty("emdt.notification.smtp.host");				
				String from = WebApp.properties.getProperty("webapp.email.from");
				String link = getResetPasswordLInk(user);
				EMailMessage message = new EMailMessage();
				message.setSubject(SUBJECT);
				message.appendLine(this.createBody(user,link));	
				message.setSmtpHost(smtpHost);
				message.setSender(from);	
				try {
					message.addRecipient(new InternetAddress(user.getEmail()));
				} catch (AddressException e) {
					log.error("Address Exception ::::::: " + e);
					continue;
				}
				// Each message is sent on its own thread, so this method returns before delivery
				// and never sees sending errors.
				Thread t = new Thread(new ThreadedEMailer(message));
				t.start();
			}catch(Exception e){
				log.error("Exception ::::::: " + e);
			} 
		}
	}

	/**
	 * The link is the server.url value, then the fixed path and query, then the token, joined with
	 * no separator. A server value ending in "/app/" gives
	 * "/app/resetpassword.form?action=resetpassword&tkn=" followed by the token.
	 */
	private String getResetPasswordLInk(User user) {
		String serverLink = WebApp.properties.getProperty("server.url");
		String token = getPasswordResetToken(user);
		
		StringBuilder sb = new StringBuilder("");
		sb.append(serverLink);
		sb.append("resetpassword.form?action=resetpassword&tkn=");
		sb.append(token);
		
		String link = sb.toString();
		log.debug("link ::::::: " + serverLink);
		
		return link;
	}

	/**
	 * Saves a new record, marked unused and not yet updated, with the current time. The token is
	 * not made here: it is read back from the entity after the save.
	 */
	private String getPasswordResetToken(User user) {
		
		String token = null;
		ResetPasswordInfo resetPasswordInfo = new ResetPasswordInfo();
		//create object with all fields and save the object
		resetPasswordInfo.setUserId(user.getId());
		resetPasswordInfo.setCreatedDate(new Date());
		resetPasswordInfo.setIsPasswordUpdated(false);
		resetPasswordInfo.setIsUrlUsed(false);

		Integer id = resetPasswordInfodao.saveResetPasswordInfo(resetPasswordInfo);
		
		if(id != null) {
			token = resetPasswordInfo.getToken();
			// Adding an int to a String appends its decimal text, so the check digit ends up as
			// the token's last characters.
			int chkDigit = EncodeDecodeUtils.getCheckDigit(token);
			token += chkDigit;
		}
		// Returns null when the save gives back no id.
		return token;
	}	

	/**
	 * Builds the body as plain text with "\n" line breaks: a greeting with the user's full name,
	 * then the link on its own line, then a sign-off.
	 */
	private String createBody(User user, String link) {
		
		StringBuilder bodyString = new StringBuilder("");
		bodyString.append("Hi " + user.getFullName() +",");
		bodyString.append("\n");
		bodyString.append("\n");
		bodyString.append("You recently requested to reset your Examplesoft Portal login password. To complete your request, " 
				+ "please follow this link: ");
		bodyString.append("\n");
		bodyString.append(link);
		bodyString.append("\n");
		bodyString.append("\n");
		bodyString.append("Thanks, ");
		bodyString.append("\n");
		bodyString.append("The Examplesoft Team");
		bodyString.append("\n");
		
		return bodyString.toString();
	}
}
