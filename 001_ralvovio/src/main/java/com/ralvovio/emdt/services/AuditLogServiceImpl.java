/*
 * Serves audit-log queries by passing them to AuditLogDao, and loads users and patients through
 * their DAOs. addLogItemsToList converts raw AuditLog rows into AuditLogRecord display rows. Each
 * row gets a formatted date, a formatted time and an alert type resolved through AuditConstants
 * and AuditLookUpEnum. The resulting list is stored on the given DTO.
 */
package com.ralvovio.emdt.services;

import com.ralvovio.constants.AuditConstants;
import com.ralvovio.emdt.audit.dto.AuditLogDTO;
import com.ralvovio.emdt.audit.dto.AuditLogRecord;
import com.ralvovio.emdt.dao.AuditLogDao;
import com.ralvovio.emdt.dao.PatientDAO;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;
import com.ralvovio.entities.auditor.AuditLog;
import com.ralvovio.util.CalendarUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.auditor.AuditLookUpEnum;
import com.ralvovio.webapp.dao.UserDAO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("auditLogService")
public class AuditLogServiceImpl implements AuditLogService{
	
	@Autowired
	private AuditLogDao auditLogDao;
	@Autowired
	private UserDAO userDao;
	@Autowired
	private PatientDAO patientDao;
	private static final Logger log = LoggerFactory.getLogger(AuditLogServiceImpl.class);

	@Override
	public List<AuditLog> getUserAuditLog(String userName) {
		return auditLogDao.getUserAuditLog(userName);
	}

	@Override
	public List<AuditLog> getPatientAuditLog(Integer patientId) {
		return auditLogDao.getPatientAuditLog(patientId);
	}
	
	@Override
	public User loadUserById(Integer userId) {
		return userDao.load(userId);
	}

	@Override
	public Patient getPatientByHospitalNo(String hospitalNumber) {
		return patientDao.getPatientByHospitalNo(hospitalNumber);
	}

	@Override
	public List<AuditLog> getAuditLogByCriteria(Integer userId, Date fromDate, Date toDate,
			String eventType) {
		return auditLogDao.getAuditLogByCriteria(userId, fromDate, toDate, eventType);
	}

	@Override
	public void addLogItemsToList(AuditLogDTO auditLogDTO,
			List<AuditLog> userAuditLog, Integer userId) {
		List<AuditLogRecord> auditLogRecordList = new ArrayList<AuditLogRecord>();
		SimpleDateFormat dateFormat = CalendarUtils.sdf3;
		SimpleDateFormat timeFormat = CalendarUtils.timeFormat;
		Map<Integer, User> userIdMap = new HashMap<Integer, User>();
		
		if (userId == null) {
			List<User> users = userDao.list();
			for (User user : users) {
				userIdMap.put(user.getId(), user);
			}
		}
		// A null or empty log list still sets an empty, non-null record list on the DTO.
		if(userAuditLog!=null && userAuditLog.size()!=0)
		{
			for (AuditLog auditRecord : userAuditLog) {
				AuditLogRecord auditLogRecord = new AuditLogRecord();
				String action = auditRecord.getAuditResult();
				String alertType = null;
				try {
					// Maps the audit result to a constant name, then to an AuditLookUpEnum value.
					// A blank value becomes "info". An unknown result makes the lookup throw; that
					// is caught and logged, and alertType stays null.
					alertType = AuditLookUpEnum.valueOf(AuditConstants.getauditConstantsMap().get(auditRecord.getAuditResult())).getVal();
					alertType = StringUtils.isNotEmpty(alertType) ? alertType : "info";
				} catch (Exception e) {
					log.error("Missing map value in audit log lookup: '" + auditRecord.getAuditResult() + "'");
				}
				// Date and time come from the same audit date, split with the shared CalendarUtils
				// formatters.
				String auditDate = dateFormat.format(auditRecord.getAuditDate());
				String auditTime = timeFormat.format(auditRecord.getAuditDate());                
				auditLogRecord.setAuditAction(action);
				auditLogRecord.setAuditMessage(auditRecord.getAuditactionMessage());
				auditLogRecord.setDateOfAction(auditDate);
				auditLogRecord.setTimeOfAction(auditTime);
				auditLogRecord.setAlertType(alertType);
				auditLogRecord.setAuditUserName(auditRecord.getAuditUserName());
				auditLogRecord.setAuditUserFullName(auditRecord.getAuditUserFullName());
				auditLogRecordList.add(auditLogRecord);
			}
	}
	auditLogDTO.setAuditLogRecords(auditLogRecordList);
		
	}

	@Override
	public List<AuditLog> getChangeAuditLog(int noteId) {
		// Always queries with the fixed "EMDT" first argument together with the note id.
		return auditLogDao.getChangeAuditLog("EMDT", noteId);
	}

}
