/*
 * Resolves ${...} placeholders in bean definitions from key/value pairs that the propertiesDao
 * bean loads, rather than from property files.
 */
package com.ralvovio.webapp.admin.spring.configuration;

import com.ralvovio.util.ReferentialProperties;
import com.ralvovio.webapp.dao.PropertiesDAO;

import java.util.Map;
import java.util.Properties;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;

public class DbPropertySourcesPlaceholderConfigurer extends PropertySourcesPlaceholderConfigurer
   {

   @Override
   public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException
      {
      // Fetching the bean here creates propertiesDao and its dependencies before any placeholder
      // is resolved, so those beans cannot rely on placeholders this configurer supplies.
      PropertiesDAO propertiesDao = (PropertiesDAO) beanFactory.getBean("propertiesDao");

      Properties properties = new Properties();
      Map<String, String> map = propertiesDao.getAllProperties();

      properties.putAll(map);

      ReferentialProperties referentialProperties = new ReferentialProperties(properties);

      // Local properties must be set before super runs, because the parent reads them when it
      // builds its property sources.
      setProperties(new ReferentialProperties(referentialProperties));

      // Resume normal processing
      super.postProcessBeanFactory(beanFactory);
      }
   }
