/*
 * Finds named lists by domain and name, and hands most storage and queries to the injected
 * NamedListDAO. The single-list load builds a few SYSTEM user lists itself and returns an empty
 * list in place of null, and the prefix and suffix helpers rely on that result. Saving stamps a
 * modified date, then inserts or merges depending on whether the list already has an id. File
 * import reads an uploaded XML stream with a Castor Unmarshaller set up with mappings for the
 * container, list and pair classes, and closes the reader whether or not parsing succeeds.
 */
package com.ralvovio.webapp.services.impl;

import com.ralvovio.entities.NamedList;
import com.ralvovio.entities.Pair;
import com.ralvovio.entities.UserList;
import com.ralvovio.util.NamedListContainer;
import com.ralvovio.webapp.ADUserList;
import com.ralvovio.webapp.DatabaseNamedList;
import com.ralvovio.webapp.EMDTUserList;
import com.ralvovio.webapp.admin.struts.forms.DBListForm;
import com.ralvovio.webapp.dao.NamedListDAO;
import com.ralvovio.webapp.serialisation.SerialiseContextCastorMapping;
import com.ralvovio.webapp.services.NamedListService;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service("namedListService")
public class NamedListServiceImpl implements NamedListService {

	private static final Logger log = LoggerFactory.getLogger(NamedListServiceImpl.class);

	@Autowired
	private NamedListDAO namedListDao;
	
	public NamedListServiceImpl() {

	}

	@Override
	public NamedList load(String domain, String name) {
		log.debug("in load method of NamedListServiceImpl.");
		NamedList nl = null;
		// An empty or null domain defaults to "EMDT", so the equalsIgnoreCase call below never
		// runs on a null domain.
		if (StringUtils.isEmpty(domain))
			domain = "EMDT";
        // SYSTEM lists never reach the DAO: three names, matched case-insensitively, build user
        // lists in memory, and any other SYSTEM name leaves nl null.
        if (domain.equalsIgnoreCase("SYSTEM"))
        {
            if (name.equalsIgnoreCase("All users"))
                nl = new UserList("SYSTEM", "All users");
            else
                if(name.equalsIgnoreCase("EMDT Users"))
                    nl = new EMDTUserList("SYSTEM", "EMDT Users");
            else
            	if(name.equalsIgnoreCase("AD Users"))
                    nl = new ADUserList("SYSTEM", "AD Users");
        }
        else
            nl = this.namedListDao.load(domain, name);
        // Callers never get null here: a missing list, such as domain "webapp" and name "unknown",
        // comes back as an empty NamedList with that domain and name after a warning.
        if (nl == null)
        {
            log.warn("No such list '" + domain + ":" + name + "' - Creating empty dummy");
            nl = new NamedList(domain, name);
        }
        return nl;
	}

	@Override
	public List<String> loadUserSuffix() {
		// Collects the first value of each pair in the "webapp"/"userSuffix" list. A missing list
		// gives an empty result, because load replaces it with an empty NamedList.
		NamedList nl=this.load("webapp", "userSuffix");
		List<String> suffixList=new ArrayList<String>();
		if(nl!=null && nl.getPairs()!=null && nl.getPairs().size()>0){
			for(Pair pair:nl.getPairs()){
				suffixList.add(pair.getFirst());
			}
		}
		return suffixList;
	}
	
	@Override
	public List<String> loadUserPrefix() {
		// Works like the suffix lookup but reads the "webapp"/"userPrefix" list.
		NamedList nl=this.load("webapp", "userPrefix");
		List<String> prefixList=new ArrayList<String>();
		if(nl!=null && nl.getPairs()!=null && nl.getPairs().size()>0){
			for(Pair pair:nl.getPairs()){
				prefixList.add(pair.getFirst());
			}
		}
		return prefixList;
	}	

	@Override
	public void saveOrUpdate(NamedList list) {
		// The date is set before the branch, so inserts and merges both record it. A null id marks
		// a list that was never persisted, which needs save instead of merge.
		list.setModifiedDate(new Date());
		if(list.getId()==null){
			namedListDao.save(list);
		}else{
			namedListDao.merge(list);
		}
	}

	@Override
	public int importNamedLists(List<NamedList> namedLists, boolean deleteDuplicates) {
		return namedListDao.importNamedLists(namedLists, deleteDuplicates);
	}

	@Override
	public List<NamedList> load(Integer[] ids,boolean deep){
		return namedListDao.load(ids, deep);
	}

	@Override
	public List<NamedList> getLists() {
		return namedListDao.list();
	}
	
	@Override
	public DatabaseNamedList load(DatabaseNamedList dnl, String name,
			String srchValue, String srchCol, String keyFieldName,DBListForm dbListForm) throws Exception {
		return namedListDao.load(dnl, name, srchValue, srchCol, keyFieldName, dbListForm);
	}


	@Override
	public String generateUpdatePrimaryKeyQuery(
			DatabaseNamedList dbNamedList, Map<String, String> columnValues,
			int primaryKeyValue) {
		return namedListDao.generateUpdatePrimaryKeyQuery(dbNamedList, columnValues, primaryKeyValue);
	}

	@Override
	public List<NamedList> listByDomain(String domain) {
		return namedListDao.listByDomain(domain);
	}
	
	
	/**
	 * This method returns the named lists modified after the given date
	 * 
	 * @param lastUpdated
	 */
	@Override
	public List<NamedList> getListsAfter(Date lastUpdated) {
		return namedListDao.getListsAfter(lastUpdated);
	}
	
	
	@SuppressWarnings("deprecation")
	@Override
	public List<NamedList> getNamedListsFromFile(MultipartFile file) throws MappingException,
			MarshalException, ValidationException {
		// A failure to open the upload is wrapped as a MarshalException, so callers handle read
		// and parse errors through the same checked type.
		Reader inputStreamReader = null;
		try {
			 inputStreamReader=new InputStreamReader(file.getInputStream());
		} catch (IOException e) {
			throw new MarshalException(e);
		}
		try {
			// A new Mapping and Unmarshaller are built on each call, so no parser state is shared
			// between uploads.
			Mapping m = this.createMapping();
			Unmarshaller unmarshaller = new Unmarshaller();
			unmarshaller.setMapping(m);
			
			NamedListContainer nlc = (NamedListContainer) unmarshaller
					.unmarshal(inputStreamReader);
			// An empty parse result returns null, not an empty list, so callers must check for
			// null.
			if (nlc == null) {
				log.debug("No named lists to import!");
				return null;
			}
			return nlc.getNamedLists();
		} finally {
			// The reader is closed after a successful parse, a null return or an exception. A
			// failed close is only logged, so it neither replaces the result nor hides the
			// original exception.
			try {
				inputStreamReader.close();
			} catch (IOException e) {
				log.warn("Could not close named list upload reader", e);
			}
		}
	}

	/**
	 * Joins the mapping sources for the container, NamedList and Pair into one Mapping so the
	 * unmarshaller can resolve the nested structure. A RuntimeException while loading is printed,
	 * and the mapping is returned as loaded up to that point.
	 */
	private Mapping createMapping() {
		Mapping m = new Mapping();
		try {			
			m.loadMapping(SerialiseContextCastorMapping
					.getMappingSource(NamedListContainer.class));
			m.loadMapping(SerialiseContextCastorMapping
					.getMappingSource(NamedList.class));
			m.loadMapping(SerialiseContextCastorMapping
					.getMappingSource(Pair.class));
			
			
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return m;
	}
	

}
