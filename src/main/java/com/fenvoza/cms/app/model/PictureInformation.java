package com.fenvoza.cms.app.model;

public class PictureInformation {
	// TODO(issue 7)
	private String pUrl;

	public String getpUrl() {
		return pUrl;
	}
}
