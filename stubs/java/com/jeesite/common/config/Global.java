// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.common.config;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.env.Environment;

import com.jeesite.common.io.PropertiesUtils;

/**
 * Application settings for static code: read from Spring's Environment once the context has
 * handed it over (see com.jeesite.modules.config.GlobalEnvironment), before that from the
 * application.yml read by {@link PropertiesUtils}.
 */
public class Global {

	/** The text of "true" and "false", e.g. as the result of renderResult. */
	public static final String TRUE = "true";
	public static final String FALSE = "false";

	private static volatile Environment environment;

	public static void setEnvironment(Environment environment) {
		Global.environment = environment;
	}

	/** The setting, or an empty string when it is not set. */
	public static String getConfig(String key) {
		Environment env = environment;
		String value = env != null ? env.getProperty(key) : PropertiesUtils.getInstance().getProperty(key);
		return value == null ? "" : value;
	}

	/** The setting, or the default when it is not set or blank. */
	public static String getConfig(String key, String defaultValue) {
		String value = getConfig(key);
		return StringUtils.isBlank(value) ? defaultValue : value;
	}

	/** The path prefix of the front (WeChat) pages, setting frontPath. */
	public static String getFrontPath() {
		return getConfig("frontPath");
	}
}
