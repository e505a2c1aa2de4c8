// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.modules.sys.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.UnavailableSecurityManagerException;
import org.apache.shiro.session.InvalidSessionException;
import org.apache.shiro.subject.Subject;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

import com.jeesite.common.config.Global;
import com.jeesite.modules.sys.entity.User;
import com.jeesite.modules.sys.service.UserService;

/**
 * The signed-in user and users by code or login code. Within one web request a user read once is
 * kept (until clearCache); across requests every read goes to the database. The Shiro principal
 * may be the User or its login code.
 */
public class UserUtils {

	/** How long an SSO token from getSsoToken is accepted, in milliseconds. */
	public static final long SSO_TOKEN_TTL = 5 * 60 * 1000L;

	private static final String CACHE_ATTR = UserUtils.class.getName() + ".cache";
	private static byte[] ssoKey;

	/** The Shiro subject of the current thread. */
	public static Subject getSubject() {
		return SecurityUtils.getSubject();
	}

	/** The signed-in user, or an empty User (all fields null) when nobody is signed in. */
	public static User getUser() {
		User user = null;
		try {
			Object principal = SecurityUtils.getSubject().getPrincipal();
			if (principal instanceof User) {
				user = get(((User) principal).getUserCode());
			} else if (principal != null) {
				user = getByLoginCode(principal.toString());
			}
		} catch (UnavailableSecurityManagerException | InvalidSessionException e) {
			// no security manager on this thread (e.g. a scheduled job) or the session is gone
		}
		return user != null ? user : new User();
	}

	/** The user with this user code, or null. */
	public static User get(String userCode) {
		if (StringUtils.isBlank(userCode)) {
			return null;
		}
		return cached("code:" + userCode, () -> Beans.get(UserService.class).get(userCode));
	}

	/** The user with this login code that is not deleted, or null. */
	public static User getByLoginCode(String loginCode) {
		if (StringUtils.isBlank(loginCode)) {
			return null;
		}
		return cached("login:" + loginCode, () -> {
			User where = new User();
			where.setLoginCode(loginCode);
			return Beans.get(UserService.class).getByLoginCode(where);
		});
	}

	/** Forgets the copies of this user kept in the current request. */
	public static void clearCache(User user) {
		Map<String, User> cache = cache();
		if (cache != null && user != null) {
			cache.remove("code:" + user.getUserCode());
			cache.remove("login:" + user.getLoginCode());
		}
	}

	/** A token that signs in this login code without its password (see isValidSsoToken). */
	public static String getSsoToken(String loginCode) {
		String time = String.valueOf(System.currentTimeMillis());
		return time + "." + sign(loginCode + "." + time);
	}

	/** Whether the token came from getSsoToken for this login code less than SSO_TOKEN_TTL ago. */
	public static boolean isValidSsoToken(String loginCode, String ssoToken) {
		if (loginCode == null || ssoToken == null || !ssoToken.matches("\\d+\\.[0-9a-f]+")) {
			return false;
		}
		String time = StringUtils.substringBefore(ssoToken, ".");
		long age = System.currentTimeMillis() - Long.parseLong(time);
		String expected = sign(loginCode + "." + time);
		return age >= 0 && age <= SSO_TOKEN_TTL && MessageDigest.isEqual(
				expected.getBytes(StandardCharsets.US_ASCII), StringUtils.substringAfter(ssoToken, ".").getBytes(StandardCharsets.US_ASCII));
	}

	/** HMAC-SHA256 with the setting shiro.sso.secretKey, or a random key of this process. */
	private static synchronized String sign(String text) {
		if (ssoKey == null) {
			String configured = Global.getConfig("shiro.sso.secretKey");
			ssoKey = configured.getBytes(StandardCharsets.UTF_8);
			if (configured.isEmpty()) {
				ssoKey = new byte[32];
				new SecureRandom().nextBytes(ssoKey);
			}
		}
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(ssoKey, "HmacSHA256"));
			return Hex.encodeHexString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, User> cache() {
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		if (attributes == null) {
			return null;
		}
		Map<String, User> cache = (Map<String, User>) attributes.getAttribute(CACHE_ATTR, RequestAttributes.SCOPE_REQUEST);
		if (cache == null) {
			cache = new HashMap<>();
			attributes.setAttribute(CACHE_ATTR, cache, RequestAttributes.SCOPE_REQUEST);
		}
		return cache;
	}

	private static User cached(String key, Supplier<User> loader) {
		Map<String, User> cache = cache();
		User user = cache != null ? cache.get(key) : null;
		if (user == null) {
			user = loader.get();
			if (user != null && cache != null) {
				cache.put(key, user);
			}
		}
		return user;
	}
}
