/*
 * Configures Spring Security for the admin web app through an HttpSecurity chain that permits a
 * fixed list of paths and forwarded dispatches, requires login for every other path, and adds a
 * custom LDAPAuthenticationProcessingFilter bound to /login. Passwords are checked by a
 * DaoAuthenticationProvider that reads the injected UserDetailsService and hashes with scrypt.
 * That provider, together with the anonymous and remember-me providers, forms the ProviderManager
 * used by the custom filter and by the remember-me filter. One SessionRegistry is shared by the
 * concurrency filter and the composite session strategy, so each user can keep only one live
 * session. A separate FilterChainProxy bean lists remember-me, anonymous, exception-translation
 * and logout filters for all paths.
 */
package com.ralvovio.webapp.admin.spring.configuration;

import com.ralvovio.emdt.dao.AuditLogDao;
import com.ralvovio.webapp.dao.UserDAO;
import com.ralvovio.webapp.security.CustomAccessDeniedHandler;
import com.ralvovio.webapp.security.LDAPAuthenticationProcessingFilter;

import jakarta.servlet.DispatcherType;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AnonymousAuthenticationProvider;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.RememberMeAuthenticationProvider;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.security.core.session.SessionRegistryImpl;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.crypto.scrypt.SCryptPasswordEncoder;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.DefaultSecurityFilterChain;
import org.springframework.security.web.FilterChainProxy;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.access.ExceptionTranslationFilter;
import org.springframework.security.web.authentication.AnonymousAuthenticationFilter;
import org.springframework.security.web.authentication.LoginUrlAuthenticationEntryPoint;
import org.springframework.security.web.authentication.RememberMeServices;
import org.springframework.security.web.authentication.SavedRequestAwareAuthenticationSuccessHandler;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationFailureHandler;
import org.springframework.security.web.authentication.logout.LogoutFilter;
import org.springframework.security.web.authentication.logout.SecurityContextLogoutHandler;
import org.springframework.security.web.authentication.rememberme.RememberMeAuthenticationFilter;
import org.springframework.security.web.authentication.rememberme.TokenBasedRememberMeServices;
import org.springframework.security.web.authentication.session.CompositeSessionAuthenticationStrategy;
import org.springframework.security.web.authentication.session.ConcurrentSessionControlAuthenticationStrategy;
import org.springframework.security.web.authentication.session.RegisterSessionAuthenticationStrategy;
import org.springframework.security.web.authentication.session.SessionAuthenticationStrategy;
import org.springframework.security.web.authentication.session.SessionFixationProtectionStrategy;
import org.springframework.security.web.context.DelegatingSecurityContextRepository;
import org.springframework.security.web.context.HttpSessionSecurityContextRepository;
import org.springframework.security.web.context.RequestAttributeSecurityContextRepository;
import org.springframework.security.web.context.SecurityContextRepository;
import org.springframework.security.web.firewall.StrictHttpFirewall;
import org.springframework.security.web.header.writers.StaticHeadersWriter;
import org.springframework.security.web.savedrequest.HttpSessionRequestCache;
import org.springframework.security.web.servlet.util.matcher.PathPatternRequestMatcher;
import org.springframework.security.web.servletapi.SecurityContextHolderAwareRequestFilter;
import org.springframework.security.web.session.ConcurrentSessionFilter;
import org.springframework.security.web.session.SimpleRedirectSessionInformationExpiredStrategy;

@Configuration
@EnableWebSecurity
@EnableMethodSecurity(securedEnabled = true, prePostEnabled = false)
public class SpringSecurityConfig {

	/**
	 * This variable stores the white list urls which should be exempted from spring security.
	 * We can add more items in it as need
	 */
	private static final String[] WHITE_LIST_URL = {
			"/login.form",
			"/requestpassword.form",
			"/resetpassword.form",
			"/loginapplication.form",
			"/applyforaccount.form",
			"/webservices/**",
			"/api/v1/**",
			"/swagger-resources/**",
			"/swagger-ui/**",
			"/v3/api-docs",
			"/**/*.js",
			"/**/*.css",
			"/**/*.jpg",
			"/**/*.gif",
			"/**/*.png",
			"/**/*.ico",
			"/**/*.svg",
			"/customer_logo",
			"/**/template.jsp",
			"/**/summary.jsp"
	};

	/**
	 * Used both by the DAO provider, to load users for password checks, and by the remember-me
	 * services, to reload the user named in a cookie.
	 */
	@Autowired
	private UserDetailsService userDetailsService;
	
	 /**
	  * Handed to the custom login filter below and not used anywhere else here.
	  */
	 @Autowired
	    private UserDAO userDao;
	 
	 /**
	  * Also passed only to the custom login filter.
	  */
	 @Autowired
	 private AuditLogDao auditLogDao;
	 
