/*
 * Implements the system-option settings by delegating each read and each single-value update to
 * SystemOptionKeyValueDAO. save builds on these by first switching off every active option and
 * then switching on the selected ids.
 */
package com.ralvovio.webapp.admin.service;

import com.ralvovio.entities.security.SystemOptionsKeyValue;
import com.ralvovio.webapp.dao.SystemOptionKeyValueDAO;

import java.util.Iterator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("systemSettingsService")
public class SystemSettingsServiceImpl implements SystemSettingsService
{
	@Autowired
	private SystemOptionKeyValueDAO systemOptionKeyValueDao;

	/**
	 * Ids absent from the array end up false. A null or empty array switches every active option
	 * off, and a duplicate id is simply set true twice. Each change is a separate DAO update call.
	 */
	@Override
	public void save(Integer[] selectedSystemOptionsArray){
		
		List<SystemOptionsKeyValue> systemOptionsKeyValueList =getActiveSystemOptionsKeyValue();
		
		//RESET ALL ACTIVE OPTIONS TO FALSE
		for (Iterator<SystemOptionsKeyValue> iterator = systemOptionsKeyValueList.iterator(); iterator.hasNext();) {
			 SystemOptionsKeyValue lSystemOptionsKeyValueObject= iterator.next();
			
			updateSystemOptionsKeyValue(lSystemOptionsKeyValueObject.getId(),false);
		}
		
		//CHECKED BOXES VALUES SETTING TO DB
		
		if( selectedSystemOptionsArray != null && selectedSystemOptionsArray.length > 0 ){
			
			// Each id is set true whether or not it appeared in the active list read above.
			for(int ii=0 ;ii<selectedSystemOptionsArray.length;ii++){
				
				updateSystemOptionsKeyValue(selectedSystemOptionsArray[ii],true);
			}
			
		}
		
	}
	
	@Override
	public List<SystemOptionsKeyValue>  getActiveSystemOptionsKeyValue(){
		
		List<SystemOptionsKeyValue> allSystemOptionsKeyValue=systemOptionKeyValueDao.getActiveSystemOptionsKeyValue();
		
		return allSystemOptionsKeyValue;
		
	}

	@Override
	public SystemOptionsKeyValue  getBySystemKey(String key){
		
		SystemOptionsKeyValue systemOptionsKeyValue=systemOptionKeyValueDao.getBySystemKey(key);
		return systemOptionsKeyValue;
		
	}
	
	
	@Override
	public void updateSystemOptionsKeyValue(Integer id,boolean value){
		
		systemOptionKeyValueDao.updateSystemOptionsKeyValue(id, value);
		
	}

}
