/*
 * Encrypts and decrypts strings with Jasypt's PBEWithMD5AndDES, using a password that Spring
 * injects through the instance setter into a static field. The static methods therefore only work
 * after Spring has created this component.
 */
package com.dralara.kjg.web.sys.utils;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Jasypt 字符串加解密，口令取自 jasypt.encryptor.password
 */
@Component
public class JasyptUtil {

	private static String password;

	@Value("${jasypt.encryptor.password}")
	public void setPassword(String pwd) {
		password = pwd;
	}

	/**
	 * A new encryptor is built on every call, so each call uses whatever password is set at that
	 * moment.
	 */
	private static StandardPBEStringEncryptor encryptor() {
		StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
		encryptor.setAlgorithm("PBEWithMD5AndDES");
		encryptor.setPassword(password);
		return encryptor;
	}

	public static String encrypt(String plain) {
		return encryptor().encrypt(plain);
	}

	public static String decrypt(String cipher) {
		return encryptor().decrypt(cipher);
	}
}
