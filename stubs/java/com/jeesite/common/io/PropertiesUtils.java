// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.common.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.springframework.beans.factory.config.YamlProcessor.MatchStatus;
import org.springframework.beans.factory.config.YamlPropertiesFactoryBean;
import org.springframework.core.io.ClassPathResource;

/**
 * The settings of the classpath's application.yml (flattened to dotted keys), then those of
 * application.properties, read once. Documents of the yml that belong to a profile are left out.
 */
public class PropertiesUtils {

	private static volatile PropertiesUtils instance;

	private final Properties properties = new Properties();

	private PropertiesUtils() {
		ClassPathResource yml = new ClassPathResource("application.yml");
		if (yml.exists()) {
			YamlPropertiesFactoryBean factory = new YamlPropertiesFactoryBean();
			factory.setResources(yml);
			factory.setDocumentMatchers(p -> p.containsKey("spring.config.activate.on-profile")
					|| p.containsKey("spring.profiles") ? MatchStatus.NOT_FOUND : MatchStatus.FOUND);
			properties.putAll(factory.getObject());
		}
		ClassPathResource props = new ClassPathResource("application.properties");
		if (props.exists()) {
			try (InputStream in = props.getInputStream()) {
				Properties p = new Properties();
				p.load(in);
				properties.putAll(p);
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read application.properties", e);
			}
		}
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
