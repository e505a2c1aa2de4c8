// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.modules.sys.utils;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.stereotype.Component;

/**
 * Hands the Spring beans (services, DAOs) to the static utils of this package and to SpringUtils.
 * Being a bean factory post-processor, it is made before any other bean, so the utils work in every
 * bean.
 */
@Component("sysUtilsBeans")
public class Beans implements BeanFactoryPostProcessor {

	private static BeanFactory beanFactory;

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory factory) {
		beanFactory = factory;
	}

	public static <T> T get(Class<T> type) {
		if (beanFactory == null) {
			throw new IllegalStateException("The application context is not started yet");
		}
		return beanFactory.getBean(type);
	}
}
