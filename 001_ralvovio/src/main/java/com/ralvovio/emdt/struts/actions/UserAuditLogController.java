/*
 * Serves the user audit log, restricted to ROLE_ADMIN or ROLE_MANAGEMENT. GET shows the search
 * criteria form. POST reads the selectedUser, fromDate, toDate and eventType parameters and
 * queries AuditLogService.getAuditLogByCriteria. It then has the service fill an AuditLogDTO,
 * which is stored in both the session and the model for the result view.
 */
package com.ralvovio.emdt.struts.actions;

import com.ralvovio.emdt.audit.dto.AuditLogDTO;
import com.ralvovio.emdt.services.AuditLogService;
import com.ralvovio.entities.User;
import com.ralvovio.entities.auditor.AuditLog;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.CalendarUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.admin.struts.forms.UserAuditCriteriaForm;
import com.ralvovio.webapp.services.UserService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Controller for displaying the user audit log
 */
@Controller
public class UserAuditLogController {
	
	@Autowired
	private AuditLogService auditLogService;

	@Autowired
	private UserService userService;
	
	private static final Logger log = LoggerFactory.getLogger(UserAuditLogController.class);
	
	@RequestMapping(value={"/admin/userAuditLog.form", "/referrals/userAuditLog.form"}, method = RequestMethod.GET)
	protected String formBackingObject(@ModelAttribute("userAuditCriteriaForm") final UserAuditCriteriaForm userAuditCriteriaForm, HttpServletRequest request)throws Exception{
		
		log.debug("Start : UserAuditLogController");
	
	    WebApp webapp = (WebApp)request.getSession().getAttribute("webapp");
	    // Both handlers repeat this role check, so a direct POST is refused just like the GET.
	    if(!webapp.isAnyRoleGranted("ROLE_ADMIN","ROLE_MANAGEMENT")) {
			throw new AccessDeniedException("Privilege violation");
		}
				
		AuditLogDTO auditLogDTO = new AuditLogDTO();
		return "userAuditLogCriteria";
		
	}	
	
	@RequestMapping(value={"/admin/userAuditLog.form", "/referrals/userAuditLog.form"}, method = RequestMethod.POST)
	protected String formSubmit(final ModelMap modelMap, HttpServletRequest request)throws Exception{
			
		log.debug("Start : UserAuditLogController");
		
		WebApp webapp = (WebApp)request.getSession().getAttribute("webapp");
	    if(!webapp.isAnyRoleGranted("ROLE_ADMIN","ROLE_MANAGEMENT")) {
			throw new AccessDeniedException("Privilege violation");
		}
	    
	    AuditLogDTO auditLogDTO = new AuditLogDTO();
	    
	    String selectedUserParam = request.getParameter("selectedUser");
	    Integer userId=null;
	    String userName=null;
	    // "All users", in any letter case, leaves userId null, and the literal parameter is shown
	    // as the user name. Any other value is parsed as an integer id, and a non-numeric value
	    // throws NumberFormatException.
	    if(selectedUserParam.equalsIgnoreCase("All users")) {
	    	userName=selectedUserParam;
	    }else{
	    	userId = Integer.valueOf(selectedUserParam);
	    	User user=	userService.loadUserById(userId);
			if(user !=null){
				userName=user.getFullName();
			}else{
				log.warn("UserId is null or empty.");
				String errorMessage=ReferralsUtil.getMessage("error.audit.userId.empty");
				request.setAttribute("errorMsg", errorMessage);				
			}
	    }
    	
    	// Both dates use the sdf1 pattern. A value that does not match throws ParseException out
    	// of the handler.
    	SimpleDateFormat dateFormat = CalendarUtils.sdf1;
		
		String fromDate = request.getParameter("fromDate");
		Date from = dateFormat.parse(fromDate);
		String toDate = request.getParameter("toDate");
		
		// Include the whole "to" day by moving the bound to the next day
		Date to = dateFormat.parse(toDate);
		// Example: a toDate of day D parses to midnight at the start of D. Adding one day gives
		// midnight at the start of D+1, so entries timestamped at any time during D fall before
		// the upper bound.
		Calendar c = Calendar.getInstance();
		c.setTime(to);
		c.add(Calendar.DATE, 1);
		to = c.getTime();
		
		String eventType = request.getParameter("eventType");
		
	// A null userId is passed through to the criteria query unchanged.
	List<AuditLog> userAuditLog = auditLogService.getAuditLogByCriteria(userId, from, to, eventType); 
    auditLogService.addLogItemsToList(auditLogDTO,userAuditLog,userId);    
    
    // The user name is set after the service has filled the records, so it is the value shown with
    // them.
    auditLogDTO.setUserName(userName);
     
    HttpSession session = request.getSession();     
    session.setAttribute("auditLogDTO", auditLogDTO);
    modelMap.put("auditLogDTO", auditLogDTO);
    
    return "userAuditLog";
	
	}
}
