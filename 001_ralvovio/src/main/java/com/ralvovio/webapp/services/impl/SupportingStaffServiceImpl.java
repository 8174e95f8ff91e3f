/*
 * Spring service that answers staff-relationship queries for a given user. Supporting staff are
 * read straight from the user's own collection, while the senior staff lookups are passed through
 * to the injected UserDAO.
 */
package com.ralvovio.webapp.services.impl;

import com.ralvovio.entities.User;
import com.ralvovio.webapp.dao.UserDAO;
import com.ralvovio.webapp.services.SupportingStaffService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("supportingStaffService")
public class SupportingStaffServiceImpl implements SupportingStaffService{

    @Autowired
    protected UserDAO userDao;

    @Override
    public Map<Integer, String> getSupportingStaffsUserIdUserNameMap(User currentUser) {

        // Keys are user ids, so a later user with the same id overwrites the earlier entry. An
        // empty supporting-staff collection gives an empty map.
        Map<Integer, String> supportingStaffsUserIdUserNameMap = new HashMap<Integer, String>();
        for( User user : currentUser.getSupportingStaffs() ) {
            supportingStaffsUserIdUserNameMap.put(user.getId(), user.getUsername());
        }
        return supportingStaffsUserIdUserNameMap;
    }

    @Override
    public Map<Integer, String> getSeniorStaffsUserIdUserNameMap(User currentUser) {
        return userDao.getSeniorStaffsUserIdUserNameMap(currentUser);
    }

	@Override
	public List<User> getSeniorStaffsList(User currentUser) {
		return userDao.getSeniorStaffsList(currentUser);
	}
}
