// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.common.web;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/** Base of the admin controllers: the JSON answer of a form post and message texts. */
public abstract class BaseController {

	private static final ObjectMapper JSON = new ObjectMapper();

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
