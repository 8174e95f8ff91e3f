/*
 * Checks a UserForm's user details: the username and email must be present, a hospital must be
 * selected, and the username must not clash with another active user. Clashes are found by
 * comparing trimmed usernames against UserService.getAllActiveUsers(); for a new user any match
 * counts, while for an edit only a match on a different id counts. Every failure calls both
 * setErrors on the form and rejectValue on Errors. The service is fetched from the application
 * context by name at the start of each validate call.
 */
package com.ralvovio.webapp.admin.spring.validators;

import com.ralvovio.entities.User;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.admin.struts.forms.UserForm;
import com.ralvovio.webapp.services.UserService;

import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

@Component
public class UserFormValidator implements Validator {

	
    /**
     * Null until validate runs for the first time.
     */
    private UserService userService;

    /**
	 * This Validator validates just UserForm instances
	 */
	public boolean supports(Class clazz) {
		return clazz.equals(UserForm.class);
	}

	/**
	 * This Validator encapsulates all of the business logic rules for providing and validating the users form data.
	 */
	@Override
	public void validate(Object obj, Errors errors){
		this.userService = (UserService) SpringApplicationContext.getBean("userService");
		
		//Cast Object to UserForm Object
		UserForm userForm = (UserForm) obj;
		userForm.setErrors(null);
		// The user is dereferenced below without a null check, so the form must always carry one.
		User user = userForm.getUser();

		if (StringUtils.isEmpty(user.getUsername()))
			{
			//blank user name
			userForm.setErrors("You must supply a username.");
			errors.rejectValue("user.username", "You must supply a username.");
			}

		if (StringUtils.isEmpty(user.getEmail()))
		{
			// blank email
			userForm.setErrors("You must supply an email address.");
			errors.rejectValue("user.email", "You must supply an email address.");
		}

		// trying to reuse name
		List<User> users = this.userService.getAllActiveUsers();

		//check for 'Add new user'
		if (userForm.getNewUser().equals("true") && isNewUserDuplicate(user, users)) {
				userForm.setErrors("Duplicate user exists.");
				errors.rejectValue("user.username", "Duplicate user exists.");
			}
		//check for editing an Existing user
		if(!userForm.getNewUser().equals("true") && isExistingUserDuplicate(user, users)) {
			userForm.setErrors("duplicate-user name.");
			errors.rejectValue("user.username", "duplicate-user name.");
			user = userService.loadUserById(user.getId());
		}
		//check for selected hospital
		if(StringUtils.isEmpty(userForm.getSelectedHospital())) {
			userForm.setErrors("Please select a hospital for this user");
			errors.rejectValue("selectedHospital", "Please select a hospital for this user");
		}
	}// end-method
	
	
	/**
	 * This method is used to check if the username already exists while creating new user
	 * @param user
	 * @param users
	 * @return true if new username already exists 
	 */
	private boolean isNewUserDuplicate(User user, List<User> users) {
		// A linear scan that stops at the first match. Null users or usernames never match, and
		// only surrounding spaces are ignored, so "ann " equals "ann" but "Ann" does not.
		boolean duplicate = false;
		Iterator<User> usersItr = users.iterator();
		
		while (usersItr.hasNext()) {
			User userObj = usersItr.next();
			
			// Check for user name
			if ((user != null && user.getUsername() != null && userObj != null 
					&& userObj.getUsername() != null) && user.getUsername().trim().equals(userObj.getUsername().trim())
					) {
					duplicate = true;
					break;
			}
			
		}
			
		return duplicate;
	}

	/**
	 * This method is used to check if the username already exists while editing an existing user
	 * @param user
	 * @param users
	 * @return true if 'username' already exists for any user having id other then the edit user 
	 */
	private boolean isExistingUserDuplicate(User user, List<User> users) {
		boolean duplicate = false;
		// Without a username or id the edited user cannot be compared, so the result is false.
		if((user != null && user.getUsername() != null && user.getId() != null)) {
			Iterator<User> usersItr = users.iterator();

			while (usersItr.hasNext()) {
				User userObj = usersItr.next();
				// Check for user name on users other than the edited one

				if (userObj != null && userObj.getUsername() != null && userObj.getId() != null
						&& user.getUsername().trim().equals(userObj.getUsername().trim())
						&& !(user.getId().equals(userObj.getId()))) {
					// The id test lets a user keep their own name: editing id 5 named "ann" gives
					// false when only id 5 has "ann", and true if id 7 also has it.
					duplicate = true;
					break;
				}

			}
			
		}
			
		return duplicate;
	}


}
