/*
 * Runs AccessLog.removeStaleItems each time the timer fires, once a minute as scheduled by
 * AccessLog.accessItem.
 */
package com.ralvovio.emdt;

import java.util.TimerTask;

/**
 *	TimerTask to remove stale locks to avoid the logs table growing indefinitely
 *
 */
public class AccessLogTimerTask extends TimerTask {
	
	@Override
	public void run() {
		AccessLog.removeStaleItems();
	}

}
