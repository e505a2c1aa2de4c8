// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.common.web;

import java.beans.PropertyEditorSupport;
import java.text.ParseException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/** Base of the admin controllers: the JSON answer of a form post and message texts. */
public abstract class BaseController {

	private static final ObjectMapper JSON = new ObjectMapper();

	/** Request fields bound to a Date: yyyy-MM-dd, with HH:mm or HH:mm:ss after it or not, or HH:mm alone (a visit time); blank is null. */
	@InitBinder
	protected void initBinder(WebDataBinder binder) {
		binder.registerCustomEditor(Date.class, new PropertyEditorSupport() {
			@Override
			public void setAsText(String text) {
				try {
					setValue(text == null || text.isBlank() ? null
							: DateUtils.parseDateStrictly(text.trim(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "HH:mm"));
				} catch (ParseException e) {
					throw new IllegalArgumentException(e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * The answer of an admin form post, as JSON text: {"result":"true","message":"..."}, where
	 * result is "true" (Global.TRUE) on success and "false" (Global.FALSE) otherwise.
	 */
	protected String renderResult(String result, String message) {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("result", result);
		map.put("message", message);
		try {
			return JSON.writeValueAsString(map);
		} catch (JsonProcessingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The message with {0}, {1}, ... replaced by the arguments. */
	protected String text(String message, String... args) {
		String text = message;
		for (int i = 0; text != null && i < args.length; i++) {
			text = text.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return text;
	}
}
