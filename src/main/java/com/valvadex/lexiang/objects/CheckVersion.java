/*
 * Carries the server's latest version text and its link path; the settings screen compares VERSION
 * with the installed version name.
 */
package com.valvadex.lexiang.objects;

/**
 * 版本更新类
 */
public class CheckVersion {
	private String VERSION;
	private String LINK_PATH;
	public String getLINK_PATH() {
		return LINK_PATH;
	}

	public void setLINK_PATH(String lINK_PATH) {
		LINK_PATH = lINK_PATH;
	}

	public String getVERSION() {
		return VERSION;
	}

	public void setVERSION(String vERSION) {
		VERSION = vERSION;
	}

}
