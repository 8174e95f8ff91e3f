package com.ralvovio.emdt.spring.templates;

import com.ralvovio.emdt.TemplateQueryList;
import com.ralvovio.entities.QueryAssociation;
import com.ralvovio.webapp.JPAUtil;
import com.ralvovio.webapp.WebApp;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.Query;
import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;

import org.hibernate.HibernateException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class LetterGenerate {
    //~ Instance fields ........................................................

    /**
     * log instance used for logging to trace the function 
     * and to log exception alerts and various kinds of debug/ error messages
     */
    private static final Logger log = LoggerFactory.getLogger(LetterGenerate.class);

    //~ Methods ................................................................

    /**
     * To get Template-Query association details from the database
     * @return templateQuery Details
     */
    public ArrayList<QueryAssociation> getTemplateQuery() {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();

        Query query = entityManager.createQuery("from QueryAssociation as queryAssociation");
        ArrayList<QueryAssociation> results;

        try {
            tx.begin();
            results = (ArrayList) query.getResultList();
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
        return results;

    }

    /**
     * This method is called, every time when 'letter list' domain is accessed,
     * it populate the details to display all the values stored in as part of
     * template-query association.
     * 
     * @param modelMap
     * @param request with query -id
     * 
     * @return view
     * @throws Exception
     */
    @RequestMapping(value = "/emdt/letterGenerate.form", method = {RequestMethod.GET, RequestMethod.POST})
    protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request) throws Exception {
        ArrayList<QueryAssociation> que_Det = getTemplateQuery();

        /* Verify user requesting the page is permitted to access EMDT module */
        WebApp webapp = (WebApp) request.getSession().getAttribute("webapp");
        if (!webapp.isAnyRoleGranted("ROLE_EMDT")) {
            throw new AccessDeniedException("Privilege violation");
        }

        log.debug("----Object Value of template Details----" + que_Det);
        TemplateQueryList temp = new TemplateQueryList();
        temp.setQueryAssociationList(que_Det);
        modelMap.put("templateQueryList", temp);

        return "/emdt/letterGenerate";

    }

    //-----------------------------------------------------------------------
}  // end of class
