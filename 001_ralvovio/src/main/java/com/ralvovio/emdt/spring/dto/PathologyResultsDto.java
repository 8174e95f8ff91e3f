/*
 * Serializable holder that pairs a list of SpirePathology results with an array of selected string
 * values and a prgRedirect flag; it has no logic beyond plain getters and setters.
 */
package com.ralvovio.emdt.spring.dto;

import com.ralvovio.entities.feeds.SpirePathology;

import java.io.Serializable;
import java.util.List;

public class PathologyResultsDto implements Serializable{

    private static final long serialVersionUID = -6792793788018490938L;

	    private List<SpirePathology> results;
	    private String[] selected;
	    
	    /**
	     * Starts false and changes only through setPrgRedirect.
	     */
	    private boolean prgRedirect = false;
	    
		public boolean isPrgRedirect() {
			return prgRedirect;
		}

		public void setPrgRedirect(boolean prgRedirect) {
			this.prgRedirect = prgRedirect;
		}

		public List<SpirePathology> getResults() {
			return results;
		}

		public void setResults(List<SpirePathology> results) {
			this.results = results;
		}

		public String[] getSelected() {
			return selected;
		}

		public void setSelected(String[] selected) {
			this.selected = selected;
		}
	    
	                         
}
