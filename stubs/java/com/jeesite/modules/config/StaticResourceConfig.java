// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.modules.config;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.TimeZone;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.thymeleaf.spring5.view.ThymeleafViewResolver;

/**
 * What the project's @EnableWebMvc turns off in Boot: classpath:/static/ served at /static/**, and
 * String bodies written as UTF-8 rather than ISO-8859-1, and JSON dates in the JVM's zone (Jackson's own is UTC);
 * and ${adminPath} in every page, as the templates' links use it.
 */
@Configuration
public class StaticResourceConfig implements WebMvcConfigurer {

	@Autowired
	public void setAdminPath(ThymeleafViewResolver resolver, @Value("${adminPath}") String adminPath) {
		resolver.addStaticVariable("adminPath", adminPath);
	}

	@Override
	public void addResourceHandlers(ResourceHandlerRegistry registry) {
		registry.addResourceHandler("/static/**").addResourceLocations("classpath:/static/");
	}

	@Override
	public void extendMessageConverters(List<HttpMessageConverter<?>> converters) {
		converters.stream().filter(c -> c instanceof StringHttpMessageConverter)
				.forEach(c -> ((StringHttpMessageConverter) c).setDefaultCharset(StandardCharsets.UTF_8));
		converters.stream().filter(c -> c instanceof MappingJackson2HttpMessageConverter)
				.forEach(c -> ((MappingJackson2HttpMessageConverter) c).getObjectMapper().setTimeZone(TimeZone.getDefault()));
	}
}
