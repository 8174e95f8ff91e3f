/*
 * Builds a read-only named list of all active users, keyed by HTML-escaped username, with an
 * HTML-escaped display name as each value. All loading happens in the constructor, through a
 * service fetched from the Spring context.
 */
package com.ralvovio.entities;

import com.ralvovio.emdt.dto.UserDto;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.services.UserService;

import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

public class UserList extends NamedList {

    private static final long serialVersionUID = -5674576158312044462L;

 

    public UserList(String domain, String name) {
        super(domain, name);

 

        // The service is fetched by bean name from a static context holder, so the Spring context
        // must already be started before a UserList is built.
        UserService userService = (UserService) SpringApplicationContext.getBean("userService");

 

        List<UserDto> users = userService.getAllActiveUsersDto();

 

        for (UserDto user : users) {
            String value = null;

 

            // Fall back to the username when neither surname nor forename is set
            if (!StringUtils.isNotEmpty(user.getSurname()) && !StringUtils.isNotEmpty(user.getForename())) {
                // For example, surname "" and forename null gives the username as the display
                // value.
                value = user.getUsername();
            }
            else {
                value = user.getFullName();
            }

 

            // A null full name is stored as null rather than escaped.
            if (value != null)
                value = StringEscapeUtils.escapeHtml4(value);

 

            String username = StringEscapeUtils.escapeHtml4(user.getUsername());

 

            putValue(username, value);
        }
    }

 

    /**
     * Always false, because the entries come from user records, not from edits to this list.
     */
    @Override
    public boolean isEditable() {
        return false;
    }

}
