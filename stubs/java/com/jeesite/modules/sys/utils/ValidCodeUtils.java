// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.modules.sys.utils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;

/** Checks a captcha answer against the text the captcha image stored in the session. */
public class ValidCodeUtils {

	/** The session attribute holding the text of the last captcha image shown. */
	public static final String VALID_CODE = "validCode";

	/** Whether the answer matches (ignoring case); a matched text is used up. */
	public static boolean validate(HttpServletRequest request, String validCode) {
		HttpSession session = request.getSession(false);
		Object code = session != null ? session.getAttribute(VALID_CODE) : null;
		if (code == null || StringUtils.isBlank(validCode) || !validCode.trim().equalsIgnoreCase(code.toString())) {
			return false;
		}
		session.removeAttribute(VALID_CODE);
		return true;
	}
}
