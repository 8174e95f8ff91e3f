/*
 * Serves named lists by domain. The SYSTEM domain always yields freshly built user-list objects.
 * EMDT and webapp lists come from two Guava loading caches keyed by list name, whose loaders read
 * through the shared DAO and store an empty placeholder when the DAO has none. Filtered lookups,
 * listing, deletion and saving go straight to the DAO. Because the DAO is a static field set by
 * the first constructor call, a ListManager must exist before the static getList or any cache
 * loader runs.
 */
package com.ralvovio.webapp;

import com.ralvovio.entities.NamedList;
import com.ralvovio.entities.Pair;
import com.ralvovio.entities.UserList;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.dao.NamedListDAO;
import com.ralvovio.webapp.dao.SystemNamedListDAOWrapper;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * This class uses static caches so that the cache is common across all
 * instances. The maximum size of each cache is 1000 entries.
 */

public class ListManager {
	   
	private static final Logger log = LoggerFactory.getLogger(ListManager.class);

    /**
     * Shared by every instance and by the static cache loaders; it is assigned once, by whichever
     * constructor runs first.
     */
    private static NamedListDAO namedListDao;

    public ListManager() {
        if (namedListDao == null) {
            namedListDao = new SystemNamedListDAOWrapper();
        }
    }

    /**
     * Cache for the EMDT domain. On a miss, load never returns null: a missing list becomes an
     * empty NamedList("EMDT", name), and that placeholder stays cached. A list added to the store
     * later is therefore not seen until its key is refreshed or the cache is invalidated.
     */
    static LoadingCache<String, NamedList> listCache = CacheBuilder.newBuilder()
            .maximumSize(1000)
            .build(new CacheLoader<String, NamedList>() {
                public NamedList load(String listName) {
                    NamedList nl = namedListDao.load("EMDT", listName);
                    if (nl == null) {
                        // null is not allowed in the cache so return the empty
                        // list if it is null
                        log.warn("No such list 'EMDT:" + listName
                                + "' - Creating empty dummy");
                        nl = new NamedList(
                                "EMDT", listName);
                    }
                    return nl;
                }
            });


    // On creating a new (or modifying an existing) located list with the same
    // name as in a NamedList
    // the cache has to be refreshed with the new value
    public void clearListCacheEntry(String domain, String listName) {
        // Domains match ignoring case, and any domain other than EMDT or webapp does nothing. Only
        // keys already in the cache are refreshed, which reloads them through the loader; uncached
        // keys simply load on next use.
        if (domain.equalsIgnoreCase("EMDT")) {
	        if (listCache.getIfPresent(listName) != null) {
	            log.debug("Remove item from cache: " + listName);
				listCache.refresh(listName);
	        }
	    }	else if (domain.equalsIgnoreCase("webapp")) {
	    	if (webappListCache.getIfPresent(listName) != null) {
	    		log.debug("Remove item from cache: " + listName);
	    		webappListCache.refresh(listName);
	    	}
	    }
    }

    /**
     * Clears the cache
     */
    public void clearListCache() {
        log.debug("List cache cleared.");
        // Both caches are emptied, so every list, placeholders included, is reloaded from the DAO
        // on next access.
        listCache.invalidateAll();
		webappListCache.invalidateAll();
    }

