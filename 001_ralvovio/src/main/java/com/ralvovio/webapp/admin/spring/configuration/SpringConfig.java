/*
 * Sets up Spring MVC for the root context: it scans com.ralvovio but skips types assignable to
 * PASData, enables scheduling and imports the CXF XML definitions. Its beans cover views (JSPs and
 * View beans by name, e.g. the JSON view jsonTemplate), Tiles,
 * multipart uploads, locale, messages, mail and property placeholders. The @Value fields are
 * filled through the static DbPropertySourcesPlaceholderConfigurer, so their values come from
 * propertiesDao, and the text after each colon is used when a key is absent.
 */
package com.ralvovio.webapp.admin.spring.configuration;

import com.ralvovio.entities.PASData;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.security.AuthenticationFailureListener;
import com.ralvovio.webapp.security.AuthenticationSuccessEventListener;
import com.ralvovio.webapp.tiles.TilesConfigurer;

import java.util.Locale;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.annotation.ImportResource;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.web.multipart.MultipartResolver;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.ViewResolver;
import org.springframework.web.servlet.config.annotation.DefaultServletHandlerConfigurer;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.ViewResolverRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.i18n.LocaleChangeInterceptor;
import org.springframework.web.servlet.i18n.SessionLocaleResolver;
import org.springframework.web.servlet.view.BeanNameViewResolver;
import org.springframework.web.servlet.view.InternalResourceViewResolver;
import org.springframework.web.servlet.view.JstlView;
import org.springframework.web.servlet.view.json.JacksonJsonView;

@EnableWebMvc
@Configuration
@ComponentScan(basePackages = "com.ralvovio", excludeFilters =
{ @ComponentScan.Filter(type = FilterType.ASSIGNABLE_TYPE, value = PASData.class) })
@EnableScheduling
@ImportResource("classpath:com/ralvovio/webservices/cxf.xml")

