// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.common.lang;

import java.security.SecureRandom;

/** String helpers: those of commons-lang3, plus random digit strings. */
public class StringUtils extends org.apache.commons.lang3.StringUtils {

	private static final SecureRandom RANDOM = new SecureRandom();

	/** A string of {@code length} random decimal digits, e.g. an SMS verification code. */
	public static String getRandomNum(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append((char) ('0' + RANDOM.nextInt(10)));
		}
		return sb.toString();
	}
}
