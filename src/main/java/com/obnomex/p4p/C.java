package com.obnomex.p4p;

/**
 * App configuration: feature flags and the backend address.
 */
public class C {

	public static final boolean IS_LIVE_BUILD = false;
	public static boolean USES_PAGE_BY_PAGE_PDF = false;
	public static boolean USES_CLOUD = false;
	public static boolean USES_CLOUD_BOOKMARKS = false;

	public static C get = new C();

	public String BASE_URL = "http://localhost:8080";
}
