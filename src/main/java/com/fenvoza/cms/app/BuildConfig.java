package com.fenvoza.cms.app;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
