// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.modules.config;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.Filter;

import org.apache.shiro.spring.LifecycleBeanPostProcessor;
import org.apache.shiro.spring.security.interceptor.AuthorizationAttributeSourceAdvisor;
import org.apache.shiro.spring.web.ShiroFilterFactoryBean;
import org.apache.shiro.web.filter.InvalidRequestFilter;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Role;

import com.jeesite.common.shiro.filter.AdminAuthFilter;
import com.jeesite.common.shiro.realm.UserRealm;
import com.jeesite.common.shiro.session.SessionManager;
import com.jeesite.modules.sys.dao.RolePermissionDao;

/**
 * Shiro for the admin console: the user realm, the session manager, the filter that sends
 * unsigned requests under adminPath to the login page (every other path is open: those APIs do
 * their own checks), and @RequiresPermissions on the controllers.
 */
@Configuration
public class ShiroConfig {

	@Bean
	public static LifecycleBeanPostProcessor lifecycleBeanPostProcessor() {
		return new LifecycleBeanPostProcessor();
	}

	@Bean
	public UserRealm userRealm(ObjectProvider<RolePermissionDao> rolePermissionDao) {
		return new UserRealm(rolePermissionDao);
	}

	@Bean
	public SessionManager sessionManager(@Value("${server.servlet.session.timeout:30m}") Duration timeout) {
		return new SessionManager((int) Math.max(1, timeout.toMinutes()));
	}

	@Bean
	public DefaultWebSecurityManager securityManager(UserRealm userRealm, SessionManager sessionManager) {
		DefaultWebSecurityManager securityManager = new DefaultWebSecurityManager(userRealm);
		securityManager.setSessionManager(sessionManager);
		securityManager.setRememberMeManager(null);
		return securityManager;
	}

	@Bean
	public ShiroFilterFactoryBean shiroFilter(DefaultWebSecurityManager securityManager, @Value("${adminPath}") String adminPath) {
		ShiroFilterFactoryBean factory = new ShiroFilterFactoryBean();
		factory.setSecurityManager(securityManager);
		factory.setLoginUrl(adminPath + "/login");
		factory.setSuccessUrl(adminPath + "/index");
		// paths may carry Chinese (e.g. photo file names): only that check of the default guard is off
		InvalidRequestFilter invalidRequest = new InvalidRequestFilter();
		invalidRequest.setBlockNonAscii(false);
		Map<String, Filter> filters = new LinkedHashMap<>();
		filters.put("invalidRequest", invalidRequest);
		filters.put("adminAuth", new AdminAuthFilter());
		factory.setFilters(filters);
		Map<String, String> chain = new LinkedHashMap<>();
		chain.put(adminPath + "/login", "anon");
		chain.put(adminPath + "/logout", "anon");
		chain.put(adminPath + "/validCode", "anon");
		chain.put(adminPath + "/**", "adminAuth");
		chain.put("/**", "anon");
		factory.setFilterChainDefinitionMap(chain);
		return factory;
	}

	/**
	 * Applies @RequiresPermissions. Marked as infrastructure so that the one auto-proxy creator
	 * Spring Boot already has (the one of @Transactional) applies it too: each controller gets a
	 * single class-based proxy carrying both, instead of a proxy of a proxy.
	 */
	@Bean
	@Role(BeanDefinition.ROLE_INFRASTRUCTURE)
	public AuthorizationAttributeSourceAdvisor authorizationAttributeSourceAdvisor() {
		return new AuthorizationAttributeSourceAdvisor();
	}
}
