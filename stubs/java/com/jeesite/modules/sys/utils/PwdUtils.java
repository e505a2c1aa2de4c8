// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.modules.sys.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * Login password hashes: 16 hex digits of random salt followed by the hex SHA-256 of salt and
 * password, iterated 1024 times.
 */
public class PwdUtils {

	private static final int SALT_SIZE = 8;
	private static final int ITERATIONS = 1024;
	private static final SecureRandom RANDOM = new SecureRandom();

	/** The stored form of a plain password. */
	public static String encryptPassword(String plainPassword) {
		byte[] salt = new byte[SALT_SIZE];
		RANDOM.nextBytes(salt);
		return Hex.encodeHexString(salt) + Hex.encodeHexString(hash(salt, plainPassword));
	}

	/** Whether the plain password is the one the stored form was made from. */
	public static boolean validatePassword(String plainPassword, String password) {
		if (plainPassword == null || password == null || password.length() != SALT_SIZE * 2 + 64) {
			return false;
		}
		try {
			byte[] salt = Hex.decodeHex(password.substring(0, SALT_SIZE * 2));
			byte[] expected = Hex.decodeHex(password.substring(SALT_SIZE * 2));
			return MessageDigest.isEqual(expected, hash(salt, plainPassword));
		} catch (DecoderException e) {
			return false;
		}
	}

	private static byte[] hash(byte[] salt, String plainPassword) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(salt);
			byte[] result = digest.digest(plainPassword.getBytes(StandardCharsets.UTF_8));
			for (int i = 1; i < ITERATIONS; i++) {
				digest.reset();
				result = digest.digest(result);
			}
			return result;
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
