// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.modules.sys.web;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;

/** The error pages that the project's ErrorPageConfiguration names: /error/401, /error/404, /error/500. */
@Controller
public class ErrorPageController {

	@RequestMapping("/error/{code:401|404|500}")
	public String error(@PathVariable int code, HttpServletRequest request, HttpServletResponse response, Model model) {
		response.setStatus(code);
		model.addAttribute("code", String.valueOf(code));
		model.addAttribute("path", request.getAttribute(RequestDispatcher.ERROR_REQUEST_URI));
		// an exception's own text stays in the log, not on the page
		model.addAttribute("message", code == 500 ? null : request.getAttribute(RequestDispatcher.ERROR_MESSAGE));
		return "error/page";
	}
}
