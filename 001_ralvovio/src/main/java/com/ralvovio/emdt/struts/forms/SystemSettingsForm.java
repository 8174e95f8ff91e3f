/*
 * Carries the system option ids chosen on a settings page, plus a flag for post-redirect-get
 * handling. Both are plain bean properties.
 */
package com.ralvovio.emdt.struts.forms;

public class SystemSettingsForm  {

	private static final long serialVersionUID = -1676712534984593266L;
	
	/**
	 * Null until set, because no default array is created.
	 */
	private Integer[] selectedSystemOptions;
	
	private boolean prgRedirect = false;

	public boolean isPrgRedirect() {
		return prgRedirect;
	}

	public void setPrgRedirect(boolean prgRedirect) {
		this.prgRedirect = prgRedirect;
	}

	public Integer[] getSelectedSystemOptions() {
		return selectedSystemOptions;
	}

	public void setSelectedSystemOptions(Integer[] selectedSystemOptions) {
		this.selectedSystemOptions = selectedSystemOptions;
	}
	
	
}
