/*
 * Runs a saved query-builder query for the signed-in EMDT user and shows the rows as an HTML view
 * or streams them as a CSV download. The GET handler reads the query id from the request and takes
 * the form domain, current patient and user's hospital from the application object held in the
 * session. It adjusts the query's field matches through setFieldInputTypes and then passes
 * everything to the query service. setFieldInputTypes runs before runQuery so that the matches
 * already carry the form's types when they reach the service.
 */
package com.ralvovio.emdt.spring.controllers;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.QueryBuilderService;
import com.ralvovio.entities.QueryBuilder;
import com.ralvovio.entities.QueryFieldMatch;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.autoforms.FormField;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class QueryBuilderReportRunner {
    private static final Logger log = LoggerFactory.getLogger(QueryBuilderReportRunner.class);
	/**
	 * Name of the request parameter holding the numeric query id; a missing or non-numeric value
	 * ends in the NumberFormatException branch and the queries page.
	 */
	protected String queryIdRequestParam = "queryId";
	
	@Autowired
	private QueryBuilderService queryBuilderService;
	
	protected String htmlView = "/emdt/runQueryHtmlView";
	/**
	 * Returned only when the query id cannot be parsed; other failures lead to the "error" or
	 * "../exception" views instead.
	 */
	protected String error = "/emdt/queries";

	@RequestMapping(value = {"/emdt/runQBQuery.form"}, method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap,HttpServletRequest request,  HttpServletResponse response) throws Exception{
		// The session must hold the webapp object; only users granted ROLE_EMDT get past this
		// check.
		if(!((com.ralvovio.webapp.WebApp)request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_EMDT")){
			throw new org.springframework.security.access.AccessDeniedException("Privilege violation: user does not have appropriate role");
		}
	    try{
	        if(log.isDebugEnabled()){
				log.debug("Getting query id from request param user key "+this.queryIdRequestParam);
			}
			HttpSession session = request.getSession();
			// Integer.valueOf throws NumberFormatException for both a null and a non-numeric
			// parameter, so a missing queryId also lands in the outer catch.
			Integer queryId = Integer.valueOf(request.getParameter(queryIdRequestParam));
			EMDTApplication emdt = (EMDTApplication)session.getAttribute("emdt");
			FormDomain formDomain = emdt.getFormDomain();
            Integer curr_patientid;
            Integer curr_userHospitalId;
            try{
                // With no patient selected, the id 0 is passed to the query; the "current"
                // patient-filter check below also treats 0 as having no patient.
                if(emdt.getPatient()==null){
                    curr_patientid = 0;
                } else{
                    curr_patientid = emdt.getPatient().getId();
                }
                // A user without a hospital makes this throw NullPointerException, which the outer
                // catch turns into the plain "error" view; NPEs raised later inside the inner try
                // go to the exception view instead.
                curr_userHospitalId = emdt.getCurrentUser().getHospital().getId();
                try{
                    QueryBuilder qb = queryBuilderService.getQueryBuilderById(queryId);
                    setFieldInputTypes(formDomain,qb);
                    String report = "report";
					String patientFilter = qb.getPatients_Filter();
                    log.info("patientFilter is -------- : "+patientFilter);
                    Object[] results = queryBuilderService.runQuery(qb, formDomain, curr_patientid,curr_userHospitalId,report);
                    log.debug("Number of results: "+results.length);
                    String viewName = this.htmlView;
                    modelMap.put("queryName", qb.getDescription());
					// The query has already run at this point; for a "current" filter with no
					// selected patient the view gets an error flag and the query name but no
					// results. A null filter throws here and is reported through the exception
					// view.
					if(patientFilter.equalsIgnoreCase("current")) {
						if(curr_patientid==0) {
							modelMap.put("error", "error");
							return viewName;
						}
					}
                    modelMap.put("results",results);
                    // view=csv writes the rows straight to the response, so null is returned to
                    // tell Spring there is no view to render.
                    if("csv".equals(request.getParameter("view"))){
						modelMap.put("filename", qb.getDescription()+".csv");
						com.ralvovio.emdt.spring.views.CSVView.downloadCSV(modelMap,response);
						return null;
					} 
                    return viewName;
                } catch(Exception e) {
                    log.error(e.getMessage(),e);
                    modelMap.put("exception",e);
                    return "../exception";
                }
            } catch(NullPointerException e) {
                log.error("NPE: "+e);
                return "error";
            }
	    } catch(NumberFormatException e){
	       log.error("Unable to parse '"+request.getParameter(queryIdRequestParam)+"' into integer",e);
	       return error;
	   }

	}

    /**
     * Walks the form tree from group to definition, page, section and field for each form-based
     * match. Where the named field has the FILE input type, it copies that field's input and field
     * types onto the match. Matches that are not form based, or whose parent name equals no
     * definition path, are left as they are. Every child of a section is cast to FormField, so
     * sections are expected to hold only fields.
     */
    public static void setFieldInputTypes(FormDomain formDomain,QueryBuilder qb){
        boolean flag = false;
        List<QueryFieldMatch> listQfm = qb.getMatches();
        for (QueryFieldMatch qfm : listQfm){
            // Reset for each match so that a hit for one match does not stop the search for the
            // next.
            flag = false;
            if (qfm.isForm()){
            	String qfmFormName = qfm.getFieldParentName();
            	log.debug("qfmFormName is  : "+qfmFormName);
                for (AFObject formGroup : formDomain.getChildren()){
                    for (AFObject formDef : formGroup.getChildren()){
                    	String formName = formDef.getPath().toString();
                        // Definitions are matched by the string form of their path against the
                        // match's parent name.
                        if(qfmFormName.equals(formName)){
                            flag = true;
                            for (AFObject formPage : formDef.getChildren()){
                                for (AFObject formSection : formPage.getChildren()){
                                    for (AFObject formFieldObject : formSection.getChildren()){
                                        FormField formField = (FormField)formFieldObject;
                                            if (formField.getName().equals(qfm.getFieldName())  ){
                                                log.debug("Type saved is : "+formField.getInputType());
                                                // Only FILE fields are copied; fields of other types
                                                // keep whatever types the match already holds.
                                                if (FormField.FILE == formField.getInputType().intValue()){
                                                    qfm.setInputType(formField.getInputType());
                                                    qfm.setFieldType(formField.getFieldType());
                                                }
                                        }
                                    }
                                }
                            }
                            // Once the matching definition has been searched, stop scanning this
                            // group; the flag check further out then stops the scan of the
                            // remaining groups.
                            break;
                        }
                        if (flag){
                            break;
                        }
                    }
                    if (flag){
                        break;
                    }
                }
            }
        }
    }
}
