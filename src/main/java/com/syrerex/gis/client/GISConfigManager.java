package com.syrerex.gis.client;

import com.syrerex.gis.client.token.Token;
import com.syrerex.gis.client.token.TokenUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 
 * GIS配置管理类
 * 
 */
public class GISConfigManager {
	
	private static GISConfigManager instance = null;
	
	private Properties properties = null;

	/**
	 * GIS服务器的具体server路径,如http://localhost:8080/testGisServer/gis.cell
	 */
	private String remoteGisUrl = "default";

	/**
	 * 请求时需要带上的参数appCode
	 */
	private String appCode = "default";

	/**
	 * 请求token时需要传递的参数
	 */
	private String securityCode = "default";

	/**
	 * token有效时间，单位为毫秒
	 */
	private long tokenValidTime = 1000 * 60 * 5;
	
	/**
	 * Each setting keeps its field initializer when its key is absent from the properties file.
	 */
	private GISConfigManager(Properties properties) {
		this.properties = properties;
		this.remoteGisUrl = properties.getProperty("gisServerRestRootUrl", remoteGisUrl);
		this.appCode = properties.getProperty("appCode", appCode);
		this.securityCode = properties.getProperty("securityCode", securityCode);
		// tokenValidTime is in milliseconds. The default 1000 * 60 * 5 is 300000 ms, five minutes.
		// A non-numeric value makes Long.valueOf throw NumberFormatException.
		this.tokenValidTime = Long.valueOf(properties.getProperty("tokenValidTime", String.valueOf(tokenValidTime)));
	}
	
	
	
	public static GISConfigManager getInstance() {
		if (instance == null) {
			InputStream is = GISConfigManager.class.getClassLoader().getResourceAsStream("gisServerConfig.properties");
			Properties properties = new Properties();
			try {
				// Without the file on the classpath, every setting keeps its field initializer.
				if (is != null) {
					properties.load(is);
				}
				// instance is assigned only after a successful load, so after an IOException this
				// call returns null and the next call tries loading again.
				instance = new GISConfigManager(properties);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return instance;
	}

	public Token createToken() {
		// The same timestamp is hashed into the token and stored on it, so the URL sends the value
		// the token was built from.
		long timestamp = System.currentTimeMillis();
		String tokenString = TokenUtil.createToken(appCode, securityCode, String.valueOf(timestamp));
		Token tokenObj = new Token();
		tokenObj.setToken(tokenString);
		tokenObj.setAppCode(appCode);
		tokenObj.setSecurityCode(securityCode);
		tokenObj.setTimestamp(timestamp);
		return tokenObj;
	}

	public String getServerRootUrl(Token token) {
		// remoteGisUrl is expected to have no query part because "?" is added here. Values are
		// appended without URL encoding.
		return remoteGisUrl + "?token=" + token.getToken() + "&appCode=" + token.getAppCode() + "&timestamp=" + token.getTimestamp();
	}

	public String getAppCode() {
		return appCode;
	}

	public long getTokenValidTime() {
		return tokenValidTime;
	}

}
