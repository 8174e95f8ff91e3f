/*
 * Static access to the Spring application context for code that Spring does not create (filters,
 * modules, entities, tags, helpers). SpringConfig declares one instance as a bean; Spring hands it
 * the context on start-up, and from then on getBean looks beans up by name. Outside a running
 * context (stand-alone programs) or for an unknown name, getBean returns null.
 */
package com.ralvovio.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class SpringApplicationContext implements ApplicationContextAware {

	private static final Logger log = LoggerFactory.getLogger(SpringApplicationContext.class);

	private static ApplicationContext CONTEXT;

	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		setContext(context);
	}

	private static synchronized void setContext(ApplicationContext context) {
		CONTEXT = context;
	}

	/**
	 * The bean with the given name, for example getBean("userService"); null when there is no
	 * context yet or no bean of that name.
	 */
	public static Object getBean(String beanName) {
		ApplicationContext context = CONTEXT;
		if (context == null) {
			log.warn("No Spring application context; cannot look up bean '" + beanName + "'");
			return null;
		}
		if (!context.containsBean(beanName)) {
			log.warn("No bean named '" + beanName + "'");
			return null;
		}
		return context.getBean(beanName);
	}

	public static ApplicationContext getCONTEXT() {
		return CONTEXT;
	}
}
