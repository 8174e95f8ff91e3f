/*
 * Keeps one ListManager per thread. getListManager creates it lazily on first use in a thread, and
 * close clears it. WebAppFilter calls close after each request it passes on, so a pooled thread
 * starts its next request with a fresh manager.
 */
package com.ralvovio.webapp;

import org.hibernate.HibernateException;

public class ListSession {

    /**
     * use a Local variable to hold an individual ListManager for each thread
     */
    private static ThreadLocal<ListManager> local = new ThreadLocal<ListManager>();


    // Disable default constructor by declaring it private.
    private ListSession() {
    }


    /**
     * returns the current thread's ListManager, creating it if needed
     */
    public static ListManager getListManager() throws HibernateException {
        ListManager lm = local.get();

        if (lm == null) {  
            lm = new ListManager();
            local.set(lm);
        } 
        return lm;
    }

    /**
     * Removes the ListManager from the local thread.
     */
    public static void close() {
        local.set(null);
    }
}
