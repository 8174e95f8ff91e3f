/*
 * Session attribute keys under which the weekly and monthly chart maps are stored.
 */
package com.ralvovio.webapp.jfreechart.action;

/**
 * This class is contain all the Common Constants.
 * 
 */
public class JFreeConstant 
{
	public static final String CHART_MAP = "chartMap";
	public static final String CHART_MAP_MONTHLY = "chartMapMonthly";
}