    /**
     * Spring calls this with the global builder; the encoder parameter is resolved by type, so it
     * receives the scrypt bean from hashPwd.
     */
    @Autowired
    @SuppressWarnings("unchecked")
    public void configureGlobal(AuthenticationManagerBuilder auth, UserDetailsService userDetailsService, PasswordEncoder passwordEncoder) throws Exception {
    	
		 // The builder makes its own DAO provider from this service and encoder, and the next call
		 // adds a second provider instance that is set up the same way.
		 auth.userDetailsService(userDetailsService).passwordEncoder(passwordEncoder);
       
    	// register authProvider
        auth.authenticationProvider(daoAuthenticationProvider());
    }
    
    
    @Bean("daoAuthenticationProvider")
    public AuthenticationProvider daoAuthenticationProvider() {
        // The provider loads the user by name, then compares the submitted password with the
        // stored hash using the encoder set on the next line.
        DaoAuthenticationProvider daoAuthenticationProvider =new DaoAuthenticationProvider(userDetailsService);
        // Inside a @Configuration class this call goes through the bean proxy, so it returns the
        // singleton encoder and does not build a new one.
        daoAuthenticationProvider.setPasswordEncoder(hashPwd());
        return daoAuthenticationProvider; 
    }
    
	@Bean(name = "passwordEncoder")
	public SCryptPasswordEncoder hashPwd() {
        // Arguments are CPU cost 16384, memory cost 8, parallelism 1, a 32-byte derived key and a
        // 64-byte salt; the memory for one hash is about 128 × 16384 × 8 bytes, or 16 MiB, and
        // every login pays that cost.
        return new SCryptPasswordEncoder(16384, 8, 1, 32, 64);
    }
    
    @Bean
    public SecurityFilterChain securityFilterChain(HttpSecurity http) throws Exception {
    	 
        	 http
        	 .authorizeHttpRequests(auth ->
    	     auth.requestMatchers(getPathRequestMatchers()).permitAll()
    	     			      	     .dispatcherTypeMatchers(DispatcherType.FORWARD).permitAll()
    	     .requestMatchers(PathPatternRequestMatcher.withDefaults().matcher("/**"))
    	    .authenticated()
    	    		)
    	    		    	    		.csrf(csrf -> csrf
    	            .ignoringRequestMatchers("/webservices/**"))
    	    		    	    		.formLogin(formLogin ->
    	            formLogin
    	             .loginPage("/login.form")
    	             .permitAll()
    	             .usernameParameter("username")
    	             .passwordParameter("password")
    	             .defaultSuccessUrl("/defaultTarget")
    	    	             .loginProcessingUrl("/login")
    	    	             .failureUrl("/login.form?error=true")
    	    		)
    	    			    .exceptionHandling(exceptionHandling -> exceptionHandling
    	    		 // showing login page for unauthorized access
    	    		            .authenticationEntryPoint(loginForwardEntryPoint())
    	    		            )
    	    			    .logout(logout ->
    	     logout.deleteCookies("JSESSIONID")
    	    	     .invalidateHttpSession(true)
    	    	     .logoutUrl("/logout.form")
    	    	     .logoutSuccessUrl("/login.form?logout")
    	     )
    	    	    	    		 // the strategy bean is only obtained here, not set on the configurer
    	    	    	    		 .sessionManagement(session -> 
    	    	    	    		 sessionAuthenticationStrategy()
    	    	    	    		) 
    	    	    	    		 .securityContext(securityContext -> securityContext
    	    	    	    		 .securityContextRepository(securityContextRepository())
    	    	    	    		 .requireExplicitSave(false)
    	    	    	    		 ) 
    	    	    	    	 .addFilterBefore(authenticationProcessingFilter(), LDAPAuthenticationProcessingFilter.class)
    	    	    	    		 .addFilterAt(concurrencyFilter(), ConcurrentSessionFilter.class)
    	    	    	    		 .headers(headers -> headers
    	    	    	    		        .addHeaderWriter(new StaticHeadersWriter("X-Content-Security-Policy", "script-src 'self'"))
    	    	    	    		    );
    	    	    	    		 
    	    	    	    	     // Builds the chain with the delegating context repository,
    	    	    	    	     // the single-session concurrency filter placed at the
    	    	    	    	     // ConcurrentSessionFilter slot, and a static header that
    	    	    	    	     // limits scripts to the app's own origin.
    	    	    	    	     return http.build();
    	    	    	    	     }  
    
    @Bean
    public SessionRegistry sessionRegistry() {
        // The registry is held in memory, so session counts apply to one application instance
        // only.
        return new SessionRegistryImpl();
    }
    
    @Bean
    public ConcurrentSessionFilter concurrencyFilter() 
    {
        // On each request the filter looks up the session in the shared registry; if that session
        // has been marked expired, for example because the same user logged in elsewhere, it logs
        // the user out and hands off to the redirect strategy.
        return new ConcurrentSessionFilter(sessionRegistry(), redirectSessionInformationExpiredStrategy());
    }
    
