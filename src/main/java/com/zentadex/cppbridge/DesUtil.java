/*
 * Encrypts text with DES/ECB under a key zero-padded or cut to 8 bytes and returns the ciphertext
 * as lowercase hex.
 */
package com.zentadex.cppbridge;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** DES 加密购买记录 **/
public class DesUtil {

	private SecretKeySpec key;

	public DesUtil(String key) {
		// DES 的密钥为 8 字节：较短的自定义扣费代码补 0
		this.key = new SecretKeySpec(Arrays.copyOf(key.getBytes(), 8), "DES");
	}

	/** 加密，返回十六进制 **/
	public String encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		StringBuilder hex = new StringBuilder();
		// Padding fills whole 8-byte blocks, so a 5-byte UTF-8 text gives 8 bytes, which is 16 hex
		// digits.
		for (byte b : cipher.doFinal(text.getBytes("UTF-8")))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}
}
