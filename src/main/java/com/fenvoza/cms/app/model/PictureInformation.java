/*
 * Holds a picture's address and caption, set in the constructor and readable only through getters.
 */
package com.fenvoza.cms.app.model;

/**
 * 图集中的一幅图片：图片地址和它的说明
 */
public class PictureInformation {
	private String pUrl;// 图片地址
	private String pInfo;// 图片说明

	public PictureInformation(String pUrl, String pInfo) {
		this.pUrl = pUrl;
		this.pInfo = pInfo;
	}

	public String getpUrl() {
		return pUrl;
	}

	public String getpInfo() {
		return pInfo;
	}
}
