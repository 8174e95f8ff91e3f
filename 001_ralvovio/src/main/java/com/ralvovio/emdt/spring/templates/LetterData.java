package com.ralvovio.emdt.spring.templates;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.QueryBuilderService;
import com.ralvovio.entities.QueryAssociation;
import com.ralvovio.entities.QueryBuilder;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.JPAUtil;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.Query;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.hibernate.HibernateException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.web.HttpSessionRequiredException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * This class is responsible for storing the values of queries&templates and
 * generate the page for displaying the list of(templates&query) values stored.
 * Selected template-query associations can also be deleted from the database.
 */
@SessionAttributes("templateQueryList")
@Controller
public class LetterData {
    //~ Instance fields ........................................................

    /**
     * log instance used for logging to trace the function 
     * and to log exception alerts and various kinds of debug/ error messages
     */
    private static final Logger log = LoggerFactory.getLogger(LetterData.class);

    @Autowired
    private QueryBuilderService queryBuilderService;

    /**
     * This method is reading queries from the database
     * @return
     */

    //~ Methods ................................................................

    public ArrayList getQueries() {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();

        ArrayList results;
        try {
            tx.begin();
            Query query = entityManager.createQuery("from QueryBuilder as querybuilder");
            results = (ArrayList) query.getResultList();
            tx.commit();

        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        } finally {
            entityManager.clear();
        }
        return results;
    }

    /**
     * this method is reading templates from the directory
     * @param DIR_URL
     * @return Templates(String)[].
     */
    public String[] getTemplates(String DIR_URL) {
        String[] template = null;

        File dir = new File(DIR_URL);
        if (dir.list() != null) {
            template = new String[dir.list().length];
            template = dir.list();
        }
        return template;
    }
    
    /**
     * To get Template-Query association details from the database
     * @return templateQuery Details
     */
    public ArrayList<QueryAssociation> getTemplateQuery() {
        ArrayList<QueryAssociation> results = new ArrayList<QueryAssociation>();
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        try {
            tx.begin();
            Query query = entityManager.createQuery("from QueryAssociation as queryAssociation");
            results = (ArrayList) query.getResultList();
            tx.commit();
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            log.error(e.getMessage(),e);
            throw e;
        } finally {
            entityManager.clear();
        }
        return results;

    }

    /**
     * To get Record (Template-Query association) Id from the database based on template name
     *
     * @param tName 
     *          String
     * @return the record number, or 0 if none exists
     */
    public Integer getRecordId(String tName) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();

