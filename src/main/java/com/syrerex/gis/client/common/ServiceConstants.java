package com.syrerex.gis.client.common;

/**
 * 常量类，定义gis服务的标识；
 */
public class ServiceConstants {
	
	// GIS服务代码静态数组
	public static final String[] SERVICE_CODES = new String[] { "basemap", "wmsmap", "wfsmap", "layerDirectory" };

}
