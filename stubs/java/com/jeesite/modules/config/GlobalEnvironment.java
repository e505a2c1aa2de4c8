// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.modules.config;

import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

import com.jeesite.common.config.Global;

/**
 * Hands Spring's Environment to {@link Global}. Being a bean factory post-processor, it runs
 * before the ordinary beans are made, so these already read the full settings (profiles, arguments).
 */
@Component
public class GlobalEnvironment implements BeanFactoryPostProcessor {

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) {
		Global.setEnvironment(beanFactory.getBean(ConfigurableApplicationContext.ENVIRONMENT_BEAN_NAME, Environment.class));
	}
}