        ArrayList<java.lang.Integer> recordId;
        try {
            tx.begin();
            Query query = entityManager.createQuery("Select queryassociation.recordNum from QueryAssociation queryassociation where queryassociation.template_name=:templateName");
            query.setParameter("templateName", tName);
            recordId = (ArrayList) query.getResultList();
            tx.commit();
            if (recordId.size() == 0) {
                return 0;
            }
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            log.error(e.getMessage(), e);
            throw e;
        } finally {
        	entityManager.clear();
        }
        return recordId.get(0);
    }

    /**
     * Persists the bean to the database
     * @param qa
     *      QueryAssociation
     */
    public void save(QueryAssociation qa) {

        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        try {
            tx.begin();
            entityManager.persist(qa);
            tx.commit();
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            log.error(e.getMessage(), e);
            throw e;
        } finally {
            entityManager.clear();
        }
    }

    /**
     * Merges the bean into the database
     * @param qa
     */
    public void update(QueryAssociation qa) {

        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        try {
            tx.begin();
            entityManager.merge(qa);
            tx.commit();
        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            log.error(e.getMessage(), e);
            throw e;
        } finally {
            entityManager.clear();
        }
    }

    /**
     * To Delete Template-Query association details from the database
     * @param tName
     *          String
     */
    public void getDeleteTemplateQuery(String tName) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();

        try {
            tx.begin();
            Query idQuery = entityManager.createQuery("Select qa.recordNum from QueryAssociation qa where qa.template_name=:tName");
            idQuery.setParameter("tName", tName);
            log.debug(idQuery.toString());
            List idList = idQuery.getResultList();
            if (idList.isEmpty()) {
                tx.commit();
                return;
            }
            int id = (Integer) idList.get(0);
            QueryAssociation qa = entityManager.find(QueryAssociation.class, id);
            entityManager.remove(entityManager.contains(qa) ? qa : entityManager.merge(qa));
            tx.commit();

        } catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            log.error(e.getMessage(), e);
            throw e;
        } finally {
        	entityManager.clear();
        }
    }

    /**
     * This Method will Handles HTTP Session Required exceptions that occur
     * in controllers that do not declared specific handling for such exceptions.
     * This function will redirect to the same page with a fresh form object.
     */
    @ExceptionHandler(HttpSessionRequiredException.class)
    public String handleException(HttpServletRequest request, final RedirectAttributes redirectAttributes) {
        String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
        redirectAttributes.addFlashAttribute("templateQueryList", new QueryAssociation());
        return "redirect:" + redirectUrl;
    }

    /**
     * Sets form backing object (Which holds data entered by the user)
     * on form post or first page load.  Object returned here is available on
     * the Session via Spring at a later time if accessed by formBackingObject(..)
     * via @ModelAttribute
     * Object returned here is available on the Session via Spring at a later
     * time if accessed by formBackingObject(..) via @ModelAttribute
     * As a larger general rule, the following pattern is recommended:
     * <p/>
     * 1) Object returned here is limited to options, referential, hardcoded values (such as dropdowns)
     * 2) Final, constructed form objects are built up by formBackingObject(..), onSubmit(..), etc
     *
     * @return QueryAssociation
     */
    @ModelAttribute("templateQueryList")
    public QueryAssociation setupForm() {
        return new QueryAssociation();
    }

    /**
     * This method is called, every time when 'letter created' domain is accessed,
     * it populate the details to display all the values stored in the directory 
     * and queries list already stored in the database.As part of this method, we 
     * use a HashMap(queryAssociationMap) which is used for populating a drop down list in jsp.
     * These values are used to display all the appropriate list in the page and other details.
     *
     * @param modelMap
     * @param request
     *          HttpServletRequest
     * @param tlist
     * @return String
     * @throws Exception
     */
    @RequestMapping(value = "/emdt/createAssociation.form", method = RequestMethod.GET)
    protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request,
            @ModelAttribute("templateQueryList") QueryAssociation tlist) throws Exception {
        String view = null;
        if (!tlist.isPrgRedirect()) {
            tlist = new QueryAssociation();
            EMDTApplication emdt = (EMDTApplication) request.getSession().getAttribute("emdt");
            ArrayList<QueryAssociation> query_Det = new ArrayList<QueryAssociation>();
            HashMap queryAssociationMap = new HashMap();
            String flag = "true";
            String patientURL = emdt.getPatientFilesUrl();
            if (patientURL == null) {
                log.error("Patient URL not found");
                throw new IllegalStateException("Patient URL not found");
            }
            if (!patientURL.endsWith(File.separator)) {
                patientURL = patientURL + File.separator;
            }
            String templatesPath = patientURL + "templates";
            log.debug("Letter templates root directory is " + templatesPath);
            File templatesRoot = new File(templatesPath);
            if (!templatesRoot.exists()) {
                log.info("Letter templates dir did not exist - now creating it");
                templatesRoot.mkdirs();
            }
            if (!templatesRoot.exists() || !templatesRoot.canRead() || !templatesRoot.isDirectory()) {
                log.error("Setup error: Unable to read from templates root directory " + templatesPath);
            }
            String[] templates = getTemplates(templatesPath);
            List<String> templatesList = new ArrayList<String>();
            if (templates != null) {
                log.debug("Templates found: " + templates.length);
                templatesList = new ArrayList<String>(Arrays.asList(templates));
            }
            List<QueryBuilder> que_Det = queryBuilderService.getQueriesList(emdt.isAccessAllPatients());
            log.debug("----Object Value of template Details----" + que_Det);
            Iterator it = templatesList.iterator();
            while (it.hasNext()) {
                queryAssociationMap.put(it.next(), que_Det);
            }

            request.setAttribute("flag", flag);
            tlist.setQueryAssociationMap(queryAssociationMap);
            query_Det = getTemplateQuery();
            tlist.setQueryAssociationList(query_Det);
            modelMap.put("templateQueryList", tlist);
            view = "/emdt/letterCreatedView";
        } // End if ()
        else {
            tlist.setPrgRedirect(false);
            view = "/emdt/letterCreatedView";
        }
        return view;
    }

    /**
     * Spring MVC post handler.  Called when form is submitted and passed to
     * Spring command object.
     *
     * @param tlist
     * @param request
     * @param response
     * @param errors
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/emdt/createAssociation.form", method = RequestMethod.POST)
    protected String onSubmit(@ModelAttribute("templateQueryList") final QueryAssociation tlist,
            HttpServletRequest request, HttpServletResponse response, BindingResult errors,
            final RedirectAttributes redirectAttributes)
            throws Exception {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        String action = tlist.getActionHint();


        /*deleting the template-query association records from DB*/
        if ("delete".equals(action)) {
            String templateName = tlist.getDeleteData();
            String[] tName = templateName.split(",");
            for (String s : tName) {
                if (StringUtils.isNotEmpty(s)) {
                    getDeleteTemplateQuery(s);
                }
            }

            response.sendRedirect("letterGenerate.form");

        } else {
            List values = new ArrayList();
            ArrayList<String> validValues = new ArrayList<String>();
            String[] test = tlist.getTemplate_name().split(",");
            values = Arrays.asList(test);
            String selectValue = "select";
            for (Object value : values) {
                if (!value.equals(selectValue)) {
                    validValues.add(value.toString());
                }
            }
            try {
                /* values come in triples: query name, query id, template name */
                for (int i = 0; i < validValues.size(); i++) {
                    QueryAssociation qa = new QueryAssociation();
                    String queryName = validValues.get(i);
                    i = i + 1;
                    int queryId = Integer.parseInt(validValues.get(i));
                    i = i + 1;
                    String templateName = validValues.get(i);
                    int recordNumber = getRecordId(templateName);
                    if (recordNumber != 0) {
                        try {
                            tx.begin();
                            qa = entityManager.find(QueryAssociation.class, recordNumber);
                            tx.commit();
                        } catch (HibernateException e) {
                            if (tx.isActive()) {
                                tx.rollback();
                            }
                            log.error("Exception occurred while delete of an integer array: ", e);
                            throw e;
                        } finally {
                            entityManager.clear();
                        }
                        qa.setQuery_name(queryName);
                        qa.setQuery_id(queryId);
                        qa.setTemplate_name(templateName);
                        qa.setCreation_date(new Date());
                        update(qa);
                    } else {
                        qa.setQuery_name(queryName);
                        qa.setQuery_id(queryId);
                        qa.setTemplate_name(templateName);
                        qa.setCreation_date(new Date());
                        save(qa);
                    }
                }
            } catch (Exception e) {
                log.error("Error while saving/Updating template-query association data: " + e, e);
                throw e;
            }

            response.sendRedirect("letterGenerate.form");
        }

        return null;

    }  // end of onSubmit(..)

    // end of class
}
