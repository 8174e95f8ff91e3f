/*
 * Writes audit rows to the database through JPA, filling in the user's name fields and capping the
 * message length before each write. The Spring-created instance stores itself in a static field
 * once initialised, and the static helpers reach UserService through it, so those helpers work
 * only after the container has built this component. Each row is saved in its own transaction on
 * an EntityManager obtained from JPAUtil, which is cleared afterwards.
 */
package com.ralvovio.webapp.auditor;

import com.ralvovio.entities.User;
import com.ralvovio.entities.auditor.AuditLog;
import com.ralvovio.webapp.JPAUtil;
import com.ralvovio.webapp.services.UserService;

import jakarta.annotation.PostConstruct;
import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class Auditor {
	private final static Logger log = LoggerFactory.getLogger(Auditor.class);
	
	private static final int MAX_AUDIT_MESSAGE_LENGTH = 4000;
	private static final String truncatedMessage = "... (text has been truncated)";
	
	// Spring-managed instance, registered for the static helpers
	private static Auditor instance;

	@Autowired
    private ApplicationContext applicationContext;

	public Auditor() { }

	@PostConstruct
	public void registerInstance() {
		// Runs after injection, so applicationContext is already set by the time static callers
		// reach it through this field.
		instance = this;
	}

	public static <T> T getBean(Class<T> clazz) {
		// Throws NullPointerException if called before registerInstance has run, because instance
		// is still null.
		return instance.applicationContext.getBean(clazz);
	}

	
	private static String checkTruncation(String auditMsg) {
		if(auditMsg == null) 
			return null;
		
		// A message of exactly 4000 characters is rewritten too. Example: a 5000-character message
		// keeps its first 3971 characters plus the 29-character suffix, giving exactly 4000.
		if(auditMsg.length() >= MAX_AUDIT_MESSAGE_LENGTH) {
			log.warn("Audit message exceeded maximum allowed and has been truncated.  Original message length: "+auditMsg.length());
			auditMsg = auditMsg.substring((0), (MAX_AUDIT_MESSAGE_LENGTH-truncatedMessage.length())) + truncatedMessage;
		}
		
		return auditMsg;
	}
	
	public static void logAuditRecords(Integer userId, Integer patientId, String auditAction, String auditMsg, String auditModule,  Integer noteId) {
		//ensure audit message is not over the max length.
		AuditLog auditLog =  setAuditLog( userId,  patientId,  auditAction,  auditMsg,  auditModule,   noteId);
	
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		
		try {
			tx.begin();
			if (auditLog.getAuditId() == null)  {
				entityManager.persist(auditLog);
			}
			else {
				entityManager.merge(auditLog);
			}
			tx.commit();
		}
		catch (HibernateException e) {
		// Only HibernateException leads to a rollback, and only while the transaction is still
		// active; the exception is then rethrown to the caller.
		if (tx.isActive()) tx.rollback();
		throw e;
		}
		
		finally {
			// Clearing detaches the saved entity and anything else the manager tracks, so later
			// work starts from an empty persistence context.
			entityManager.clear();
		}

	}

	public static AuditLog setAuditLog(Integer userId, Integer patientId, String auditAction, String auditMsg, String auditModule,  Integer noteId) {
		AuditLog auditLog = new AuditLog();
		
		
		auditMsg = checkTruncation(auditMsg);

		auditLog.setAuditactionMessage(auditMsg);
		auditLog.setAuditDate(new Date());
		auditLog.setAudituserId(userId);
		auditLog.setAuditModule(auditModule);
		auditLog.setAuditpatientId(patientId);
		auditLog.setAuditResult(auditAction);
		auditLog.setAuditFormId(noteId);
		
		// When userId is null the lookup is skipped, both name fields stay unset, and no call into
		// the Spring context is made.
		if (userId != null) {
			User user = getUserService().loadUserById(userId);
			auditLog.setAuditUserName(user.getUsername());
			auditLog.setAuditUserFullName(user.getFullName());
		}
		return auditLog;
	}

	public static void logListofAuditRecords(List<AuditLog> auditLogs) {
		
		// Both maps are fetched once for the whole list; a user id absent from them leaves the
		// matching name field null.
		Map<Integer, String> userIdMap =  getUserService().getUserIdNameMap();
		Map<Integer, String> userIdUsernameMap =  getUserService().getUserIdUsernameMap();
		
		for (AuditLog auditLog : auditLogs) {
			
			auditLog.setAuditUserName(userIdUsernameMap.get(auditLog.getAudituserId()));
			auditLog.setAuditUserFullName(userIdMap.get(auditLog.getAudituserId()));
			// The date is overwritten with the current time, so any date already on the incoming
			// record is discarded.
			auditLog.setAuditDate(new Date());

			EntityManager entityManager = JPAUtil.getEntityManager();
			EntityTransaction tx = entityManager.getTransaction();
			String auditMsg = auditLog.getAuditactionMessage();
			auditMsg = checkTruncation(auditMsg);
			auditLog.setAuditactionMessage(auditMsg);

			try {
				tx.begin();
				if (auditLog.getAuditId() == null) {
					entityManager.persist(auditLog);
				}
				else {
					entityManager.merge(auditLog);
				}
				// Commits per record: if one fails, the records before it stay saved and the
				// rethrown exception ends the loop before the later ones.
				tx.commit();
			}
			catch (HibernateException e) {
				if (tx.isActive()) {
					tx.rollback();
				}
				log.error("Exception occurred while saving List<AuditLog> :"+e.getMessage(), e);
				throw e;
			}

			finally {
				entityManager.clear();
			}
		}
	}

	private static UserService getUserService() {
		return getBean(UserService.class);
	}
}
