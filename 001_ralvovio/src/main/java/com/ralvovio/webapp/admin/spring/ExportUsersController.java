/*
 * Handles a POST of selected user ids and streams them as users.xml. The ids are parsed into a set
 * and the users loaded through UserService. prepareExportUsers turns each user into a
 * UserExportInfo holding its DTO, its enabled role values and its supporting staff usernames.
 * These go into a SerialiseContext that SerialiseContextXSLTView writes to the response. The
 * method then returns null, which Spring treats as a handled response because it takes the
 * HttpServletResponse.
 */
package com.ralvovio.webapp.admin.spring;

import com.ralvovio.entities.User;
import com.ralvovio.entities.security.Role;
import com.ralvovio.util.ArrayUtils;
import com.ralvovio.webapp.UserExportInfo;
import com.ralvovio.webapp.serialisation.SerialiseContext;
import com.ralvovio.webapp.services.UserService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class ExportUsersController
{


	private static final Logger log = LoggerFactory.getLogger(ExportUsersController.class);
	
	@Autowired
	private UserService userService;

	@RequestMapping(value = "/admin/exportUsers.form", method = RequestMethod.POST)
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		String[] selectedUserIds = request.getParameterValues("userIds");
		log.debug("selectedUserIds value:" + selectedUserIds);
		// With no ids, the export page is re-rendered with exportProblem=noUserSelected.
		if (ArrayUtils.isEmpty(selectedUserIds)) {			
			request.setAttribute("exportProblem", "noUserSelected");
			return "/admin/exportUsers";
		}
			 
		// Duplicate ids collapse: "4", "4", "7" become {4, 7}. A non-numeric id throws
		// NumberFormatException.
		Set<Integer> userIds = new HashSet<Integer>(selectedUserIds.length);
		for(String ids : selectedUserIds){
			userIds.add(Integer.valueOf(ids));
		}

		List<User> usersList = userService.getUsersByIdAndMatchString(userIds, null);


		List<UserExportInfo> userExportInfos = new ArrayList<UserExportInfo>(usersList.size());
		prepareExportUsers(usersList, userExportInfos);

		SerialiseContext ctx = new SerialiseContext();
		ctx.getUserExportInfos().addAll(userExportInfos);

		modelMap.put("data", ctx);
		modelMap.put("filename", "users.xml");
		// Unlike the form export, an exception from serialisation here leaves the method.
		SerialiseContextXSLTView.createXsltSource(modelMap, response);

		return null;

	}

	
	private void prepareExportUsers(List<User> usersList, List<UserExportInfo> userExportInfos)
	{
		for (User user : usersList)
		{
			UserExportInfo userExportInfo = new UserExportInfo();
			userExportInfo.setUser(user.convertUserToDto());

			List<String> roles = new ArrayList<String>();
			for (Role userRole : user.getRoles())
			{
				// Disabled roles are left out of the export.
				if (userRole.isEnabled())
				{
					roles.add(userRole.getValue());
				}
			}
			userExportInfo.setRoles(roles);

			Set<User> supportingStaffsList = user.getSupportingStaffs();
			// When the user has no supporting-staff set, the field is left unset; an empty set
			// yields an empty list.
			if (supportingStaffsList != null)
			{
				List<String> supportingStaffs = new ArrayList<String>();

				for (User supportingStaff : supportingStaffsList)
				{
					supportingStaffs.add(supportingStaff.getUsername());
				}
				userExportInfo.setSupportingStaffs(supportingStaffs);
			}
			userExportInfos.add(userExportInfo);
		}
	}

}
