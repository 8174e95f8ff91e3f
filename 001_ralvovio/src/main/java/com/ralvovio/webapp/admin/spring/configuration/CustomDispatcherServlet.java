package com.ralvovio.webapp.admin.spring.configuration;

import com.ralvovio.webapp.AuthenticatedUserInitFilter;
import com.ralvovio.webapp.ITextFilter;
import com.ralvovio.webapp.SessionCheckFilter;
import com.ralvovio.webapp.WebAppFilter;
import com.ralvovio.webapp.WebAppInitialiser;
import com.ralvovio.webapp.WebservicesFilter;
import com.ralvovio.webapp.jfreechart.action.SelectFormServlet;

import jakarta.servlet.DispatcherType;
import jakarta.servlet.FilterRegistration;
import jakarta.servlet.MultipartConfigElement;
import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletRegistration;

import java.util.EnumSet;

import org.apache.cxf.transport.servlet.CXFServlet;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.web.session.HttpSessionEventPublisher;
import org.springframework.web.WebApplicationInitializer;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.request.RequestContextListener;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.filter.CharacterEncodingFilter;
import org.springframework.web.filter.DelegatingFilterProxy;
import org.springframework.web.servlet.DispatcherServlet;

/*
 * Java-based Servlet container configuration: initialises the Servlet container
 * with the Spring configuration classes, servlets, listeners and filters.
 */
@Configuration
public class CustomDispatcherServlet implements WebApplicationInitializer

    {

    private static final String[] filter_MAPPINGS = { "*.jsp", "*.ajax", "/*" };

    public void onStartup(ServletContext servletContext)
        {
        System.out.println("servletContext = " + servletContext);
        // Create the 'root' Spring application context
        AnnotationConfigWebApplicationContext rootContext = new AnnotationConfigWebApplicationContext();
        rootContext.register(SpringConfig.class, SpringSecurityConfig.class);

        // The same rootContext instance also goes to ContextLoaderListener below, so controllers,
        // security and service beans all live in one context rather than a parent and child pair.
        ServletRegistration.Dynamic servlet = servletContext.addServlet("dispatcher", new DispatcherServlet(rootContext));
        // Load-on-startup 1 initialises the dispatcher at deployment, ahead of the CXF servlet at
        // 2.
        servlet.setLoadOnStartup(1);
        servlet.addMapping("/");

        // Uploaded files are stored in the upload directory, with no size limits set here
        MultipartConfigElement multipartConfig = new MultipartConfigElement(getUploadDirectory());

        // register CXF servlet
        ServletRegistration.Dynamic cxfServlet = servletContext.addServlet("CXFServlet", new CXFServlet());

        cxfServlet.setLoadOnStartup(2);
        cxfServlet.addMapping("/webservices/*");

        // AJAX servlet that puts the checklist chart series into the session
        servletContext.addServlet("SelectFormServlet", new SelectFormServlet()).addMapping("/selectForm.ajax");

        // Without this multipart configuration, the container does not parse multipart bodies for
        // the dispatcher, and SizeLimitingMultipartResolver cannot resolve uploads.
        servlet.setMultipartConfig(multipartConfig);
        // Manage the lifecycle of the root application context
        servletContext.addListener(new ContextLoaderListener(rootContext));
        servletContext.addListener(new HttpSessionEventPublisher());
        servletContext.addListener(new RequestContextListener());
        // Filters added with isMatchAfter false run in registration order, so CharacterEncodingFilter
        // comes first, then the security chain, webAppFilter and AuthenticatedUserInitFilter;
        // the proxy delegates to the context bean named "springSecurityFilterChain".
        FilterRegistration charEncodingFilterReg = servletContext.addFilter("CharacterEncodingFilter", new CharacterEncodingFilter("UTF-8"));
        charEncodingFilterReg.addMappingForUrlPatterns(null, false, "/*");
        servletContext.addFilter("securityFilter", new DelegatingFilterProxy("springSecurityFilterChain"))
                .addMappingForUrlPatterns(null, false, "/*");
        servletContext.addFilter("webAppFilter", WebAppFilter.class)
                .addMappingForUrlPatterns(null, false, filter_MAPPINGS);
        servletContext.addFilter("AuthenticatedUserInitFilter", AuthenticatedUserInitFilter.class)
                .addMappingForUrlPatterns(null, false, filter_MAPPINGS);
        // The session check publishes the login domains to sessions without a login and sends such
        // sessions to the login page from the screens (webapp.filters.SessionCheckFilter.*). It also
        // sees the forward of the security chain to the login page, so that page has the domains.
        servletContext.addFilter("SessionCheckFilter", SessionCheckFilter.class)
                .addMappingForUrlPatterns(EnumSet.of(DispatcherType.REQUEST, DispatcherType.FORWARD), false, "*.form");
        servletContext.addFilter("WebservicesFilter", WebservicesFilter.class)
                .addMappingForUrlPatterns(null, false, "/webservices/*");
        // Letter pages write iText XML, which this filter returns as a PDF (letter.pdf) or HTML.
        servletContext.addFilter("ITextFilter", ITextFilter.class)
                .addMappingForUrlPatterns(null, false, "/emdt/letters/*");

        // Registered by class, so the container creates the WebAppInitialiser instance itself.
        servletContext.addListener(WebAppInitialiser.class);

        }

  /**
   * Returns the system temporary directory, used for storing uploaded files.
   */
    String getUploadDirectory()
        {
        // Depends on the JVM's setting; every multipart part the container writes to disk lands
        // here.
        return System.getProperty("java.io.tmpdir");
        }

    }
