/*
 * Shows the current user's inbox messages under both the referrals and the national MDT paths,
 * after optionally acknowledging one message or a batch. The actionRequired parameter picks the
 * change, which is saved through InboxMessagesService before the list is read in the same request,
 * so the page shows the updated flags.
 */
package com.ralvovio.referrals.controller;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.entities.messaging.InboxMessages;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.Messaging.service.InboxMessagesService;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class InboxMessagesController {

    private static final Logger log = LoggerFactory.getLogger(InboxMessagesController.class);
    
    @Autowired
	private InboxMessagesService inboxMessagesService; 

    @RequestMapping(value = {"/referrals/inboxMessages.form",
    "/nationalMDT/inboxMessages.form"}, method = {RequestMethod.GET, RequestMethod.POST})
    protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request) throws Exception {
        
        // Check user has appropriate roles for this action
        if (!((WebApp) request.getSession().getAttribute("webapp"))
            .isAnyRoleGranted ("ROLE_NMDT_COORD", "ROLE_MANAGEMENT", "ROLE_REFERRAL")) {
            throw new AccessDeniedException(
                "Privilege violation: user does not have appropriate roles");
        }

        log.debug("Entering InboxMessagesController..");
        HttpSession session = request.getSession();
        EMDTApplication emdt = (EMDTApplication) session.getAttribute("emdt");
        String action = request.getParameter("actionRequired");
        // "acknowledge" flips one message's flag, so repeating the request alternately
        // acknowledges and unacknowledges it; a missing or non-numeric messageId makes parseInt
        // throw.
        if(StringUtils.isNotEmpty(action) && action.equals("acknowledge")){
        	String messageId = request.getParameter("messageId");
        	InboxMessages inboxMessages = inboxMessagesService.load(Integer.parseInt(messageId));
        	if(inboxMessages.isAcknowledged()){
        		inboxMessages.setAcknowledged(false);
        	}else{
        		inboxMessages.setAcknowledged(true);
        	}
        	inboxMessagesService.merge(inboxMessages);
        }else if(StringUtils.isNotEmpty(action) && action.equals("acknowledgeAll")){
        	// idList holds comma-separated message ids, and empty pieces are skipped: "4,,9" gives
        	// [4, 9]. A missing idList makes split throw NullPointerException. acknowledgeAll runs
        	// only when at least one id remains, and it is passed the current user's id.
        	String idListString = request.getParameter("idList");
        	String delimiter = ",";
            String[] temp = idListString.split(delimiter);
            List<Integer> idList = new  ArrayList<Integer>();
            for(String idString : temp){
                 if(idString.length() > 0){
                     idList.add(Integer.valueOf(Integer.parseInt(idString)));
                     }
             }
            if(idList.size() > 0){
				inboxMessagesService.acknowledgeAll(idList, emdt.getCurrentUser().getId());
			}
        }
        // Any other or absent action just lists the messages of the session's current user.
        List<InboxMessages> inboxMessagesList = inboxMessagesService.getInboxMessagesByUser(emdt.getCurrentUser().getId());
		modelMap.put("inboxMessagesList", inboxMessagesList);
        log.debug("Exiting InboxMessagesController..");
		return "inboxMessages";
		
	}
}
