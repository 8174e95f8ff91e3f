/*
 * Switches the session's current care spell to the one named by the carespellId parameter, then
 * redirects to the patient view. The id is looked up only among the current patient's own care
 * spells, so an id that belongs to none of them leaves the selection unchanged. A successful
 * change is written to the audit log, while reselecting the current care spell does nothing.
 */
package com.ralvovio.emdt.spring.controllers;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.webapp.auditor.Auditor;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Iterator;

import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Sets the Carespell for which the user wishes to work.
 */
@Controller
public class SelectCarespell {

    
    @RequestMapping(value={"/emdt/selectCarespell.form"},method={RequestMethod.GET})
	protected String formBackingObject(final ModelMap modelMap,HttpServletRequest request ) throws Exception {
		if(!((com.ralvovio.webapp.WebApp)request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_ADMIN", "ROLE_EMDT", "ROLE_MANAGEMENT", "ROLE_NMDT_COORD")){
			throw new org.springframework.security.access.AccessDeniedException("Privilege violation: user does not have appropriate roles.");
		}

        // A missing or non-numeric carespellId throws NumberFormatException out of the handler.
        Integer carespellId = Integer.valueOf(request.getParameter("carespellId"));

        EMDTApplication emdt = (EMDTApplication)request.getSession().getAttribute("emdt");

        // Null when no care spell is selected yet, so any requested id then counts as a change.
        Integer oldCarespellId = emdt.getCurrentCareSpell() != null ? emdt.getCurrentCareSpell().getId() : null;
        if (!carespellId.equals(oldCarespellId)) {
            // A patient must be selected in the session whenever the id differs, since its care
            // spells are read here.
            Iterator iterator = emdt.getPatient().getCareSpells().iterator();
            while (iterator.hasNext()) {
                CareSpell cs = (CareSpell)iterator.next();
                if (carespellId.equals(cs.getId())) {
                    emdt.setCurrentCareSpell(cs);
                    String careSpellAction="Change Patient CareSpell";
                    String careSpellMsg="CareSpell change: "+ cs.getPrimarySite()+",Patient DetailsName:  "+ emdt.getPatient().getFullName()+",Hospital Number: "+ emdt.getPatient().getNhsNumber();
                    Auditor.logAuditRecords(emdt.getCurrentUser().getId(), emdt.getPatient().getId(), careSpellAction, careSpellMsg, "EMDT",null);
            		break;
                }
            }
        }
        return("redirect:/emdt/viewPatient.form");
        
    }
    
}
