/*
 * Extends the Hibernate named-list DAO so that two reserved domains are answered without touching
 * the stored lists. Domain "SYSTEM" yields list objects built in code for users, EMDT users, AD
 * users and meetings. Domain "DATABASE" yields the DatabaseNamedList definitions held in dnlList,
 * which loadDBNamedLists fills by parsing databasenamedlist.xml from the classpath and
 * unmarshalling it with Castor. Every other domain goes to the superclass, and list() merges all
 * three sources.
 */
package com.ralvovio.webapp.dao;

import com.ralvovio.entities.MeetingNamedList;
import com.ralvovio.entities.NamedList;
import com.ralvovio.entities.UserList;
import com.ralvovio.webapp.ADUserList;
import com.ralvovio.webapp.DatabaseNamedList;
import com.ralvovio.webapp.EMDTUserList;
import com.ralvovio.webapp.admin.struts.forms.DBListForm;
import com.ralvovio.webapp.dao.hibernate.HibernateDatabaseNamedListDAO;
import com.ralvovio.webapp.dao.hibernate.HibernateNamedListDAO;
import com.ralvovio.webapp.serialisation.SerialiseContext;
import com.ralvovio.webapp.serialisation.SerialiseContextCastorMapping;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Unmarshaller;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;
import org.w3c.dom.Document;

@Repository("namedListDao")
public class SystemNamedListDAOWrapper extends HibernateNamedListDAO {

    private static final Logger log = LoggerFactory.getLogger(SystemNamedListDAOWrapper.class);

    private static final String SYSTEM_DOMAIN = "SYSTEM";

    private static final String DATABASE_DOMAIN = "DATABASE";

    /**
     * Starts empty, so DATABASE listings return an empty list and DATABASE loads return null until
     * loadDBNamedLists replaces it.
     */
    private ArrayList<DatabaseNamedList> dnlList = new ArrayList<DatabaseNamedList>();

    public SystemNamedListDAOWrapper() {
        loadDBNamedLists();
    }

    private void loadDBNamedLists() {
        try {
            log.debug("About to read db lists");
            // The leading slash looks the file up from the classpath root rather than relative to
            // this class's package.
            URL dbnlURL = getClass().getResource("/databasenamedlist.xml");

            // A missing file only logs a warning; dnlList keeps whatever it held before.
            if (dbnlURL == null) {
                log.warn("Unable to find definition file databasenamedlist.xml.  " +
                        "Database Lists functionality will not be available.");

            } else {
                URI dbNameListURI = dbnlURL.toURI();
                // The parser reads the URI itself, so a resource packed inside a jar is read too.
                String nameListXml = dbNameListURI.toString();

                // Do not resolve external entities while parsing the definition file
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setExpandEntityReferences(false);

                Document doc = factory.newDocumentBuilder().parse(nameListXml);

                // The Castor mapping tells the unmarshaller which classes the XML elements become.
                Mapping mapping = SerialiseContextCastorMapping.getMapping();

                Unmarshaller unmarshaller = new Unmarshaller();
                unmarshaller.setMapping(mapping);

                SerialiseContext context = (SerialiseContext) unmarshaller.unmarshal(doc);

                // The cast needs the returned list to be an ArrayList; any other List type throws
                // ClassCastException, which is caught below and leaves dnlList unchanged.
                dnlList = (ArrayList<DatabaseNamedList>) context.getDatabaseNamedLists();
                log.debug("Loaded Database Named List::" + context.getDatabaseNamedLists());
                log.debug("Done read db lists, count = " + dnlList.size());
            }

        } catch (Exception e) {
            // Every failure is logged and swallowed, so callers never see an exception and dnlList
            // stays as it was.
            log.error("Problem while loading the database named list:: " + e, e);

        }
    }


    @Override
    public List listByDomain(final String domain) {
        // Each call builds four new objects, whose names match the three-argument load; for
        // example "EMDT Users" maps back to an EMDTUserList there.
        if (SYSTEM_DOMAIN.equals(domain)) {
            List<NamedList> list = new ArrayList<NamedList>(10);

            // An example of hard coded subclass
            UserList ul = new UserList(SYSTEM_DOMAIN, "All users");
            list.add(ul);

            // An example of hard coded subclass
            EMDTUserList emdtul = new EMDTUserList(SYSTEM_DOMAIN, "EMDT Users");
            list.add(emdtul);

            // An example of hard coded subclass
            ADUserList aul = new ADUserList(SYSTEM_DOMAIN, "AD Users");
            list.add(aul);

            MeetingNamedList ml = new MeetingNamedList(SYSTEM_DOMAIN, "meetings");
            list.add(ml);

            return list;

        } else if (DATABASE_DOMAIN.equals(domain)) {

            // Returns the dnlList instance itself rather than a copy, so a caller that changes it
            // changes this DAO's state.
            return dnlList;

        }

        // Any domain other than the two reserved ones, including null, is answered by the stored
        // lists.
        return super.listByDomain(domain);
    }

