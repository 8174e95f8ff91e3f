/*
 * Runs a saved query builder report on a background thread so the HTTP request returns at once,
 * then lets the client poll for the outcome and download the rows as CSV. The start endpoint
 * checks the role, parses the query id, loads the query definition and checks its patient filter.
 * It then starts a thread that stores the result model under "qbResult" plus the id and a status
 * under "qbResultStatus" plus the id in the session. The polling endpoint reads that status, and
 * the download endpoint streams the stored model as CSV and then clears both attributes, so the
 * calls must come in the order start, poll until completed, download.
 */
package com.ralvovio.webservices.jsonws.server;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.QueryBuilderService;
import com.ralvovio.emdt.spring.controllers.QueryBuilderReportRunner;
import com.ralvovio.emdt.spring.views.CSVView;
import com.ralvovio.entities.QueryBuilder;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Controller which runs query builder reports on a background thread,
 * reports their status and serves the finished result as CSV.
 */
@Controller
@SuppressWarnings("unchecked")
public class AsynchronousQueryBuilderReportRunner {

    /* Logger object */
    private static final Logger log = LoggerFactory.getLogger(AsynchronousQueryBuilderReportRunner.class);
    /**
     * Request parameter name read by all three endpoints to find the query id; being protected, a
     * subclass can replace it.
     */
    protected String queryIdRequestParam = "queryId";

    /**
     * Loads query definitions and runs them, both here and from the background thread through
     * execute.
     */
    @Autowired
    private QueryBuilderService queryBuilderService;

	/** Starts the requested query in a background thread; the result is stored in the session. */
    @RequestMapping(value = "/emdt/runAsynchronousQBQuery.form", method = RequestMethod.GET,
            produces = "application/json")
    protected @ResponseBody
    Map<String, String> jsonObject(
            HttpServletRequest request,
            HttpServletResponse response,
            ModelMap model,
            HttpSession session) {

	// JSON body returned to the caller, holding either a "status" or an "errorMsg" entry.
	Map<String, String> modelMap = new HashMap<String, String>();
	WebApp webapp = (WebApp) session.getAttribute("webapp");

	// The role check comes before any parsing, so a caller without the role gets an exception
	// rather than a JSON error.
	if (!webapp.isAnyRoleGranted("ROLE_EMDT")) {
		throw new AccessDeniedException("Privilege violation: user does not have appropriate role");
	}
        Integer queryId = null;
        if (log.isDebugEnabled()) log.debug("Getting query id from request param user key " + queryIdRequestParam);
        try {
            // Integer.parseInt throws NumberFormatException for a missing or non-numeric value, so
            // such a request returns only errorMsg and starts no thread.
            queryId = Integer.parseInt(
                    request.getParameter(queryIdRequestParam));
        } catch (NumberFormatException e) {
            log.error("Unable to parse '" + request.getParameter(queryIdRequestParam) + "' into integer", e);
            modelMap.put("errorMsg", "Unable to parse '" + request.getParameter(queryIdRequestParam) + "' into integer " );
            return modelMap;
        }

        EMDTApplication emdt = (EMDTApplication) session.getAttribute("emdt");

        final FormDomain formDomain = emdt.getFormDomain();

          try {
	               /* Get patient */
       		 final Integer curr_patientid = (emdt.getPatient() != null) ? emdt.getPatient().getId().intValue() : 0;

            final QueryBuilder qb = queryBuilderService.getQueryBuilderById(queryId);
            
            String patientFilter = qb.getPatients_Filter();
            /* Check for patient */
            if (patientFilter.equalsIgnoreCase("current") && curr_patientid == 0) {
                modelMap.put("errorMsg", "Please note: this query requires a current patient but none has been selected.<br/>Either select a patient or modify the query definition.");
                return modelMap;
            }
            QueryBuilderReportRunner.setFieldInputTypes(formDomain, qb);
            log.info("patientFilter is -------- : " + patientFilter);    
                // The thread is named after the query, for example "QB_42"; the variables it uses
                // are final or effectively final because the anonymous class captures them.
                Thread t1 = new Thread("QB_" + qb.getId()) {
                    @Override
                    public void run() {
                        try {
	                       	/* Get results */
                            log.info("Start QB.execute for " + qb.getDescription());
                            Object [] results = execute(formDomain, qb, emdt.getCurrentUser(), curr_patientid);
                            log.info("Finished QB.execute for " + qb.getDescription());
                            // The keys results, queryName and filename are put into this request's
                            // ModelMap, which formBackingObject later reads back from the session
                            // and hands to CSVView.downloadCSV.
                            model.put("results", results);
                            model.put("queryName", qb.getDescription());
                            model.put("filename", qb.getDescription() + ".csv");

                            // The result is stored before the status is set to completed, so a
                            // poll that sees "completed" always finds the result.
                            session.setAttribute("qbResult" + qb.getId(), model);
                            session.setAttribute("qbResultStatus" + qb.getId(), "completed");
                        }
                        catch (Exception e) {
                            log.warn("Exception occurred while running query builder result", e);
                            // On failure no result attribute is set; only the failed status is
                            // left for jsonObject1 to report.
                            session.setAttribute("qbResultStatus" + qb.getId(), "failed");
                        }
                    }
                };
                t1.start();
                // Returned while the thread is still running; the client has to poll
                // checkQBQueryResult for the outcome.
                modelMap.put("status", "in progress");
        } catch (Exception e) {
            // Errors raised before the thread starts, such as from the query lookup, are returned
            // as errorMsg.
            log.error(e.getMessage(), e);
            modelMap.put("errorMsg", e.getMessage());
        }

        return modelMap;
    }
    
