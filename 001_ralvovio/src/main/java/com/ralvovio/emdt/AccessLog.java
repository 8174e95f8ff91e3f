/*
 * Records which user holds which item in one static table shared by every caller and guarded by
 * synchronizing on that table. Each row is {user, item, last-touched Date}. accessItem appends a
 * row and, on its first call, starts a timer that runs AccessLogTimerTask every minute; that task
 * calls removeStaleItems, which drops rows untouched for more than 30 minutes. getLockData reports
 * a row held by another user and refreshes the caller's own row. unlock, releaseItem and
 * releaseAll delete rows by item, by user and item, or by user.
 */
package com.ralvovio.emdt;

import com.ralvovio.entities.User;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *	Keeps track of which user currently holds a lock on which item
 *
 */
public class AccessLog {
	
	/**
	 * Every element is an Object[3] of user, item and last-touched Date; accessItem never checks
	 * for an existing row, so one pair can appear more than once.
	 */
	private static final List<Object> table = new Vector<Object>(500);
	private static final long TIMEOUT = 1000 * 60 * 30; // 30 min
	private static final Timer timer = new Timer();
	/**
	 * Read and set only while holding the timer's monitor, so only the first accessItem call
	 * schedules the task.
	 */
	private static boolean timerStarted;
	
	private static final Logger log = LoggerFactory.getLogger(AccessLog.class);
	
	public static void accessItem(User user, Object item) {
		
		synchronized(timer) {
			if(!timerStarted) {
				timer.schedule(new AccessLogTimerTask(), 60000, 60000);
				timerStarted = true;
			}
		}
		
		synchronized(table) {
			
			log.debug("Adding to access log " + user + " " + item);
			table.add(new Object[] {user, item, new Date()});
		}
	}

	/**
	 * Removes every row for the item, whichever user holds it.
	 */
	public static void unlock(User adminUser, Object item) {
		synchronized(table) {
			int i = 0;
			// The index only advances when nothing is removed, because remove shifts the later
			// rows down one place.
			while(i < table.size()) {
				Object[] row = (Object[]) table.get(i);
				if(item.equals(row[1])) {
					table.remove(i);
				} else {
					i++;
				}
			}
		}
	}

	public static void releaseItem(User _user, Object item) {
		synchronized(table) {
			log.info("Releasing Lock by " + _user + " " + item);
			int i = 0;
			while(i < table.size()) {
				Object[] row = (Object[]) table.get(i);
				if(item.equals(row[1])) {
					log.debug(_user + " = " + row[0] + " : " + _user.equals(row[0]) + ", " + 
							item + " = " + row[1] + " : " + item.equals(row[1]));
				}
				if(_user.equals(row[0]) && item.equals(row[1])) { 
					log.debug("Removing");
					table.remove(i);
				} else {
					i++;
				}
			}
		}
	}

	public static void releaseAll(User user) {
		synchronized(table) {
			log.info("Releasing all Locks for " + user);
			int i = 0;
			while(i < table.size()) {
				Object[] row = (Object[]) table.get(i);
				log.debug(user + " = " + row[0] + " : " + user.equals(row[0]));
				if(user.equals(row[0])) {
					log.debug("Removing");
					table.remove(i);
				} else {
					i++;
				}
			}
		}
	}

	public static boolean isLocked(User user, Object item) {
		return getLockData(user, item) != null;
	}

	/**
	 * 
	 * @param testForUser the user asking for the item
	 * @param item the item to check
	 * @return the lock data if locked by another user or null if not locked
	 */
	public static LockData getLockData(User testForUser, Object item) {
		synchronized(table) {
			// Rows are scanned in insertion order and the first row matching the item decides;
			// with rows [A,x] then [B,x], a query by B returns A's lock.
			for(Object o : table) {
				Object[] row = (Object[])o;
				if(item.equals(row[1])) {
					if(!row[0].equals(testForUser)) {
						log.info("Locked by other user " + testForUser + ": " + row[1]);
						return new LockData((User)row[0], row[1], (Date)row[2]);
					} else if(row[0].equals(testForUser)) {
						log.info("Locked by current user " + testForUser + ": " + row[1]);
						// Touching the caller's own row resets its 30-minute clock, so a holder
						// who keeps checking is not expired.
						row[2] = new Date();
						return null;
					}
				}
			}
			return null;
		}
	}
	
	public static void removeStaleItems() {
		if(table != null) {
			synchronized(table) {
				Date now = new Date();
				int i = 0;
				while(i < table.size()) {
					Object[] row = (Object[]) table.get(i);
					Date lastAccessed = (Date) row[2];
					// TIMEOUT is 1,800,000 ms, so a row last touched 31 minutes ago (1,860,000 ms)
					// is removed.
					if(now.getTime() - lastAccessed.getTime() > TIMEOUT) {
						table.remove(i);
					} else {
						i++;
					}
				}
			}
		}
	}

	public static void shutdown() {
		timer.cancel();
	}

}
