/*
 * Holds the Tiles set-up that SpringConfig declares: the definition files and whether they are
 * checked for changes. Spring 7 no longer ships Tiles support, so this bean only records the
 * settings; no Tiles view resolver is registered and views resolve through the JSP view resolver.
 */
package com.ralvovio.webapp.tiles;

public class TilesConfigurer {

	private String[] definitions = new String[0];

	private boolean checkRefresh;

	/** Locations of the Tiles definition files, e.g. /WEB-INF/spring/tiles-defs.xml. */
	public String[] getDefinitions() {
		return definitions;
	}

	public void setDefinitions(String[] definitions) {
		this.definitions = definitions;
	}

	public boolean isCheckRefresh() {
		return checkRefresh;
	}

	public void setCheckRefresh(boolean checkRefresh) {
		this.checkRefresh = checkRefresh;
	}
}
