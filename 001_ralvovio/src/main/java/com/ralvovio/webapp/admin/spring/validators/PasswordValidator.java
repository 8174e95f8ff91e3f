/*
 * Checks the password fields of a UserForm in a fixed order: both entries given and equal, pass1
 * not empty, complex enough under UserService's rule with WebApp.properties, different from the
 * user's stored encoded password, and absent from the word list in passwordsToAvoid.txt. Every
 * failure both passes a message to userForm.setErrors and adds an error to Errors, so several
 * failures can be recorded in one call. The avoid list is read from disk again on each validate
 * call.
 */
package com.ralvovio.webapp.admin.spring.validators;

import com.ralvovio.entities.User;
import com.ralvovio.util.FileUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.admin.struts.forms.UserForm;
import com.ralvovio.webapp.services.UserService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

@Component
public class PasswordValidator implements Validator {

	/**
	 * Used only to compare the new password with the user's stored encoded one.
	 */
	@Autowired
	private PasswordEncoder passwordEncoder;
	@Autowired
    UserService userService;


    /**
	 * This Validator validates just UserForm instances
	 */
	public boolean supports(Class clazz) {
		return clazz.equals(UserForm.class);
	}

	/**
	 * This Validator encapsulates the rules for providing and validating the password fields of the user form.
	 */
	@Override
	public void validate(Object obj, Errors errors){
		UserForm userForm = (UserForm) obj;
		// Resets the form's message to null before any check runs.
		userForm.setErrors(null);
		User user = userForm.getUser();
		// check to see if user has started entering password into pass1 without verifying it
		if (StringUtils.isNotEmpty(userForm.getPass1()) && StringUtils.isEmpty(userForm.getPass2())) 
		{
			userForm.setErrors("Please verify your password.");
			errors.rejectValue("pass2", "Please verify your password.");
		}

		// check to make sure user entered first password verify password
		if (StringUtils.isNotEmpty(userForm.getPass2()) && StringUtils.isEmpty(userForm.getPass1()))
		{ 
			userForm.setErrors("You must supply a password.");
			errors.reject("You must supply a password.");
		}

		// make sure pass1 and pass2 match
		if (StringUtils.isNotEmpty(userForm.getPass1()) && StringUtils.isNotEmpty(userForm.getPass2()) && !userForm.getPass1().equals(userForm.getPass2())) 
		{
			userForm.setErrors("Password verification did not match.");
			errors.rejectValue("pass2", "Password verification did not match.");
		}
		
		
		// Unlike the checks above, this calls length() directly, so pass1 must be non-null by this
		// point.
		if ((userForm.getPass1().length()==0) ) 
		{
			userForm.setErrors("Password cannot be empty.");
			errors.rejectValue("pass1", "Password cannot be blank.");
		}

		// Runs even when pass1 is empty, so an empty password can gather both the blank error and
		// a complexity error.
		if(!(userService.passwordIsCompliant(userForm.getPass1(),WebApp.properties)))
		{
			userForm.setErrors("Password is not complex enough.");
			errors.rejectValue("pass1", "Password is not complex enough.");
		}
		
		// Any exception from matches() is printed and swallowed, so no error is added for this
		// rule and the avoid-list check still runs.
		try {
			// new password and old password must not be the same
			if(passwordEncoder.matches(userForm.getPass1(), user.getPassword())) {
				userForm.setErrors("Password can't be same as previous");
				errors.rejectValue("pass1", "Password can't be same as previous");
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		//validating if password match with any passwords Listed in the file "passwordsToAvoid"
		List<String> passwordsToAvoidList=getPasswordsToAvoid();
		// The match is exact and case-sensitive against trimmed words; from a line "a, b" the
		// password "b" is rejected but " b" is not.
		if(passwordsToAvoidList.contains(userForm.getPass1())) {
			userForm.setErrors("password entered is a common weak password, Please enter another");
			errors.rejectValue("pass1", "password entered is a common weak password, Please enter another");
		}
		
	}// end-method
	
	/**
	 * Returns an empty list when the file located by FileUtils.getFilePath does not exist, and on
	 * a read error returns the words read so far. Each non-empty line is split on commas and every
	 * piece trimmed.
	 */
	private List<String> getPasswordsToAvoid(){
		List<String> passwordsToAvoidList=new ArrayList<String>();
		String passwordsToAvoidFileName="passwordsToAvoid.txt";
		String path=FileUtils.getFilePath(passwordsToAvoidFileName);
		File file=new File(path);
		if(file.exists()) {
			BufferedReader br = null;
			String sCurrentLine = "";
			try {
				br = new BufferedReader(new FileReader(file));
				// each line holds comma separated words
				while ((sCurrentLine = br.readLine()) != null) {
					if(StringUtils.isNotEmpty(sCurrentLine)) {
						String wordArray[] = sCurrentLine.split(",");
						for (String word: wordArray) {
								passwordsToAvoidList.add(word.trim());
						}
					}
				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					// Closing in finally releases the reader even when readLine throws.
					if (br != null)br.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return passwordsToAvoidList;
	}
	
	
	
}
