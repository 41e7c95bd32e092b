package com.syrerex.gis.client.token;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * token生成工具
 */
public class TokenUtil {

	/**
	 * 生成token：appCode + securityCode + timestamp 的MD5（UTF-8字节，小写十六进制）
	 * 
	 * @param appCode
	 * @param securityCode
	 * @param timestamp
	 * @return token
	 */
	public static String createToken(String appCode, String securityCode, String timestamp) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] digest = md5.digest((appCode + securityCode + timestamp).getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform is required to support MD5.
			throw new IllegalStateException(e);
		}
	}

}