    /**
     * The class-wide lock serializes all static getList calls. An empty domain means EMDT, and
     * domains and SYSTEM names compare ignoring case. The method returns null for a domain other
     * than SYSTEM, EMDT or webapp, for an unknown SYSTEM name, or when a load throws
     * ExecutionException.
     */
    public static synchronized NamedList getList(String domain, String name) {
		if (StringUtils.isEmpty(domain))
			domain = "EMDT";
		
		if (domain.equalsIgnoreCase("SYSTEM")) {
			
			if (name.equalsIgnoreCase("All users")) {
				UserList ul = new UserList("SYSTEM","All users");
				return ul;
			} else if (name.equalsIgnoreCase("EMDT Users")) {
				EMDTUserList emdtul = new EMDTUserList("SYSTEM","EMDT Users");
				return emdtul;
			}  else if (name.equalsIgnoreCase("AD Users")) {
				ADUserList aul = new ADUserList("SYSTEM","AD Users");
				return aul;
			}  else {
				return null;
			}
			
		}
		
        NamedList nl = null;
        try {
            if(domain.equalsIgnoreCase("EMDT")){
            nl = listCache.get(name);
            // Below logic checks if the NamedList is present in DB and is not
            // set to cache
            // If there is no entry in the db then we still have a DUMMY stored
            // in the cache that is returned.
            if (nl == null) {
                nl = namedListDao.load("EMDT", name);
                if (nl != null) {
                    listCache.put(nl.getName(), nl);
                }
            }
            }
            else if(domain.equalsIgnoreCase("webapp")){
		    	nl = webappListCache.get(name);
		    	if(nl == null){
		    		nl = namedListDao.load("webapp", name);
		    		if(nl != null){
		    			webappListCache.put(nl.getName(), nl);
		    		}
		    	}
		    }

        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return nl;
    }

    /**
     * Not cached: each call asks the DAO for the list narrowed by filterCode. A missing list gives
     * an empty placeholder, so the result is never null.
     */
    public synchronized NamedList getList(String domain, String name,String filterCode) {
        if (StringUtils.isEmpty(domain))
                domain = "EMDT";
        
            NamedList nl = namedListDao.load(domain,name,filterCode);
            if (nl == null) {
                // null is not allowed in the cache so return the empty
                // list if it is null
                log.warn("No such list '" + domain + ":" + name
                        + "' - Creating empty dummy");
                nl = new NamedList(domain,
                        name);
            }
            return nl;
    }
    
    /**
     * Results keep the order of listNames. EMDT and webapp names always resolve, because the
     * caches supply placeholders. existingListsOnly therefore only drops names that getList
     * answers with null, such as unknown SYSTEM names or other domains; when it is false those
     * names get an empty placeholder instead.
     */
    public List<NamedList> getLists(String domain,
            Collection<String> listNames, boolean existingListsOnly) {
        log.debug("Entering getLists");
        List<NamedList> namedLists = new ArrayList<NamedList>();
		if (StringUtils.isEmpty(domain))
			domain = "EMDT";
        log.debug("Iterating through list names to get the list objects.");
        for (String listName : listNames) {
            NamedList nl = getList(domain, listName);

            if (!existingListsOnly && nl == null) {
                // null is not allowed in the cache so return the empty
                // list if it is null
                log.warn("No such list '" + domain + ":" + listName
                        + "' - Creating empty dummy");
                nl = new NamedList(domain,
                        listName);
            }
            if (nl != null) {
                log.debug("Got the named list:" + nl.getName()); 
                namedLists.add(nl);
            }
        }
        log.debug("Exiting getLists");
        return namedLists;
    }

    /**
     * Deletes in the store only and leaves the caches untouched, so clearListCacheEntry or
     * clearListCache is needed for removed lists to stop being served.
     */
    public void delete(Integer... ids) {
        namedListDao.delete(ids);
    }

    /**
     * These listing methods and getListNamesOnId read the DAO directly and neither use nor fill
     * the caches.
     */
    public List<NamedList> getLists() {
        return namedListDao.list();
    }

    public List<NamedList> getLists(String domain) {
        return namedListDao.listByDomain(domain);
    }

    /**
     * Cache for the webapp domain, built like listCache: a miss loads the webapp list, or caches
     * an empty NamedList("webapp", name) in its place.
     */
    static LoadingCache<String, NamedList> webappListCache =
            CacheBuilder.newBuilder()
            .maximumSize(1000)
            .build(new CacheLoader<String, NamedList>() {
                    public NamedList load(String listName) {
                        NamedList nl = namedListDao.load("webapp", listName);
                        if (nl == null) {
                            // null is not allowed in the cache so return the empty
                            // list if it is null
                            log.warn("No such list 'webapp:" + listName
                                    + "' - Creating empty dummy");
                            nl = new NamedList(
                                    "webapp", listName);
                        }
                        return nl;
                    }
                });

    /**
     * EMDT lists (domain compared ignoring case) are put into the cache under their name before
     * being persisted, so readers see them at once. Other domains are only persisted, so a cached
     * webapp copy remains until it is refreshed.
     */
    public void save(NamedList nl) {
        if(nl.getDomain().equalsIgnoreCase("EMDT")){
	    	listCache.put(nl.getName(), nl);
	        log.debug("Cache updated: " + nl.getName());
	    }
        namedListDao.save(nl);
    }
    
    public List<NamedList> getListNamesOnId(Integer[] ids,boolean deep){
        return namedListDao.load(ids,deep);     
    }
    
    /**
     * Works like the filterCode overload: uncached, filtered by filterHospCode in the DAO, and
     * given an empty placeholder when missing, so it never returns null.
     */
    public NamedList getListByHospCode(String domain, String name,String filterHospCode) {
        if (StringUtils.isEmpty(domain))
                domain = "EMDT";
        
            NamedList nl = namedListDao.getListByHospCode(domain,name,filterHospCode);
            if (nl == null) {
                // null is not allowed in the cache so return the empty
                // list if it is null
                log.warn("No such list '" + domain + ":" + name
                        + "' - Creating empty dummy");
                nl = new NamedList(domain,
                        name);
            }
            return nl;
    }
    /**
     * Each entry is a base name, optionally followed by "_filterHospitalCode_", a hospital code,
     * the marker again and a flag; for example
     * "wards_filterHospitalCode_H1_filterHospitalCode_true" splits into wards, H1 and true. The
     * result maps base name to list, so a repeated base name keeps the last one.
     */
    public Map<String,NamedList> getListsByFormDefinition(String domain,
            List<String> listNames, boolean existingListsOnly) {
        log.debug("Entering getLists");
        Map<String,NamedList> namedLists = new HashMap<String,NamedList>();
        if (StringUtils.isEmpty(domain))
            domain = "EMDT";
        log.debug("Iterating through list names to get the list objects.");
        for (String listName : listNames) {
            String[] listNameHospArray = listName.split("_filterHospitalCode_");
            NamedList nl = null;
            NamedList namedListFromDB = getList(domain, listNameHospArray[0]);
            // Only a name that splits into exactly three parts is filtered. A plain base name
            // gets the list as it was loaded.
            if (listNameHospArray.length == 3) {
                nl = getDisplayNamedList(namedListFromDB, listNameHospArray);
            } else {
                nl = namedListFromDB;
            }
            if (!existingListsOnly && nl == null) {
                // null is not allowed in the cache so return the empty
                // list if it is null
                log.warn("No such list '" + domain + ":" + listNameHospArray[0]
                        + "' - Creating empty dummy");
                nl = new NamedList(domain,
                        listNameHospArray[0]);
            }
            if (nl != null) {
                log.debug("Got the named list:" + nl.getName());
                namedLists.put(listNameHospArray[0],nl);
            }
        }
        log.debug("Exiting getLists");
        return namedLists;
    }
    
    /**
     * Builds a new NamedList with the source's domain and name, holding the same Pair objects
     * narrowed to hospital code element 1. A null source gives null.
     */
    private NamedList getDisplayNamedList(NamedList nl, String[] listNameHospArray) {
        NamedList nltemp;
        if (nl != null) {
            nltemp = new NamedList();
            nltemp.setDomain(nl.getDomain());
            nltemp.setName(nl.getName());
            List<Pair> tempPair = new ArrayList<Pair>();

            // Pairs without a hospital code are always kept. Coded pairs are kept when the code
            // equals element 1 exactly, and, when element 2 is "true", also when the code is
            // Global in any case. Example: with code H1 and flag true, uncoded, H1 and GLOBAL
            // pairs are kept and H2 is dropped; with flag false, GLOBAL is dropped too.
            for (Pair pair : nl.getPairs()) {
                if (listNameHospArray[2].equals("true")) {
                    if (StringUtils.isEmpty(pair.getFilterHospitalCode())) {
                        tempPair.add(pair);
                    } else if (StringUtils.isNotEmpty(pair
                            .getFilterHospitalCode())
                            && (pair.getFilterHospitalCode().equals(listNameHospArray[1]) || pair
                                    .getFilterHospitalCode()
                                    .equalsIgnoreCase("Global"))) {
                        tempPair.add(pair);
                    }
                } else {
                    if (StringUtils.isEmpty(pair.getFilterHospitalCode())) {
                        tempPair.add(pair);
                    } else if (StringUtils.isNotEmpty(pair
                            .getFilterHospitalCode())
                            && (pair.getFilterHospitalCode().equals(listNameHospArray[1]))) {
                        tempPair.add(pair);
                    }
                }
            }
            nltemp.setPairs(tempPair);
            return nltemp;
        } else {
            return null;
        }
    }


		/**
		 * Returns new instances of the three SYSTEM user lists on each call, in fixed order, under
		 * the same names the static getList recognizes.
		 */
		public List<NamedList> getUserCategory() {
			
			// system allowed list 
			List<NamedList> list = new ArrayList<NamedList>(10);
			
			UserList ul = new UserList("SYSTEM","All users");
			list.add(ul);
			
			EMDTUserList emdtul = new EMDTUserList("SYSTEM","EMDT Users");
			list.add(emdtul);
			
			ADUserList aul = new ADUserList("SYSTEM","AD Users");
			list.add(aul);
			
			return list;
		}

        /**
         * Looks up a list item by key.
         */
		public String lookupList(String domain, String listName, String key){
			// A null or empty key returns an empty string without touching any list. An unresolved
			// list also gives an empty string; otherwise the method returns whatever getValue
			// yields for the key.
			if (key == null || key.length() == 0) {
                // No key, nothing to look up
                return "";
            }		
			ListSession.getListManager();		
	        NamedList nl = getList(domain, listName);
	        if (nl != null) {
	            String value = nl.getValue(key);		            
	            return value;
	        }else{
	        	return "";
	        }		
		}
}
