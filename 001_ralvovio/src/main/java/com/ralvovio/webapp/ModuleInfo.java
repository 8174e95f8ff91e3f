/*
 * Description of one webapp module as declared by a module-info element of modules.xml: its name
 * (the session attribute the module is stored under and the base name of its .properties file),
 * the implementing class, the main page and optional summary tile, the roles it is meant for, and
 * the icon, label, style sheet, script and key the pages use to present it.
 */
package com.ralvovio.webapp;

import java.io.Serializable;

public class ModuleInfo implements Serializable {

	private static final long serialVersionUID = -6260478014823154405L;

	private String name;
	private String implementation;
	private String mainPage;
	private String summaryTile;
	private String roles;
	private String icon;
	private String label;
	private String styleSheet;
	private String javaScript;
	private String key;

	public ModuleInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** Fully qualified name of the class implementing the module. */
	public String getImplementation() {
		return implementation;
	}

	public void setImplementation(String implementation) {
		this.implementation = implementation;
	}

	public String getMainPage() {
		return mainPage;
	}

	public void setMainPage(String mainPage) {
		this.mainPage = mainPage;
	}

	public String getSummaryTile() {
		return summaryTile;
	}

	public void setSummaryTile(String summaryTile) {
		this.summaryTile = summaryTile;
	}

	/** Comma separated role values, for example "ROLE_EMDT,ROLE_ADMIN". */
	public String getRoles() {
		return roles;
	}

	public void setRoles(String roles) {
		this.roles = roles;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getStyleSheet() {
		return styleSheet;
	}

	public void setStyleSheet(String styleSheet) {
		this.styleSheet = styleSheet;
	}

	public String getJavaScript() {
		return javaScript;
	}

	public void setJavaScript(String javaScript) {
		this.javaScript = javaScript;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
