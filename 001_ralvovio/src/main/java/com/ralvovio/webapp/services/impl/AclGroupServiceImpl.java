/*
 * A Spring service that forwards ACL group lookups, listings, bulk deletions and saves to
 * AclGroupDAO. Its only logic of its own is the insert-or-merge choice in save.
 */
package com.ralvovio.webapp.services.impl;

import com.ralvovio.entities.User;
import com.ralvovio.entities.security.AclGroup;
import com.ralvovio.webapp.dao.AclGroupDAO;
import com.ralvovio.webapp.services.AclGroupService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("aclGroupService")
public class AclGroupServiceImpl implements AclGroupService {

	private static final Logger log   = LoggerFactory.getLogger(AclGroupServiceImpl.class); 
	
	@Autowired
	private AclGroupDAO aclGroupDao;
	
	@Override
	public AclGroup findGroup(String name)
	{
		log.debug("in findGroup method of AclGroupServiceImpl.");
		return aclGroupDao.findGroup(name);
	}

	@Override
	public void save(AclGroup group)
	{
		// A null id marks a group that was never persisted, so it is inserted. A group that has an
		// id is merged, which updates the stored row instead of creating a duplicate.
		if(group.getId() == null)
		{
			aclGroupDao.save(group);
		}
		else
		{
			aclGroupDao.merge(group);
		}
		
	}

	@Override
	public void deleteUsers(Integer[] ids)
	{
		aclGroupDao.deleteUsers(ids);
	}

	@Override
	public void deleteRoles(Integer[] ids)
	{
		aclGroupDao.deleteRoles(ids);
	}

	@Override
	public void deleteGroups(Integer[] ids)
	{
		aclGroupDao.deleteGroups(ids);
	}

	@Override
	public List<AclGroup> getGroups()
	{
		return aclGroupDao.getGroups();
	}

	@Override
	public List<AclGroup> getGroups(User u)
	{
		return aclGroupDao.getGroups(u);
	}

	/**
	 * Takes a raw Class so that any entity type can be fetched by id; callers cast the returned
	 * Object themselves.
	 */
	@Override
	public Object find(@SuppressWarnings("rawtypes") Class clazz, Integer id)
	{
		return aclGroupDao.find(clazz, id);
	}

	@Override
	public AclGroup load(String groupName)
	{
		return aclGroupDao.load(groupName);
	}
	

}
