/*
 * Rejects cross-site admin requests. preHandle takes the Origin header and falls back to Referer.
 * It lets the request through unless that source parses to a host other than the request's server
 * name. In that case it logs a warning, answers 403 and stops the handler chain.
 */
package com.dralara.kjg.web.config;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * 后台 CSRF 拦截器：请求带 Origin 或 Referer 头时，其主机须与本次请求的主机一致，否则返回 403；
 * 两个头都没有的请求放行
 */
public class CsrfInterceptor implements HandlerInterceptor {

	private static final Logger logger = LoggerFactory.getLogger(CsrfInterceptor.class);

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		String source = request.getHeader("Origin");
		// A literal "null" Origin is handled like a missing one, so the Referer decides.
		if (null == source || source.isEmpty() || "null".equals(source)) {
			source = request.getHeader("Referer");
		}
		if (null == source || source.isEmpty() || sameHost(source, request)) {
			return true;
		}
		logger.warn("CSRF 拦截：{} {} 来源 {}", request.getMethod(), request.getRequestURI(), source);
		response.sendError(HttpServletResponse.SC_FORBIDDEN, "非法的跨站请求");
		return false;
	}

	private static boolean sameHost(String source, HttpServletRequest request) {
		try {
			String host = URI.create(source.trim()).getHost();
			return null != host && host.equalsIgnoreCase(request.getServerName());
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
