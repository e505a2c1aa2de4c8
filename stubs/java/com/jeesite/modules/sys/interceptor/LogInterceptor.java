// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.modules.sys.interceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

import com.jeesite.modules.sys.entity.User;
import com.jeesite.modules.sys.utils.LogUtils;
import com.jeesite.modules.sys.utils.UserUtils;

/**
 * Saves a log row for each controller request of a signed-in user. The title is the permission
 * the handler requires, or "未知操作" when it requires none beyond being signed in; the type is
 * "access" for GET, "update" for other methods and "exception" when the handler threw.
 */
public class LogInterceptor implements HandlerInterceptor {

	public static final String UNKNOWN_TITLE = "未知操作";

	private static final Logger logger = LoggerFactory.getLogger(LogInterceptor.class);
	private static final String START_ATTR = LogInterceptor.class.getName() + ".start";

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
		request.setAttribute(START_ATTR, System.currentTimeMillis());
		return true;
	}

	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
		if (!(handler instanceof HandlerMethod)) {
			return;
		}
		try {
			User user = UserUtils.getUser();
			if (user.getUserCode() == null) {
				return;
			}
			Object start = request.getAttribute(START_ATTR);
			Long executeTime = start instanceof Long ? System.currentTimeMillis() - (Long) start : null;
			String type = ex != null ? "exception" : "GET".equals(request.getMethod()) ? "access" : "update";
			LogUtils.saveLog(user, request, title((HandlerMethod) handler), type, executeTime, ex);
		} catch (RuntimeException e) {
			logger.warn("Could not save the log of {}: {}", request.getRequestURI(), e.toString());
		}
	}

	private static String title(HandlerMethod handler) {
		RequiresPermissions permissions = handler.getMethodAnnotation(RequiresPermissions.class);
		if (permissions == null) {
			permissions = handler.getBeanType().getAnnotation(RequiresPermissions.class);
		}
		if (permissions == null || (permissions.value().length == 1 && "user".equals(permissions.value()[0]))) {
			return UNKNOWN_TITLE;
		}
		return String.join(",", permissions.value());
	}
}
