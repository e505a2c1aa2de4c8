// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.common.shiro.session;

import org.apache.shiro.web.session.mgt.DefaultWebSessionManager;

/**
 * The web session manager of the admin console: the session id travels only in its cookie
 * (never in URLs), and sessions time out after the given minutes without use.
 */
public class SessionManager extends DefaultWebSessionManager {

	public static final String SESSION_COOKIE = "kjg.session.id";

	public SessionManager(int timeoutMinutes) {
		setSessionIdUrlRewritingEnabled(false);
		getSessionIdCookie().setName(SESSION_COOKIE);
		setGlobalSessionTimeout(timeoutMinutes * 60 * 1000L);
	}
}
