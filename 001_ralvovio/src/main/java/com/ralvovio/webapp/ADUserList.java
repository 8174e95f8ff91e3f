/*
 * Builds a read-only lookup list from the users that the "userService" bean returns from
 * getADUsersDto, keyed by HTML-escaped username. Each entry's label is the user's full name, or
 * the username when there is no name, escaped before it is stored.
 */
package com.ralvovio.webapp;

import com.ralvovio.entities.NamedList;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.services.UserService;

import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

public class ADUserList extends NamedList {

	private static final long serialVersionUID = 4003671471980684245L;

	public ADUserList(String domain, String name) {
		super(domain, name);
		UserService userService = (UserService) SpringApplicationContext.getBean("userService");
		List<com.ralvovio.emdt.dto.UserDto> users = userService.getADUsersDto();
		for (com.ralvovio.emdt.dto.UserDto user : users) {
			String value = null;
			// Because of the double negation, the username becomes the label only when both names
			// are empty or null; for example, surname "" and forename null give the username.
			if (!StringUtils.isNotEmpty(user.getSurname()) && !StringUtils.isNotEmpty(user.getForename()))
				value = user.getUsername();
			else
				value = user.getFullName();

			if (value != null) {
				value = StringEscapeUtils.escapeHtml4(value);
			}
			String username = StringEscapeUtils.escapeHtml4(user.getUsername());
			putValue(username, value);
		}
	}

	@Override
	public boolean isEditable() {
		return false;
	}

}
