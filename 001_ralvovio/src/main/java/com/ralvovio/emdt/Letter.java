/*
 * One letter template: its display name (the JSP file name without extension) and the URL of the
 * JSP that renders it.
 */
package com.ralvovio.emdt;

public class Letter {

	private String name;

	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