    @RequestMapping(value = "/emdt/checkQBQueryResult.form", method = RequestMethod.GET,
            produces = "application/json")
	public @ResponseBody Map<String, String> jsonObject1(
            HttpServletRequest request,
            HttpServletResponse response,
            ModelMap model,
            HttpSession session) {

	Map<String, String> modelMap = new HashMap<String, String>();
        Integer queryId = null;
        if (log.isDebugEnabled()) log.debug("Getting query id from request param user key " + queryIdRequestParam);
        try {
            queryId = Integer.parseInt(
                    request.getParameter(queryIdRequestParam));
        } catch (NumberFormatException e) {
            log.error("Unable to parse '" + request.getParameter(queryIdRequestParam) + "' into integer", e);
            modelMap.put("errorMsg", "Unable to parse '" + request.getParameter(queryIdRequestParam) + "' into integer " );
            return modelMap;
        }
        // A status that is absent, because the query was never started or its result was already
        // downloaded, falls through to "in progress" as well.
        if ((session.getAttribute("qbResultStatus" + queryId) != null) && ((String)session.getAttribute("qbResultStatus" + queryId)).equals("completed")) {
    			modelMap.put("status", "completed");
        } else if ("failed".equals(session.getAttribute("qbResultStatus" + queryId))) {
    			// The failed status is not removed here, so later polls for the same id keep
    			// getting this error.
    			modelMap.put("errorMsg", "The query could not be completed.");
        } else {
    			modelMap.put("status", "in progress");
        }
            
		return modelMap;
    }

	@RequestMapping(value = "/emdt/downloadCSVView.form", method = RequestMethod.GET)
	public void formBackingObject(
			final ModelMap modelMap,
            HttpServletRequest request,
            HttpServletResponse response,
            HttpSession session) throws Exception {
        // A parse failure is only logged and queryId stays null, so the key ends in "null", which
        // the start endpoint never sets, and no CSV is written.
        Integer queryId = null;
        if (log.isDebugEnabled()) log.debug("Getting query id from request param user key " + queryIdRequestParam);
        try {
            queryId = Integer.valueOf(
                    request.getParameter(queryIdRequestParam));
        } catch (NumberFormatException e) {
            log.error("Unable to parse '" + request.getParameter(queryIdRequestParam) + "' into integer", e);
        }
        // A CSV is written only for a completed status; in every other case the response is left
        // empty.
        if ((session.getAttribute("qbResultStatus" + queryId) != null) && session.getAttribute("qbResultStatus" + queryId).equals("completed")) {
        	try {
            	ModelMap model = (ModelMap)session.getAttribute("qbResult" + queryId);
            	CSVView.downloadCSV(model, response);
            	// Both attributes are removed only after the write succeeds, so each run can be
            	// downloaded once and a second request writes nothing.
            	session.removeAttribute("qbResult" + queryId);
            	session.removeAttribute("qbResultStatus" + queryId);
        	} catch (Exception e) {
        		log.error("Unable to write CSV result for query " + queryId, e);
        		// Rethrown after logging; the removals above are skipped, so the result stays in
        		// the session.
        		throw e;
        	}
        }
    }

	/**
	 * Runs on the background thread and passes the current user's hospital id and the fixed mode
	 * "report" to runQuery.
	 */
	private Object[] execute(FormDomain formDomain, QueryBuilder qb, User currentuser, Integer curr_patientid) {
    		QueryBuilderReportRunner.setFieldInputTypes(formDomain, qb);
    		String report = "report";
    		Object[] results = queryBuilderService.runQuery(qb, formDomain, curr_patientid, currentuser.getHospital().getId(), report);
    		log.debug("Number of results: " + results.length);
    		return results;
    	}
}
