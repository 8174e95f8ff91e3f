/*
 * Thin service over PropertiesDAO for stored application properties. getAllProperties copies the
 * DAO's key/value map into a Properties object, and saveOrUpdate chooses between save and merge by
 * id; the other methods pass straight through.
 */
package com.ralvovio.webapp.services.impl;

import com.ralvovio.entities.EmdtProperties;
import com.ralvovio.webapp.dao.PropertiesDAO;
import com.ralvovio.webapp.services.PropertiesService;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("propertiesService")
public class PropertiesServiceImpl implements PropertiesService {
	
	@Autowired
	private PropertiesDAO propertiesDao;
	
	@Override
	public Properties getAllProperties() {
		// A new Properties object is built on each call, so changes to it are not written back to
		// storage.
		Properties properties = new Properties();
		Map<String, String> map = propertiesDao.getAllProperties();
		properties.putAll(map);
		return properties;		
	}
	
	@Override
	public EmdtProperties load(Integer id) {
		return propertiesDao.load(id);
	}

	@Override
	public void delete(EmdtProperties emdtProperties) {
		propertiesDao.delete(emdtProperties);
	}

	@Override
	public List<EmdtProperties> list() {
		return propertiesDao.list();
	}

	@Override
	public void evict(EmdtProperties emdtProperties) {
		propertiesDao.evict(emdtProperties);
	}

	@Override
	public void saveOrUpdate(EmdtProperties emdtProperties) {
		// A null id means a new entry, which is saved; an existing id is merged into the stored
		// row.
		if(emdtProperties.getId()==null){
			propertiesDao.save(emdtProperties);
		}else{
			propertiesDao.merge(emdtProperties);
		}	
	}
	
	@Override
	public EmdtProperties getEmdtProperties(String key) {
		return propertiesDao.getEmdtProperties(key);
	}
}