public class SpringConfig implements WebMvcConfigurer
   {
   private static final Logger log = LoggerFactory.getLogger(SpringConfig.class);

   @Value("${webapp.smtp.host:localhost}")
   private String springMailHost;

   // Kept as text and parsed in getJavaMailSender; a non-numeric value throws
   // NumberFormatException when that bean is created.
   @Value("${webapp.smtp.port:465}")
   private String springMailPort;

   @Value("${webapp.smtp.username:default_username}")
   private String springMailUsername;

   @Value("${webapp.smtp.password:default_password}")
   private String springMailPassword;

   @Value("${webapp.smtp.protocol:smtps}")
   private String springMailTransportProtocol;

   // These flags stay strings and are copied into the JavaMail properties unchanged.
   @Value("${webapp.smtp.authentication:false}")
   private String springMailSmtpAuth;

   @Value("${webapp.email.from:default_email}")
   private String springMailFrom;

   @Value("${webapp.smtp.starttls.enable:false}")
   private String springMailHostStarttlsEnable;

   @Value("${webapp.mail.debug:false}")
   private String springMailDebug;

   // Chooses the message bundle name in messageResource.
   @Value("${emdt.industry:messages}")
   private String messageSourceName;

   @Bean
   public ViewResolver viewResolver()
      {
      // No prefix is set, so a view name must carry its full path: "/WEB-INF/x" renders
      // "/WEB-INF/x.jsp".
      InternalResourceViewResolver bean = new InternalResourceViewResolver();

      bean.setViewClass(JstlView.class);
      bean.setSuffix(".jsp");

      return bean;
      }

   @Override
   public void configureViewResolvers(ViewResolverRegistry registry)
      {
      // Inside a @Configuration class, calling viewResolver() returns the same singleton bean
      // rather than a second resolver.
      registry.viewResolver(viewResolver());
      }

   @Bean
   public TilesConfigurer tilesConfigurer()
      {
      TilesConfigurer tilesConfigurer = new TilesConfigurer();
      tilesConfigurer.setDefinitions(new String[] { "/WEB-INF/spring/tiles-defs.xml" });
      // Makes Tiles check the definitions file for changes instead of loading it only once.
      tilesConfigurer.setCheckRefresh(true);
      return tilesConfigurer;
      }

   @Bean
   public MultipartResolver multipartResolver()
      {
      // The dispatcher finds this bean by the name "multipartResolver"; it relies on the
      // MultipartConfigElement set on the servlet.
      MultipartResolver resolver = new SizeLimitingMultipartResolver();
      return resolver;
      }

   @Bean
   public View jsonTemplate()
      {
      JacksonJsonView view = new JacksonJsonView();

      return view;
      }

   @Bean
   public ViewResolver beanNameViewResolver()
      {
      // Resolves view names that name a View bean, such as "jsonTemplate", before the JSP
      // resolver turns every name into a JSP path.
      BeanNameViewResolver resolver = new BeanNameViewResolver();
      resolver.setOrder(0);
      return resolver;
      }

   @Bean
   public LocaleResolver localeResolver()
      {
      SessionLocaleResolver sessionLocaleResolver = new SessionLocaleResolver();
      // Used until a session chooses a locale, for example through the "lang" parameter.
      sessionLocaleResolver.setDefaultLocale(new Locale("en"));
      return sessionLocaleResolver;
      }

   @Bean(name = "messageSource")
   public MessageSource messageResource()
      {

      ReloadableResourceBundleMessageSource messageSource = new ReloadableResourceBundleMessageSource();

      String baseName = "classpath:";

      // A non-default industry prefixes the bundle name, e.g. "classpath:<industry>.messages"
      if (StringUtils.isNotEmpty(messageSourceName) && !messageSourceName.equalsIgnoreCase("default") && !messageSourceName.equals("messages"))
         baseName += messageSourceName + ".";

      baseName += "messages";

      log.info("Using message source: {}", baseName);

      messageSource.setBasename(baseName);

      messageSource.setDefaultEncoding("UTF-8");
      // A missing key renders as the code itself instead of throwing NoSuchMessageException.
      messageSource.setUseCodeAsDefaultMessage(true);
      return messageSource;
      }

   @Override
   public void addResourceHandlers(ResourceHandlerRegistry registry)
      {
      // No additional resource handlers are registered.
      }

   @Bean
   public SpringApplicationContext getBean()
      {
      SpringApplicationContext springContext = new SpringApplicationContext();

      return springContext;
      }

   @Override
   public void addInterceptors(InterceptorRegistry registry)
      {

      // Changes the session locale when a "lang" request parameter is present
      LocaleChangeInterceptor interceptor = new LocaleChangeInterceptor();
      // A request such as "?lang=fr" stores French in the session through the
      // SessionLocaleResolver bean.
      interceptor.setParamName("lang");
      registry.addInterceptor(interceptor);

      }

   @Override
   public void configureDefaultServletHandling(DefaultServletHandlerConfigurer configurer)
      {
      // Because the dispatcher owns "/", requests no handler maps, such as static files, are
      // forwarded to the container's default servlet.
      configurer.enable();
      }

   // Static, so Spring can create this BeanFactoryPostProcessor before it builds SpringConfig
   // itself; the placeholders in the @Value fields above are then resolved from the database
   // properties.
   @Bean
   public static DbPropertySourcesPlaceholderConfigurer propertyConfigInDev()
      {

      return new DbPropertySourcesPlaceholderConfigurer();

      }

   @Bean
   public AuthenticationSuccessEventListener applicationListener()
      {

      return new AuthenticationSuccessEventListener();
      }

   @Bean
   public AuthenticationFailureListener applicationFailureListener()
      {

      return new AuthenticationFailureListener();
      }

   @Bean
   public JavaMailSender getJavaMailSender()
      {

      JavaMailSenderImpl mailSender = new JavaMailSenderImpl();
      mailSender.setHost(springMailHost);

      // An empty port leaves JavaMailSenderImpl's default port in place.
      if (StringUtils.isNotEmpty(springMailPort))
         mailSender.setPort(Integer.parseInt(springMailPort));

      mailSender.setUsername(springMailUsername);
      mailSender.setPassword(springMailPassword);

      Properties props = mailSender.getJavaMailProperties();

      props.put("mail.transport.protocol", springMailTransportProtocol);
      props.put("mail.smtp.auth", springMailSmtpAuth);
      props.put("mail.smtp.from", springMailFrom);
      props.put("mail.smtp.starttls.enable", springMailHostStarttlsEnable);
      // With the default protocol "smtps" and port 465, SSL is switched on for the connection; any
      // other protocol leaves that property unset.
      if (StringUtils.isNotEmpty(springMailTransportProtocol) && springMailTransportProtocol.equalsIgnoreCase("smtps"))
         props.setProperty("mail.smtp.ssl.enable", "true");
      props.put("mail.debug", springMailDebug);

      return mailSender;
      }

   }
