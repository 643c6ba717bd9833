/*
 * Encrypts a string with a key and IV both derived from a shared random string, and computes MD5
 * hex digests. It is a lazily created singleton that holds no state between calls.
 */
package com.belvarel.NanshaYinXiang.provider;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * 密码加密：以服务器下发的随机串为密钥做 AES-256 加密
 * <p>
 * The key is SHA-256 of the random, the IV the MD5 of it; AES/CBC/PKCS5Padding, Base64 output.
 */
public class AES256Encryption {

	private static AES256Encryption sInstance;

	public static AES256Encryption getInstance() {
		if (sInstance == null) {
			sInstance = new AES256Encryption();
		}
		return sInstance;
	}

	public String encrypt(String plain, String random) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The same random always yields the same key and IV, so equal plaintexts encrypt to equal
		// output for that random.
		byte[] seed = random.getBytes("UTF-8");
		cipher.init(Cipher.ENCRYPT_MODE,
				new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(seed), "AES"),
				new IvParameterSpec(Arrays.copyOf(MessageDigest.getInstance("MD5").digest(seed), 16)));
		return new String(Base64.encodeBase64(cipher.doFinal(plain.getBytes("UTF-8"))), "UTF-8");
	}

	/**
	 * MD5 of a string that already carries the app's key, as lowercase hex.
	 */
	public String stringToMD5(String s) throws Exception {
		return md5Hex(s);
	}

	/**
	 * MD5 of a plain string, as lowercase hex.
	 */
	public String stringToMD5WithNoKey(String s) throws Exception {
		return md5Hex(s);
	}

	private String md5Hex(String s) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest)
			hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}
}
