/*
 * Wraps AesCipher behind a cached instance and turns every cipher failure into a null result after
 * logging.
 */
package com.dalvizo.copd.util.crypto;

import android.text.TextUtils;

import com.logging.log.Logger;

/**
 * 加/解密统一管理类
 * 
 *
 */
public class CryptoManager {
	/**
	 * 默认的加解密密钥
	 */
	private static String defaultKey = "YOUR_16_BYTE_KEY";
	private AesCipher cipher;
	private static CryptoManager instance;
	private String key;

	public CryptoManager(String key) {
		this.key = key;
		initCipher(key);
	}

	public static CryptoManager getInstance(String key) {
		// A new instance replaces the cached one whenever the key differs, null included; the same
		// key reuses it.
		if (instance == null || !TextUtils.equals(instance.key, key)) {
			instance = new CryptoManager(key);
		}
		return instance;
	}

	private void initCipher(String key) {
		if (cipher == null) {
			// A null key falls back to defaultKey.
			if (key == null) {
				cipher = new AesCipher(defaultKey);
			} else {
				cipher = new AesCipher(key);
			}
		}

	}

	/**
	 * 加密
	 * 
	 * @param src
	 * @return
	 */
	public String encrypt(String src) {
		try {
			return cipher.encrypt(src);
		} catch (Exception e) {
			System.out.println("中密出现异常");
		}
		return null;
	}

	/**
	 * 解密
	 * 
	 * @param des
	 * @return
	 */
	public String decrypt(String des) {
		try {
			return cipher.decrypt(des);
		} catch (Exception e) {
			Logger.error("解密出现异常");
		}
		// A wrong key, bad Base64 or broken padding all end here as null.
		return null;
	}
}
