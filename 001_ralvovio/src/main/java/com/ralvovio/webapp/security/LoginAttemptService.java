/*
 * Counts failed logins per key, the client IP and the username joined by a colon ("10.0.0.5:jsmith"),
 * and reports the key as blocked once MAX_ATTEMPT failures have been counted. A successful login
 * (or an administrator unlocking the account) clears the count; counts are forgotten
 * BLOCK_PERIOD_HOURS after the last failure. The counts live in memory, so a restart clears them.
 */
package com.ralvovio.webapp.security;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import jakarta.servlet.http.HttpServletRequest;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("loginAttemptService")
public class LoginAttemptService {

	private static final Logger log = LoggerFactory.getLogger(LoginAttemptService.class);

	/** Failures after which the ip:username key is blocked. */
	private static final int MAX_ATTEMPT = 10;

	/** Hours after the last failure for which the count is kept. */
	private static final int BLOCK_PERIOD_HOURS = 24;

	private final LoadingCache<String, Integer> attemptsCache;

	public LoginAttemptService() {
		attemptsCache = CacheBuilder.newBuilder().expireAfterWrite(BLOCK_PERIOD_HOURS, TimeUnit.HOURS)
				.build(new CacheLoader<String, Integer>() {
					@Override
					public Integer load(String key) {
						return 0;
					}
				});
	}

	/** Clears the failures counted for the key. */
	public void loginSucceeded(String key) {
		attemptsCache.invalidate(key);
	}

	/** Counts one more failure for the key. */
	public synchronized void loginFailed(String key) {
		int attempts = 0;
		try {
			attempts = attemptsCache.get(key);
		} catch (ExecutionException e) {
			attempts = 0;
		}
		attempts++;
		attemptsCache.put(key, attempts);
		if (attempts >= MAX_ATTEMPT) {
			log.warn("Login blocked after " + attempts + " failures for " + key);
		}
	}

	/** True once MAX_ATTEMPT failures have been counted for the key. */
	public boolean isBlocked(String key) {
		try {
			return attemptsCache.get(key) >= MAX_ATTEMPT;
		} catch (ExecutionException e) {
			return false;
		}
	}

	/** True once MAX_ATTEMPT failures have been counted for the username from any one address. */
	public boolean isBlockedFromAnyAddress(String username) {
		return attemptsCache.asMap().entrySet().stream()
				.anyMatch(e -> e.getKey().endsWith(":" + username) && e.getValue() >= MAX_ATTEMPT);
	}

	/** Clears the failures counted for the username from every address. */
	public void loginSucceededFromAllAddresses(String username) {
		attemptsCache.asMap().keySet().removeIf(key -> key.endsWith(":" + username));
	}

	/**
	 * The address of the client that sent the request: the remote address of the connection, as
	 * the success listener's key has it. Headers the client writes, such as X-Forwarded-For, are
	 * not read, so a client cannot give each attempt a key of its own.
	 */
	public String getClientIP(HttpServletRequest request) {
		return request.getRemoteAddr();
	}
}
