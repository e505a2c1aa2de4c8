// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.common.codec;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;

/**
 * DES encryption of short texts (openids, QR codes) with a text key. The result is lower-case hex,
 * so it can travel in URL paths, and the same text and key always give the same result.
 */
public class DesUtils {

	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	/** The 8-byte DES key: the first bytes of the MD5 of the key text, so every character counts. */
	private static SecretKeySpec key(String key) throws GeneralSecurityException {
		byte[] md5 = MessageDigest.getInstance("MD5").digest(StringUtils.defaultString(key).getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(Arrays.copyOf(md5, 8), "DES");
	}

	/** Encrypts the text; null and empty text come back as they are. */
	public static String encode(String data, String key) {
		if (StringUtils.isEmpty(data)) {
			return data;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key(key));
			return HexFormat.of().formatHex(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Decrypts what {@link #encode} gave with the same key. Null and blank text come back as they
	 * are; text that is not such a result (wrong key, not hex, cut short) gives an empty string.
	 */
	public static String decode(String data, String key) {
		if (StringUtils.isBlank(data)) {
			return data;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key(key));
			return new String(cipher.doFinal(HexFormat.of().parseHex(data.trim())), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException | GeneralSecurityException e) {
			return "";
		}
	}
}
