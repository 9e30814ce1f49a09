/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, carrying the ciphertext
 * as Base64 text.
 */
package com.dalvizo.copd.util.crypto;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密算法实现类
 * 
 *
 */
public class AesCipher {
	private final String charset = "UTF-8";
	
	/** 加密算法**/
	private final String algorithm = "AES";
	/**
	 * 转换方式 -- 实际上使用的加密算法 / 工作模式 / 填充模式
	 */
	private final String transformation = "AES/CBC/PKCS5Padding";
	/** 密钥，同时用作初始化向量 **/
	private String key = "";

	public AesCipher(String key) {
		this.key = key;
	}

	public String encrypt(String plainText) throws Exception {
		// The key's bytes serve as both key and IV, and a CBC IV must be 16 bytes. So only a
		// 16-byte key lets init succeed; other lengths throw.
		SecretKeySpec sKeySpec = new SecretKeySpec(key.getBytes(), algorithm);
		IvParameterSpec iv = new IvParameterSpec(key.getBytes());
		Cipher cipher = Cipher.getInstance(this.transformation);
		cipher.init(Cipher.ENCRYPT_MODE, sKeySpec, iv);
		byte[] plainTextBytes = plainText.getBytes();
		// Padding rounds up to the next 16-byte block, so 5 bytes become 16 and 16 bytes become
		// 32. The result is then Base64 text, which DEFAULT breaks into lines.
		byte[] cipherTextBytes = cipher.doFinal(plainTextBytes);
		return Base64.encodeToString(cipherTextBytes, Base64.DEFAULT);
	}

	public String decrypt(String base64CipherText) throws Exception {
		byte[] encryptedText = Base64.decode(base64CipherText, Base64.DEFAULT);

		SecretKeySpec sKeySpec = new SecretKeySpec(key.getBytes(), algorithm);
		IvParameterSpec iv = new IvParameterSpec(key.getBytes());
		Cipher cipher = Cipher.getInstance(this.transformation);
		cipher.init(Cipher.DECRYPT_MODE, sKeySpec, iv);
		byte[] allByte = cipher.doFinal(encryptedText);
		return new String(allByte, charset);
	}
}
