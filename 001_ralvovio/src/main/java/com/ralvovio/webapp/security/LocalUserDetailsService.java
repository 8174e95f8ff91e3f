/*
 * Loads a login's user record for Spring Security and turns it into a Spring UserDetails,
 * rejecting the login along the way when it must not proceed. It reads the user through UserDAO,
 * then asks LoginAttemptService whether the client IP and username pair is blocked; a block is
 * written to the audit log and ends the login. Enabled roles become granted authorities, and for
 * users without ROLE_ADMIN it rejects expired accounts and, through password.expiry.age and
 * password.warning.age, expired passwords. Near expiry it records the days or hours left on the
 * User entity. It needs a current request bound to the thread.
 */
package com.ralvovio.webapp.security;

import com.ralvovio.emdt.dao.AuditLogDao;
import com.ralvovio.entities.User;
import com.ralvovio.entities.security.Role;
import com.ralvovio.util.CalendarUtils;
import com.ralvovio.webapp.HibernateSession;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.dao.UserDAO;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.HibernateException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.security.authentication.InternalAuthenticationServiceException;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Default
 * {@link org.springframework.security.core.userdetails.UserDetailsService} implementation. You may override this service to do
 * additional processing here (checking password expiration, failed attempts, etc.)
 * 
 */
@Service("userDetailsService")
public class LocalUserDetailsService implements UserDetailsService {
  /**
   * Supplies user rows by username; set by autowiring or by setUserDao.
   */
  @Autowired
  private UserDAO userDao;
  
  @Autowired
  private AuditLogDao auditLogDao;

  @Autowired
  private LoginAttemptService loginAttemptService;

  private static final Logger log = LoggerFactory.getLogger(LocalUserDetailsService.class);
  @Override
  public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException, DataAccessException {      
      try {
          // Only the first match is used afterwards; an empty list means no such user.
          List<User> users = userDao.findByUsernames(username);
          // Kept local: this service is a shared singleton and handles concurrent logins
          HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
          if (users.isEmpty()) {
              throw new UsernameNotFoundException("Username " + username + " doesn't exist");
          }
          
          // Check if the user IP + Username is blocked (account locked)
          User user = users.get(0);
          // The lock key is the client IP, a colon and the stored username, so the same IP under
          // another username is checked under a separate key.
          String ip = loginAttemptService.getClientIP(request);
          if (loginAttemptService.isBlocked(ip + ":" + user.getUsername())) {
             auditLogDao.logUserAccountLock(user);
             throw new LockedException("Account locked due to excessive failures.");
          }  else { // Will only have time to call this if we clear above
             if (user.getEnforceStrongPassword()==null) {
                user.setEnforceStrongPassword(false);
             }
             // Both flags default to false here so that the later unboxing of
             // getPasswordCanExpire() in an if test cannot throw on a null.
             if (user.getPasswordCanExpire()==null) {
                user.setPasswordCanExpire(false);
             }
          }
          // OK, all good, lets load the user
         
          log.debug("Found " + users.get(0).getRoles().size() + " roles for user " + username);
          // A set, so two enabled roles with the same value give one authority.
          Set<GrantedAuthority> enabledRoles = new HashSet<GrantedAuthority>();
          boolean checkIsAdmin = false;
          for (Role role : users.get(0).getRoles()) {
              log.debug("Role " + role.getValue() + " is " + (role.isEnabled() ? "enabled" : "disabled"));
              if (role.isEnabled()) {
                  enabledRoles.add(new SimpleGrantedAuthority(role.getValue()));
                  // Only an enabled role with exactly this value counts; a disabled admin role
                  // still leaves the expiry checks in force.
                  if ("ROLE_ADMIN".equals(role.getValue())) {
                      checkIsAdmin = true;
                  }
              }
          }
          
          
          if (!checkIsAdmin) {  // admins are always enabled so no point checking expiry
             Date loginDate = new Date();
             Date accountExpiryDate = user.getDateAccountExpires();
             if (accountExpiryDate != null) {
                // Negative only when the expiry moment is strictly before now, so an expiry equal
                // to the login instant still passes.
                int isExpired = accountExpiryDate.compareTo(loginDate);
                if (isExpired<0) {
                   // Reported with the same exception type as an unknown username.
                   throw new UsernameNotFoundException("Your account has expired");
                }
             }
             
             // Check for password expiry - if expired, disable the login
             if (user.getPasswordCanExpire()) {
               // Either throws on an expired password or leaves warning counts on the user entity;
               // it returns nothing.
               isPasswordCanExpire(user, loginDate);
              }
          }
          // The accountNonLocked flag below is passed as true; locking is enforced earlier by the
          // LockedException.
          List<GrantedAuthority> auths = new ArrayList<GrantedAuthority>(enabledRoles);
          log.debug("Found " + auths.size() + " enabled roles for user " + username);

          // TODO: Should do no-ops here on the others so they remain constant, rather
          // than just TRUE in most cases
          // isAccountNonLocked - if account is locked. Don't just set to true, change it
          return new org.springframework.security.core.userdetails.User(user.getUsername(),
                    user.getPassword(), user.isEnabled(), true, true, true, auths);

        
      } catch (HibernateException e) {
          log.error("Error accessing user", e);
          // After closing the session the error is reported as an authentication service failure.
          HibernateSession.closeSession();
          throw new InternalAuthenticationServiceException("Error accessing user", e);
      }
  }
  
