/*
 * Builds arrays of usernames that filter referrals by sender and recipient, chosen by the current
 * user's roles as reported by WebApp. Supporting staff get their senior staff, looked up through
 * the supporting staff service bean, followed by their own name and the Any marker. The other
 * helpers turn a user list into a name array, with or without Any appended.
 */
package com.ralvovio.referrals.util;

import com.ralvovio.entities.User;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.services.SupportingStaffService;

import java.util.List;

/**
 *This class builds arrays of user names based on the current user's roles
 */

public class UsersByRolesUtil {

	protected final static String ANY = "Any";
	protected final static String ACTIVE = "active";
	
	
	public static String[] constructFromUsersArray(WebApp webapp) {

		String[] fromUsers = null;

		User toUser = webapp.getCurrentUser();
		boolean isHaveAccessToAllPatients = webapp.isReferralAndAccessToAllPatients();

		// Null is returned both for access to all patients and for users with neither the
		// referrals nor the management role, so callers cannot tell these cases apart.
		if (isHaveAccessToAllPatients) {
			fromUsers = null;
		} else if (webapp.isRoleReferrals() || webapp.isRoleManagement()) {
			fromUsers = new String[] { toUser.getUsername() };
		}

		return fromUsers;
	}

	public static String[] constructToUsersArray(WebApp webapp) {

		String[] toUsers = null;

		User toUser = webapp.getCurrentUser();
		boolean isHaveAccessToAllPatients = webapp.isManagementAndAccessToAllPatients();
		boolean isCurrentUserSuppStaff = webapp.isRoleSupportingStaff();

		if (isHaveAccessToAllPatients) {
			toUsers = new String[] { toUser.getUsername(), ANY };

		} else if (isCurrentUserSuppStaff) {// user is Supporting Staff

			// Example: a supporting staff user linked to senior staff a and b gets a, b, their own
			// name, Any; with no senior staff, just their own name and Any.
			int j = 0;

			// we are getting list of all senior staff username mapped with current logged in supporting staff 
			String[] usernames = getSeniorStaffsBySuppUserId(toUser);

			// array created with two extra positions for the supporting staff
			// user name and Any
			toUsers = new String[usernames.length + 2];

			for (String username : usernames) {

				toUsers[j] = username;
				j++;
			}

			// add supporting user name and Any in the last positions
			toUsers[j] = toUser.getUsername();
			toUsers[j + 1] = ANY;

		} else if (webapp.isRoleManagement()) {
			toUsers = new String[] { toUser.getUsername(), ANY };
		}
		return toUsers;
	}

	/**
	 * Get array of string of all senior staff users name mapped with supporting
	 * staff
	 * 
	 * @return array of string of all senior staff user's name
	 */
	public static String[] getSeniorStaffsBySuppUserId(User currentUser) {

		List<User> list = getSeniorStaffList(currentUser);

		// The array is sized from the list, so the service has to return a non-null list; an empty
		// list gives an empty array.
		String[] idArr = new String[list.size()];
		int i = 0;

		for (User user : list) {
			idArr[i] = user.getUsername();
			i++;
		}

		return idArr;
	}

	public static List<User> getSeniorStaffList(User currentUser) {

		SupportingStaffService supportingStaffService = (SupportingStaffService) SpringApplicationContext
				.getBean("supportingStaffService");

		List<User> list = supportingStaffService.getSeniorStaffsList(currentUser);
		return list;
	}
	
	public static String[] getUserWithoutAny(List<User> usersinWholeHospital){
		String[] users = null;
		
		if(usersinWholeHospital != null){
			
			// A null list gives null, not an empty array.
			users = new String[usersinWholeHospital.size()];
	
			int i = 0;
			for (User user : usersinWholeHospital) {
	
				users[i] = user.getUsername();
				i++;
			}
		}
		return users;	
	}
	
	public static String[] getUserWithAny(List<User> usersinWholeHospital){
		
		// A null list still gives a one-element array holding Any; a list of two users gives their
		// two names, then Any in the third slot.
		String[] users = new String[1];
		int i = 0;
		
		if(usersinWholeHospital != null){

			users = new String[usersinWholeHospital.size() + 1];	
			
			for (User user : usersinWholeHospital) {
	
				users[i] = user.getUsername();
				i++;
			}
		}
		
		// adding any in last position
		users[i] = ANY;
		
		return users;	
	}
	
}
