/*
 * Prepares request parameters for signing. paraFilter drops blank values and the sign key, and
 * createLinkString joins the remaining pairs sorted by key. Running paraFilter first keeps the
 * sign value and empty fields out of the joined string.
 */
package com.dralara.kjg.web.sys.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 接口签名工具：过滤参数并按参数名排序拼成待签名串
 */
public class SignUtil {

	/**
	 * 去掉空值和签名参数（sign），返回新的参数Map
	 */
	public static Map<String, String> paraFilter(Map<String, String> params) {
		Map<String, String> result = new HashMap<>();
		if (null == params) {
			return result;
		}
		for (Map.Entry<String, String> e : params.entrySet()) {
			String value = e.getValue();
			// The sign key matches ignoring case, so SIGN and Sign are dropped too; values of only
			// whitespace count as empty.
			if (null == value || value.trim().isEmpty() || "sign".equalsIgnoreCase(e.getKey())) {
				continue;
			}
			result.put(e.getKey(), value);
		}
		return result;
	}

	/**
	 * 参数名按字典序排序后拼成 "k1=v1&k2=v2"，无参数时为空串
	 */
	public static String createLinkString(Map<String, String> params) {
		List<String> keys = new ArrayList<>(params.keySet());
		// Keys sort in String natural order, so uppercase comes before lowercase; values are not
		// URL-encoded, and {b=2, a=1} gives a=1&b=2.
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(key).append('=').append(params.get(key));
		}
		return sb.toString();
	}
}
