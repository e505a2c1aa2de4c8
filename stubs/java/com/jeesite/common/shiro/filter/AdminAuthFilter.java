// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.common.shiro.filter;

import java.nio.charset.StandardCharsets;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.web.filter.authc.AuthenticationFilter;
import org.apache.shiro.web.util.WebUtils;

/**
 * Lets signed-in users through; sends others to the login page (remembering the page asked
 * for), or, for an ajax/JSON request, answers 401 with {"result":"login","message":...}.
 */
public class AdminAuthFilter extends AuthenticationFilter {

	@Override
	protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws Exception {
		HttpServletRequest req = WebUtils.toHttp(request);
		String accept = StringUtils.defaultString(req.getHeader("Accept"));
		if ("XMLHttpRequest".equalsIgnoreCase(req.getHeader("X-Requested-With"))
				|| (accept.contains("application/json") && !accept.contains("text/html"))) {
			HttpServletResponse res = WebUtils.toHttp(response);
			res.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			res.setContentType("application/json;charset=UTF-8");
			res.getOutputStream().write("{\"result\":\"login\",\"message\":\"未登录或登录已超时，请重新登录\"}".getBytes(StandardCharsets.UTF_8));
		} else {
			saveRequestAndRedirectToLogin(request, response);
		}
		return false;
	}
}