    @Bean
    public SimpleRedirectSessionInformationExpiredStrategy redirectSessionInformationExpiredStrategy() 
    {
        // Expired sessions are sent back to the login page.
        return new SimpleRedirectSessionInformationExpiredStrategy("/login.form");
    }
    
    @Bean
	public CompositeSessionAuthenticationStrategy sessionAuthenticationStrategy() {
        // The composite runs its strategies in list order. Example: a user has session A and logs
        // in from a second browser with session B. The concurrency strategy sees one session
        // against a limit of 1 and, because no exception is thrown, expires A. Fixation protection
        // then moves B to a new id, B′. Registration stores B′ last, so the registry holds the id
        // that exists after migration. A's next request is redirected by the concurrency filter.
        List<SessionAuthenticationStrategy> ls = new ArrayList<SessionAuthenticationStrategy>();
 
        ConcurrentSessionControlAuthenticationStrategy concurrentSessionStrategy =
                new ConcurrentSessionControlAuthenticationStrategy(sessionRegistry());
        concurrentSessionStrategy.setMaximumSessions(1);
        concurrentSessionStrategy.setExceptionIfMaximumExceeded(false);
        ls.add(concurrentSessionStrategy);
        ls.add(new SessionFixationProtectionStrategy());
        ls.add(new RegisterSessionAuthenticationStrategy(sessionRegistry()));
        CompositeSessionAuthenticationStrategy strategy =new CompositeSessionAuthenticationStrategy(ls);
 
        return strategy;
    }
    @Bean
    public CustomAccessDeniedHandler customAccessDeniedHandler() {
        return new CustomAccessDeniedHandler();
    }
    @Bean
    public AuthenticationEntryPoint loginForwardEntryPoint() {
        LoginUrlAuthenticationEntryPoint loginUrlAuthenticationEntryPoint = new LoginUrlAuthenticationEntryPoint("/login.form");
        // A forward keeps the original URL in the browser while the login page is shown, and it
        // arrives as a FORWARD dispatch, which the chain permits.
        loginUrlAuthenticationEntryPoint.setUseForward(true);

        return loginUrlAuthenticationEntryPoint;
    }
    
      @Bean(name = "authenticationManager")
      public AuthenticationManager getAuthenticationManager() {
          // ProviderManager tries each provider in list order and stops at the first one that
          // supports the token type and returns a result.
          return new ProviderManager(getAuthenticationProvider());
      }

      
      @Bean
      public List<AuthenticationProvider> getAuthenticationProvider(){
        // The DAO provider handles username and password tokens, while the anonymous and
        // remember-me providers accept only their own token types.
        List<AuthenticationProvider> ls = new ArrayList<AuthenticationProvider>();
        ls.add(daoAuthenticationProvider());
        ls.add(anonymousAuthenticationProvider());
        ls.add(rememberMeAuthenticationProvider());
        return ls;
      }
      
            
	 @Bean(name = "rememberMeAuthenticationProvider")
	public AuthenticationProvider rememberMeAuthenticationProvider() {				
   		// Each remember-me token carries a hash of its key; the tokens built by rememberMeServices
   		// use the same key string, so they are accepted here.
   		return new RememberMeAuthenticationProvider("changeThis");
	}	
	
