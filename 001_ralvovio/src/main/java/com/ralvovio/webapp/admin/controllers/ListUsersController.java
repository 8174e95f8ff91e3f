/*
 * Serves the admin list of active users sorted by the column named in sortBy (Username, Fullname
 * or Hospital), in an order chosen by sortingOrder. Before sorting, null usernames and null
 * hospital names are blanked. The list is then insertion-sorted in place using case-insensitive
 * string comparison and exposed as the request attribute usersSorted. The sortingOrder attribute
 * written back is the opposite of the order applied, so the page's next click toggles the order.
 */
package com.ralvovio.webapp.admin.controllers;

import com.ralvovio.entities.User;
import com.ralvovio.entities.contact.Name;
import com.ralvovio.webapp.services.UserService;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * This controller is used for sorting the users.
 */
@Controller
public class ListUsersController {
	
	private static final Logger log = LoggerFactory.getLogger(ListUsersController.class);

	private String sortedView  = "../admin/listUsers";

	@Autowired
	private UserService userService;
	
	/**
	 * This method is used to update the view with the sorted list of users.
	 */
	@RequestMapping(value = "/admin/listUsers.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap, final HttpServletRequest request) throws Exception {
		
		log.debug("Entering handleRequestInternal..........");
		
		String action  	= request.getParameter("sortBy");
		User tempUser;
		List<User> users = userService.getAllActiveUsers();
		
		// Blanking null usernames lets the Username sort call toLowerCase directly; hospital names
		// are blanked only when a hospital is attached.
		for(int index = 0;index < users.size(); index++){
			if(users.get(index).getUsername()== null){
				users.get(index).setUsername("");
			}
			
			if(users.get(index).getHospital() != null && users.get(index).getHospital().getHospitalName()== null){
				users.get(index).getHospital().setHospitalName("");
			}
		}
		
		// When sortingOrder is absent, the list sorts descending and the next order offered is
		// ascending. When it is present but neither value, the sort is descending and no
		// sortingOrder attribute is set.
		boolean sortAscending = false;
		
		if(request.getParameter("sortingOrder") != null && request.getParameter("sortingOrder").length()>0)
		{
			if(request.getParameter("sortingOrder").equals("descending")){
						sortAscending = false;
						request.setAttribute("sortingOrder","ascending");
					}
			if(request.getParameter("sortingOrder").equals("ascending")){
						sortAscending = true;
						request.setAttribute("sortingOrder","descending");
					}
				}
		else
		{
			request.setAttribute("sortingOrder","ascending");
		}
			
		if("Username".equals(action)){
			
			tempUser =null;
			
			// Insertion sort: element i moves left by adjacent swaps and stops at the first pair
			// already in order. Ascending ["bob","Al","carl"]: "bob" > "al" swaps to
			// ["Al","bob","carl"], then "bob" vs "carl" breaks.
			for(int i=1;i<users.size();i++){
				for(int j=i;j>0;j--){
					
					if(sortAscending){
							if(users.get(j-1).getUsername().toLowerCase().compareTo(users.get(j).getUsername().toLowerCase()) > 0){
							tempUser = users.get(j);
							users.set(j,users.get(j-1));
							users.set(j-1, tempUser);
							}else{
							break;
							}
						}
					else{
							// The descending branch swaps while the earlier key is less than or
							// equal to the later one, so equal keys are also swapped past each
							// other.
							if(users.get(j-1).getUsername().toLowerCase().compareTo(users.get(j).getUsername().toLowerCase()) <= 0){
							tempUser = users.get(j);
							users.set(j,users.get(j-1));
							users.set(j-1, tempUser);
							}else{
							break;
							}
						}
				}
				}
		}
		else if("Fullname".equals(action))
		{
			tempUser =null;
			
			for(int i=1;i<users.size();i++){
				for(int j=i;j>0;j--){
					// Full names are compared as joined strings, so a prefix comes first: "Dr Ann
					// Lee " sorts under D, not A.
					String str1= getFullName(users.get(j-1).getName());
					String str2= getFullName(users.get(j).getName());
					if(str1 ==null){ str1="";}
					if(str2 ==null){ str2="";}
					
					if(sortAscending){
							if(str1.toLowerCase().compareTo(str2.toLowerCase()) > 0){
							tempUser = users.get(j);
							users.set(j,users.get(j-1));
							users.set(j-1, tempUser);
							}else{
							break;
							}
						}
					else{
							if(str1.toLowerCase().compareTo(str2.toLowerCase()) <= 0){
							tempUser = users.get(j);
							users.set(j,users.get(j-1));
							users.set(j-1, tempUser);
							}else{
							break;
							}
						}
				}
				}
		}else if("Hospital".equals(action))
		{
			tempUser =null;
			
			for(int i=1;i<users.size();i++){
				for(int j=i;j>0;j--){
					
					// Users without a hospital or hospital name compare as "", which places them
					// first in ascending order.
					String str1 = "";
					
					if(users.get(j-1).getHospital() != null && users.get(j-1).getHospital().getHospitalName() != null){
						str1= users.get(j-1).getHospital().getHospitalName();
					}
					
					String str2 = "";
					
					if(users.get(j).getHospital() != null && users.get(j).getHospital().getHospitalName() != null){
						str2= users.get(j).getHospital().getHospitalName();
					}
					
					if(sortAscending){
							if(str1.toLowerCase().compareTo(str2.toLowerCase()) > 0){
							tempUser = users.get(j);
							users.set(j,users.get(j-1));
							users.set(j-1, tempUser);
							}else{
							break;
							}
						}
					else{
							if(str1.toLowerCase().compareTo(str2.toLowerCase()) <= 0){
							tempUser = users.get(j);
							users.set(j,users.get(j-1));
							users.set(j-1, tempUser);
							}else{
							break;
							}
						}
				}
				}
		}
	
		request.setAttribute("usersSorted", users);	
		log.debug("Exited handleRequestInternal..........");
		return sortedView;
	}
	
	/**
	 * This method is used to get the User full name.
	 * @param name
	 * @return fullName
	 */
	private String getFullName(Name name){
		
		String fullName = "";
		
		if(name.getPrefix() != null && name.getPrefix().length() >0)
		{ fullName = fullName + name.getPrefix() + " ";}
		
		if(name.getForename() != null && name.getForename().length() >0)
		{fullName = fullName + name.getForename() + " ";}
		
		if(name.getMiddlename() != null && name.getMiddlename().length() >0)
		{ fullName = fullName + name.getMiddlename() + " ";}
		
		if(name.getSurname() != null && name.getSurname().length() >0)
		{ fullName = fullName + name.getSurname() + " ";}
		
		if(name.getSuffix() != null && name.getSuffix().length() >0)
		{fullName = fullName + name.getSuffix() + " ";}
		
		return fullName;
	}
}
