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
 * so it can travel in URL paths, and the same text and key always give the same result. The text is
 * padded to whole 16-byte blocks (PKCS#7), so a code comes out as 32 or 64 hex digits, the lengths
 * the QR pages accept.
 */
public class DesUtils {

	private static final String TRANSFORMATION = "DES/ECB/NoPadding";

	private static final int BLOCK = 16;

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
			byte[] text = data.getBytes(StandardCharsets.UTF_8);
			int pad = BLOCK - text.length % BLOCK;
			byte[] padded = Arrays.copyOf(text, text.length + pad);
			Arrays.fill(padded, text.length, padded.length, (byte) pad);
			return HexFormat.of().formatHex(cipher.doFinal(padded));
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
			byte[] padded = cipher.doFinal(HexFormat.of().parseHex(data.trim()));
			int pad = padded.length == 0 ? 0 : padded[padded.length - 1];
			if (pad < 1 || pad > BLOCK || padded.length % BLOCK != 0) {
				return "";
			}
			for (int i = padded.length - pad; i < padded.length; i++) {
				if (padded[i] != pad) {
					return "";
				}
			}
			return new String(padded, 0, padded.length - pad, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException | GeneralSecurityException e) {
			return "";
		}
	}
}
