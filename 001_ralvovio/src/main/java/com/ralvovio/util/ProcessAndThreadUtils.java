/*
 * Finds running threads of this JVM by name, so a screen can tell whether a named background job
 * (for example the reporting export thread) it started earlier is still at work.
 */
package com.ralvovio.util;

public class ProcessAndThreadUtils {

	private ProcessAndThreadUtils() {

	}

	/**
	 * Returns a live thread with exactly this name, or null when there is none. If several share
	 * the name, any one of them is returned.
	 */
	public static Thread getThread(String name) {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals(name) && thread.isAlive()) {
				return thread;
			}
		}
		return null;
	}
}
