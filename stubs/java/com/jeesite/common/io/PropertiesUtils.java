// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.common.io;

import java.util.Properties;

import org.springframework.beans.factory.config.YamlPropertiesFactoryBean;
import org.springframework.core.io.ClassPathResource;

/** The settings of the classpath's application.yml (flattened to dotted keys), read once. */
public class PropertiesUtils {

	private static volatile PropertiesUtils instance;

	private final Properties properties = new Properties();

	private PropertiesUtils() {
		YamlPropertiesFactoryBean factory = new YamlPropertiesFactoryBean();
		factory.setResources(new ClassPathResource("application.yml"));
		properties.putAll(factory.getObject());
	}

	public static PropertiesUtils getInstance() {
		if (instance == null) {
			synchronized (PropertiesUtils.class) {
				if (instance == null) {
					instance = new PropertiesUtils();
				}
			}
		}
		return instance;
	}

	/** All settings read. */
	public Properties getProperties() {
		return properties;
	}

	/** One setting as text, or null when it is not set. */
	public String getProperty(String key) {
		Object value = properties.get(key);
		return value == null ? null : value.toString();
	}
}
