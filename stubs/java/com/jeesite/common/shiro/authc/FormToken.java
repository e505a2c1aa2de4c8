// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.common.shiro.authc;

import org.apache.shiro.authc.UsernamePasswordToken;

/**
 * The sign-in form's token: login code and password, or login code and an SSO token from
 * UserUtils.getSsoToken in place of the password.
 */
public class FormToken extends UsernamePasswordToken {

	private static final long serialVersionUID = 1L;

	private String ssoToken;

	public FormToken() {
	}

	public FormToken(String username, char[] password, boolean rememberMe, String host) {
		super(username, password, rememberMe, host);
	}

	public String getSsoToken() {
		return ssoToken;
	}

	public void setSsoToken(String ssoToken) {
		this.ssoToken = ssoToken;
	}
}
