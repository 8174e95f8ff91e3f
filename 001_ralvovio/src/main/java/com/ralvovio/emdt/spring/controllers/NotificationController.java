/*
 * On GET with method "deleteSelected", deletes the notifications whose ids arrive in the repeated
 * "selected" parameter, then always renders the notifications view. Each id is loaded through the
 * service one at a time, and the whole list is deleted in one call.
 */
package com.ralvovio.emdt.spring.controllers;

import com.ralvovio.emdt.services.NotificationService;
import com.ralvovio.entities.messaging.Notification;
import com.ralvovio.util.ArrayUtils;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class NotificationController {

    private static final Logger       log                 = LoggerFactory.getLogger(NotificationController.class);

    @Autowired
    private NotificationService        notificationService;

    @RequestMapping(value = "/emdt/notification.form", method = RequestMethod.GET)
    protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request) throws Exception {

        String action = request.getParameter("method");
        String[] selected = request.getParameterValues("selected");
        log.debug("selectedNotificationIds value:" + selected);
        // Any other method value, or no selected ids, skips deletion and only renders the page.
        if ( "deleteSelected".equals(action)  && selected != null &&  selected.length > 0) {
            // String ids are turned into Integers, and the list is sized to their count.
            Integer[] ids = ArrayUtils.toInteger(selected);
            List<Notification> items = new ArrayList<Notification>(ids.length);

            for (Integer i : ids) {
                items.add(notificationService.load(i));
            }

            notificationService.delete(items);
        }
        return "/emdt/notifications";
    }

}
