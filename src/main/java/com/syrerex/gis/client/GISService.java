package com.syrerex.gis.client;

import com.syrerex.gis.client.request.URLRequest;
import com.syrerex.gis.client.token.Token;

import java.io.File;
import java.util.Map;

/**
 * GIS服务调用；
 */
public class GISService {
    /**
     * These are the serviceCode values that tell the server which service a request is for.
     */
    private String BASEMAP = "basemap";
    private String WMSMAP = "wmsmap";
    private String WFSMAP = "wfsmap";
    private String GEOMETRYSERVER = "geometryServer";
    private String APPLAYER = "layerDirectory";
    private String EXPORTLAYER = "layerExport";
    private String IMPORTLAYER = "layerImport";
    private String VECTORDATA = "vectordata";
	
	private Token token; 
	private GISConfigManager configManager;
	
	public GISService() {
		configManager = GISConfigManager.getInstance();
		// The first token is made here. After that it is replaced only by refreshToken.
		token = configManager.createToken();
	}
	private void refreshToken(){
		// A token is renewed only when its age is strictly greater than the valid time. With
		// 300000 ms, a token made at t=0 is still reused at t=300000 and replaced from t=300001
		// on.
		if(System.currentTimeMillis() - token.getTimestamp() > configManager.getTokenValidTime()){
			token = configManager.createToken();
		}
	}
	
	/**
	 * 基础影像地图服务
	 * 
	 * @param filePath
	 * @param mapName
	 * @param level
	 * @param row
	 * @param col
	 */
	public boolean basemap(String filePath, String mapName, int level, int row, int col) {
		// Every public call refreshes first, so the built URL carries a token inside its validity
		// window.
		refreshToken();
		StringBuilder url = new StringBuilder(configManager.getServerRootUrl(token));
		url.append("&serviceCode=").append(BASEMAP)
		   .append("&mapName=").append(mapName)
		   .append("&level=").append(level)
		   .append("&col=").append(col)
		   .append("&row=").append(row);
		URLRequest urlRequest = new URLRequest(url.toString());
		return urlRequest.doPostToFile(filePath);
	}
	
		
	/**
	 * gis-wmsmap服务
	 * 
	 * @param filePath
	 * @param mapName
	 * @param bbox
	 * @param size
	 * @param layers
	 */
	public boolean wmsmap(String filePath, String mapName, String bbox, String size, String layers) {
		refreshToken();
		// Only png is ever requested, so filePath receives PNG image bytes.
		String format = "png";
		StringBuilder url = new StringBuilder(configManager.getServerRootUrl(token));
		url.append("&serviceCode=").append(WMSMAP)
			.append("&mapName=").append(mapName)
			.append("&format=").append(format)
			.append("&bbox=").append(bbox)
			.append("&size=").append(size)
			.append("&layers=").append(layers);
		URLRequest request = new URLRequest(url.toString());		
		return request.doPostToFile(filePath);
	}
	
	
	/**
	 * 要素地图服务.
	 * 
	 * @param layerCode
	 * @param operateType 操作类型
	 */
	public String wfsmap(String layerCode, String operateType, Map<String, String> paramsMap){
		refreshToken();
		// layerCode and operateType go into the URL unencoded. paramsMap is sent separately as the
		// form body.
		String urlStr = configManager.getServerRootUrl(token)+"&serviceCode=" + WFSMAP
				+ "&code=" + layerCode + "&oType=" + operateType;
		URLRequest urlRequest = new URLRequest(urlStr);
		return urlRequest.doPost(paramsMap);
	}
	
		
	/**
	 * GEOMETRYSERVER地理处理服务.
	 * 
	 * @param methodName 方法名字
	 * @param paramsString  附加的查询参数
	 */
	public String geometryServer(String methodName, String paramsString){
		refreshToken();
		// paramsString is appended verbatim after "&". It must be non-null and already in encoded
		// "k=v&k2=v2" form.
		String urlStr = configManager.getServerRootUrl(token)+"&serviceCode=" + GEOMETRYSERVER + "&methodName=" 
				+ methodName + "&" + paramsString;
		URLRequest urlRequest = new URLRequest(urlStr);
		return urlRequest.doGet();
	}
	
	
	/**
	 * 应用专题图层获取
	 * 
	 */
	public String applayer(){
		refreshToken();
		String urlStr = configManager.getServerRootUrl(token)+"&serviceCode=" + APPLAYER;
		URLRequest urlRequest = new URLRequest(urlStr);
		return urlRequest.doGet();
	}
	
	
	/**
	 * 导出专题图层
	 * 
	 */
	public boolean exportlayer(String filePath, String layerCode, String paramsString){
		refreshToken();
		String urlStr = configManager.getServerRootUrl(token)+"&layerCode=" + layerCode + "&serviceCode=" + EXPORTLAYER;
		// A null or blank paramsString adds nothing, so the URL never ends in a bare "&".
		if(paramsString != null && paramsString.trim().length() > 0){
			urlStr += "&" + paramsString;
		}
		URLRequest urlRequest = new URLRequest(urlStr);
		return urlRequest.doPostToFile(filePath);
	}
	
	
	/**
	 * 导入专题图层
	 * 
	 */
	public String importlayer(File file, String layerCode, String paramsString){
		refreshToken();
		String urlStr = configManager.getServerRootUrl(token)+"&layerCode=" + layerCode + "&serviceCode=" + IMPORTLAYER;
		if(paramsString != null && paramsString.trim().length() > 0){
			urlStr += "&" + paramsString;
		}
		URLRequest urlRequest = new URLRequest(urlStr);
		return urlRequest.doPostFromFile(file);
	}
	
	
	/**
	 * 业务数据服务.
	 * 
	 * @param operateType  操作类型
	 */
	public String vectordata(String operateType, Map<String, String> paramsMap){
		refreshToken();
		String urlStr = configManager.getServerRootUrl(token)+"&serviceCode=" + VECTORDATA + "&oType=" + operateType;
		URLRequest urlRequest = new URLRequest(urlStr);
		return urlRequest.doPost(paramsMap);
	}
	
	/**
	 * 获取token对象
	 * @return
	 */
	public Token getToken(){
		// Refreshing first means the caller gets a token that was still within its valid time when
		// returned.
		refreshToken();
		return token;
	}
}