  /**
   * Worked case: expiry age 90 and warning age 14 give an expiry 90 days after the last change and
   * a warning window from day 76 to day 90 after it.
   */
  private void isPasswordCanExpire(User user, Date loginDate) {
    String passwordExpiryAge = WebApp.properties.getProperty("password.expiry.age");
    String passwordWarningAge = WebApp.properties.getProperty("password.warning.age");
    // A missing or empty expiry age turns the check off; a non-numeric value throws
    // NumberFormatException from parseInt.
    if (passwordExpiryAge == null || passwordExpiryAge.equalsIgnoreCase("")) {
       return;
    }
    int warningAge = 0;
    int expiryAge = Integer.parseInt(passwordExpiryAge.trim());
    // Without a warning age it stays 0, so the window from start to end is empty and no warning is
    // set.
    if (passwordWarningAge != null && !passwordWarningAge.trim().isEmpty()) {
        warningAge = Integer.parseInt(passwordWarningAge.trim());
    }
  
    // Zero or a negative age also means passwords never expire.
    if (expiryAge > 0) {   // if no expiry set then its never expired
        Date passwordLastChangedDate = user.getDatePasswordLastChanged();  
        Date passwordExpiryDate = CalendarUtils.dateAfterSpecifiedDays(expiryAge, passwordLastChangedDate);
        int isExpired = passwordExpiryDate.compareTo(loginDate);
        if (isExpired<0) { // password expired already
           throw new UsernameNotFoundException("your password has expired");
        } else { // check to see if we need to send a warning
            Date passwordWarningStartDate = CalendarUtils.dateAfterSpecifiedDays(expiryAge - warningAge, passwordLastChangedDate);
            Date passwordWarningEndDate = CalendarUtils.dateAfterSpecifiedDays(expiryAge, passwordLastChangedDate);
            
            // Both ends are strict: a login exactly at the window start or at expiry sets no
            // warning.
            if (passwordWarningStartDate.compareTo(loginDate) < 0 && passwordWarningEndDate.compareTo(loginDate) > 0) {  // its in the warning range
               int leftDays = CalendarUtils.durationInDays(loginDate, passwordWarningEndDate);
               if (leftDays > 0) {
                  user.setRemainingDaysPwdExpiryWarning(leftDays);
               } else {
                  // Fallback when less than a whole day is left: milliseconds divided by 3,600,000
                  // and truncated, so 5.5 hours gives 5 and under one hour sets nothing.
                  long hoursLeft = (passwordWarningEndDate.getTime() - loginDate.getTime()) / (3600 * 1000);
                  if (hoursLeft > 0) {
                     user.setRemainingHrsPwdExpiryWarning(hoursLeft);
                  }
               }
            }
            
        }
    }
  }

/**
 * Setter injection for the DAO, an alternative to the autowired field.
 */
public void setUserDao(UserDAO userDao) {
	this.userDao = userDao;
}

public void setAuditLogDao(AuditLogDao auditLogDao) {
    this.auditLogDao = auditLogDao;
}

/**
 * Replaces the autowired attempt tracker that decides whether the IP and username pair is locked.
 */
public void setLoginAttemptService(LoginAttemptService loginAttemptService) {
	this.loginAttemptService = loginAttemptService;
}

  
  

  
}
