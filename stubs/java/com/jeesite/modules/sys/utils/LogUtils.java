// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.modules.sys.utils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

import com.jeesite.common.idgen.IdGen;
import com.jeesite.modules.sys.dao.LogDao;
import com.jeesite.modules.sys.entity.User;

/**
 * Writes operation log rows (js_sys_log). The row's create_by is the user's login code, which is
 * what the admin log list filters on.
 */
public class LogUtils {

	/** Logs an operation of the user; the request, when given, adds where it came from. */
	public static void saveLog(User user, HttpServletRequest request, String logTitle, String logType) {
		saveLog(user, request, logTitle, logType, null, null);
	}

	/** As above, with how long the request took and the exception it ended with. */
	public static void saveLog(User user, HttpServletRequest request, String logTitle, String logType,
			Long executeTime, Throwable exception) {
		Map<String, Object> log = new HashMap<>();
		log.put("id", IdGen.uuid());
		log.put("logType", logType);
		log.put("logTitle", StringUtils.abbreviate(logTitle, 500));
		log.put("createBy", user != null ? user.getLoginCode() : null);
		log.put("createByName", user != null ? user.getUserName() : null);
		log.put("createDate", new Date());
		log.put("executeTime", executeTime);
		log.put("exceptionInfo", exception != null ? ExceptionUtils.getStackTrace(exception) : null);
		if (request != null) {
			log.put("requestUri", StringUtils.abbreviate(request.getRequestURI(), 500));
			log.put("requestMethod", request.getMethod());
			log.put("requestParams", params(request));
			log.put("remoteAddr", request.getRemoteAddr());
			log.put("serverAddr", request.getServerName() + ":" + request.getServerPort());
			log.put("userAgent", StringUtils.abbreviate(request.getHeader("User-Agent"), 500));
		}
		Beans.get(LogDao.class).insertLog(log);
	}

	/** The request parameters as a=1&b=2, with the values of password-like ones hidden. */
	private static String params(HttpServletRequest request) {
		StringBuilder sb = new StringBuilder();
		request.getParameterMap().forEach((name, values) -> {
			boolean secret = StringUtils.containsIgnoreCase(name, "password") || StringUtils.containsIgnoreCase(name, "pwd");
			sb.append(sb.length() > 0 ? "&" : "").append(name).append('=')
					.append(secret ? "*" : StringUtils.join(values, ","));
		});
		return sb.toString();
	}
}
