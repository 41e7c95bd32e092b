/*
 * Carries an MD5 signature together with the appCode, securityCode and millisecond timestamp it
 * was built from. securityCode can be set but has no getter.
 */
package com.syrerex.gis.client.token;

/**
 * 请求GIS服务时携带的token
 */
public class Token {

	/**
	 * TokenUtil生成的签名
	 */
	private String token;

	private String appCode;

	private String securityCode;

	/**
	 * 生成token时的时间戳，单位为毫秒
	 */
	private long timestamp;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public void setSecurityCode(String securityCode) {
		this.securityCode = securityCode;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

}
