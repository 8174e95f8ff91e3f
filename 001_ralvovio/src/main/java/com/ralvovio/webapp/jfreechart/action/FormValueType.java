package com.ralvovio.webapp.jfreechart.action;

/**
 * Form value type.
 *
 */
enum FormValueType
{
	 /**
	 * Weekly
	 */
	 WEEKLY, 
	 
	 /**
	 * Monthly
	 */
	 MONTHLY
}