	 @Bean(name = "anonymousAuthenticationProvider") 
	public AuthenticationProvider anonymousAuthenticationProvider() {
		// Accepts an anonymous token only when its key hash matches this key.
		return  new AnonymousAuthenticationProvider("changeThis");  
	}
	 
	 
	 /**
		 * Custom login processing filter that delegates to the configured
		 * authentication manager.
		 * */
		@Bean
		public LDAPAuthenticationProcessingFilter authenticationProcessingFilter() {
			LDAPAuthenticationProcessingFilter ldap = new LDAPAuthenticationProcessingFilter();
			// LDAP logins get the same composite strategy, so they also get the one-session limit,
			// session id migration and registry entries.
			ldap.setSessionAuthenticationStrategy(sessionAuthenticationStrategy());
			// Uses the three-provider manager defined above, not the one built from the global
			// builder.
			ldap.setAuthenticationManager(getAuthenticationManager());
			ldap.setUserDao(userDao);
			ldap.setAuditLogDao(auditLogDao);
			ldap.setFilterProcessesUrl("/login");

			// After login this redirects to the request saved in the session, if one was saved;
			// otherwise it goes to /defaultTarget.
			SavedRequestAwareAuthenticationSuccessHandler successHandler = new SavedRequestAwareAuthenticationSuccessHandler();
			successHandler.setDefaultTargetUrl("/defaultTarget");
			ldap.setAuthenticationSuccessHandler(successHandler);
			// Failed logins redirect with the login_error flag, which is a different query flag
			// from the one the form-login configuration uses.
			ldap.setAuthenticationFailureHandler(new SimpleUrlAuthenticationFailureHandler("/login.form?login_error=true"));
			return ldap;
		}	
		
		 
		@Bean
		public StrictHttpFirewall myHttpFirewall() {
		    StrictHttpFirewall myHttpFirewall = new StrictHttpFirewall();
		    // The strict firewall rejects semicolons by default; allowing them lets path
		    // parameters such as ;jsessionid= through, while its other checks stay on.
		    myHttpFirewall.setAllowSemicolon(true);
		    return myHttpFirewall;
		}
	
		
		@Bean
		public FilterChainProxy getFilterChainProxy() {
			 List<SecurityFilterChain> listOfFilterChains = new ArrayList<>();
		    // Filters run in list order: the request wrapper first, then remember-me restores a
		    // login from its cookie, then anonymous fills any empty context, exception translation
		    // catches access errors from filters further down, and logout is last.
		    listOfFilterChains.add(new DefaultSecurityFilterChain(PathPatternRequestMatcher.withDefaults().matcher("/**"),
		    		 securityContextHolderAwareRequestFilter(),   
		      	     rememberMeProcessingFilter(),
		      	     anonymousAuthenticationFilter(), 
		      	     exceptionTranslationFilter(), 
		      	     logoutFilter() 		
		    ));

		    return new FilterChainProxy(listOfFilterChains);
		}
		
		@Bean
		public SecurityContextRepository securityContextRepository() {
			// Loads from the request attribute first and then from the session, and saves to both,
			// so later dispatches in the same request and later requests both see the context.
			SecurityContextRepository securityContextRepository = new DelegatingSecurityContextRepository(
				     new RequestAttributeSecurityContextRepository(),
				     new HttpSessionSecurityContextRepository());
			return securityContextRepository;
		}
		
		@Bean
		public SecurityContextHolderAwareRequestFilter securityContextHolderAwareRequestFilter() {
			// Wraps the request so that servlet calls such as getRemoteUser and isUserInRole read
			// Spring's security context.
			return new SecurityContextHolderAwareRequestFilter();
		}
		
		@Bean
      public RememberMeAuthenticationFilter rememberMeProcessingFilter() {
       // Acts only when the context holds no authentication; it asks the services to rebuild a
       // login from the cookie, then passes the result through the manager, where the remember-me
       // provider checks its key.
       return new RememberMeAuthenticationFilter(getAuthenticationManager(), rememberMeServices() );
      }
		
		@Bean
		public AnonymousAuthenticationFilter anonymousAuthenticationFilter() {
			// Puts an anonymous token carrying this key into any context that is still empty when
			// the request reaches this filter.
			return new AnonymousAuthenticationFilter("foobar");			
		}
		
		@Bean
		public ExceptionTranslationFilter exceptionTranslationFilter() {
			  // Unlike loginForwardEntryPoint, this entry point redirects the browser. The session
			  // request cache stores the original request so the saved-request success handler can
			  // return the user to it after login.
			  LoginUrlAuthenticationEntryPoint authenticationEntryPoint = new LoginUrlAuthenticationEntryPoint("/login.form");
			  // Create a request cache
			  HttpSessionRequestCache requestCache = new HttpSessionRequestCache();

			  // Create the exception translation filter
			  ExceptionTranslationFilter exceptionTranslationFilter = new ExceptionTranslationFilter(authenticationEntryPoint, requestCache);
			  return exceptionTranslationFilter;
		}
		@Bean
		public RememberMeServices rememberMeServices() {
			// The cookie signature covers username, expiry, password and this key, so changing a
			// user's password makes that user's existing cookies invalid; the service reloads the
			// user on each check.
			return new TokenBasedRememberMeServices("changeThis",userDetailsService);
		}
		
		@Bean
		public LogoutFilter logoutFilter() {
			  // The handler invalidates the session and clears the context, and the first
			  // constructor argument is the URL to redirect to after logout.
			  SecurityContextLogoutHandler logoutHandler = new SecurityContextLogoutHandler();

			  // Create the logout filter
			 return new LogoutFilter("/login.form", logoutHandler);
		}
		private PathPatternRequestMatcher[] getPathRequestMatchers() {

			// Builds one matcher per whitelist entry, in the same order, so entry i becomes
			// matcher i.
			PathPatternRequestMatcher[] requestMatchers = new PathPatternRequestMatcher[WHITE_LIST_URL.length];

			for (int i = 0; i < WHITE_LIST_URL.length; i++) {
				requestMatchers[i] = PathPatternRequestMatcher.withDefaults().matcher(WHITE_LIST_URL[i]);
			}

			return requestMatchers;
		}
}
