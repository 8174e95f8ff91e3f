/*
 * Exports the selected query definitions as a downloadable XML file. After the ROLE_EMDT check,
 * each id in "selected" is loaded, and its grouping-code map is flattened into a string. The
 * record and the objects it refers to are detached from the Hibernate session, and the record is
 * collected in a SerialiseContext. That context goes into the model with a file name and is
 * rendered through SerialiseContextXSLTView. The handler returns null because the view writes the
 * response itself.
 */
package com.ralvovio.emdt.spring.querybuilder;

import com.ralvovio.emdt.services.QueryBuilderService;
import com.ralvovio.entities.QueryBuilder;
import com.ralvovio.util.ArrayUtils;
import com.ralvovio.webapp.HibernateSession;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.admin.spring.SerialiseContextXSLTView;
import com.ralvovio.webapp.serialisation.SerialiseContext;
import com.google.common.base.Joiner;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class ExportQueriesController {

	@Autowired
	private QueryBuilderService queryBuilderService;
	
	private static final Logger log = LoggerFactory.getLogger(ExportQueriesController.class);
	
	@RequestMapping(value = "/emdt/exportQueries.form", method = { RequestMethod.GET, RequestMethod.POST })
	protected String formBackingObject(final ModelMap modelMap,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		//Export is allowed for all users with access to this feature. 
		if (!((WebApp)request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_EMDT")) {
			throw new AccessDeniedException("Privilege violation");
		}
		
		Integer[] selected = ArrayUtils.toInteger(request.getParameterValues("selected"));
		SerialiseContext ctx = new SerialiseContext();
		
		// The records are exported in the order their ids appear in the request.
		for (Integer i : selected) {
			QueryBuilder qb = queryBuilderService.getQueryBuilderById(i);
			// Flattens the map into one string, for example {formA=field1, formB=field2} becomes
			// "formA=field1,formB=field2", with entries in the map's iteration order.
			qb.setGroupingCodesString(Joiner.on(",").withKeyValueSeparator("=").join(qb.getGroupingCodes()));
			// The record is detached only after the grouping string is set, so that change is not
			// flushed back to the database by the session.
			HibernateSession.evict(qb);
			HibernateSession.evict(qb.getOwner());
			HibernateSession.evict(qb.getMatches());
			// Each grouping-code value is evicted one by one, in addition to the owner and the
			// matches.
			for (String gc : qb.getGroupingCodes().values()) {
				HibernateSession.evict(gc);
			}
			
			if (log.isDebugEnabled()) {
				log.debug("Exporting QueryBuilder record id:" + i + " Description: " + qb.getDescription());
			}
			
			ctx.getQueryBuilders().add(qb);
		}
		
		modelMap.put("data", ctx);
		// The download is always named query-definitions.xml, however many queries are in it.
		modelMap.put("filename", "query-definitions.xml");
		SerialiseContextXSLTView.createXsltSource(modelMap, response);
		
		return null;
		
	}

}