    @Override
    public NamedList load(final String domain, final String name) {

        log.debug("========== Doing the load(" + domain + ", " + name + ")");


        // Null arguments return null here and never reach the superclass.
        if ((domain == null) || (name == null)) {
            return null;
        }

        if (SYSTEM_DOMAIN.equals(domain)) {

            // This overload knows "users" itself; any other SYSTEM name, such as "All users" or
            // "meetings", is resolved by the three-argument overload.
            if ("users".equals(name)) {
                return new UserList(SYSTEM_DOMAIN, "users");
            }

            return load(domain, name, null);

        } else if (DATABASE_DOMAIN.equals(domain)) {

            log.debug("========== Doing the load() for list name " + name);

            // Linear search by name; the first definition whose name matches is loaded by passing
            // it to its own load method.
            for (DatabaseNamedList d : dnlList) {

                if (d.getName().equals(name)) {
                    log.debug("Found the list");
                    return d.load(d);
                }

            }
            log.warn("Didn't find the list");
            // An unknown DATABASE name returns null, not an empty list object.
            return null;

        }

        return super.load(domain, name);
    }


    @Override
    public NamedList load(final String domain, final String name, final String filterCode) {

        log.debug("========== Doing the load(" + domain + ", " + name + ")");


        if ((domain == null) || (name == null)) {
            return null;
        }

        // For SYSTEM, names that match none of the four below fall through to the plain NamedList
        // returned at the end of the method.
        if (SYSTEM_DOMAIN.equals(domain)) {

            if ("All users".equals(name)) {
                return new UserList(SYSTEM_DOMAIN, "All users");
            }

            if ("EMDT Users".equals(name)) {
                return new EMDTUserList(SYSTEM_DOMAIN, "EMDT Users");
            }

            if ("AD Users".equals(name)) {
                return new ADUserList("SYSTEM", "AD Users");
            }

            if ("meetings".equals(name)) {
                return new MeetingNamedList("SYSTEM", "meetings");
            }

        } else if (DATABASE_DOMAIN.equals(domain)) {

            log.debug("========== Doing the load() for list name " + name);

            for (DatabaseNamedList d : dnlList) {

                if (d.getName().equals(name)) {
                    log.debug("Found the list");
                    // Only DATABASE lists receive filterCode; the SYSTEM lists above are built
                    // without it.
                    return d.load(d, filterCode);
                }

            }
            log.warn("Didn't find the list");
            return null;

        } else {

            // Other domains use the two-argument superclass load, so filterCode is not passed on.
            return super.load(domain, name);
        }

        // Reached only for a SYSTEM name that matched none of the cases above.
        return new NamedList(domain, name);
    }


    @Override
    public List<NamedList> list() {
        // The list returned by the superclass is appended to in place, so it must be mutable. For
        // example, 5 stored lists plus 4 SYSTEM lists plus 2 DATABASE definitions return 11
        // entries.
        List<NamedList> list = super.list();

        // Add the system ones
        list.addAll(listByDomain(SYSTEM_DOMAIN));
        list.addAll(listByDomain(DATABASE_DOMAIN));

        return list;
    }

    // The rows of a DATABASE list are read and keyed over JDBC by HibernateDatabaseNamedListDAO.
    @Override
    public DatabaseNamedList load(DatabaseNamedList dnl, String name, String srchValue, String columnName,
            String keyFieldName, DBListForm dbListForm) throws Exception {
        return new HibernateDatabaseNamedListDAO().load(dnl, name, srchValue, columnName, keyFieldName, dbListForm);
    }

    @Override
    public String generateUpdatePrimaryKeyQuery(DatabaseNamedList dbNamedList, Map<String, String> columnValues,
            int primaryKeyValue) {
        return new HibernateDatabaseNamedListDAO().generateUpdatePrimaryKeyQuery(dbNamedList, columnValues, primaryKeyValue);
    }
}
