/*
 * Filters a named list of site pairs down to the sites where the session's patient has no care
 * spell whose primary site equals the pair's first value. If there is no patient, the original
 * list is returned unchanged.
 */
package com.ralvovio.emdt;

import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.NamedList;
import com.ralvovio.entities.Pair;
import com.ralvovio.util.NamedListFilter;

import jakarta.servlet.http.HttpServletRequest;

/**
 *	Removes the sites the current patient already has a carespell for
 *
 */
public class CarespellNamedListFilter implements NamedListFilter {

	@Override
	public NamedList filter(HttpServletRequest request, NamedList nl) {

		// Builds a new list with the same domain and name, so the input list is not modified.
		NamedList newList = new NamedList(nl.getDomain(), nl.getName());
		
		// The patient comes from the EMDTApplication stored in the session under "emdt".
		EMDTApplication emdt = (EMDTApplication)request.getSession().getAttribute("emdt");
		if(emdt.getPatient() == null) {
			return nl;
		}

		for(Pair p : nl.getPairs()) {
			
			boolean hasCs = false;
			
			for(CareSpell cs : emdt.getPatient().getCareSpells()) {
				if(cs != null && cs.getPrimarySite() != null && cs.getPrimarySite().equals(p.getFirst())) {
					hasCs = true;
					break;
				}
			}
			
			if(!hasCs) {
				newList.getPairs().add(p);
			}
		}
		
		return newList;
	}

}
