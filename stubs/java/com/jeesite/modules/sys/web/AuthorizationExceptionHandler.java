// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.modules.sys.web;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authz.AuthorizationException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

/** A call refused by @RequiresPermissions (or made without sign-in) answers 401, shown by the 401 error page. */
@ControllerAdvice
public class AuthorizationExceptionHandler {

	@ExceptionHandler(AuthorizationException.class)
	public void unauthorized(AuthorizationException e, HttpServletResponse response) throws IOException {
		response.sendError(HttpServletResponse.SC_UNAUTHORIZED, e.getMessage());
	}
}
