/*
 * Holds one advertisement entry: its title, a URL and a PHONE_PATH value, all stored as plain
 * strings with no checking.
 */
package com.valvadex.lexiang.objects;

/**
 * 广告类别
 */
public class Ads {
	private String AD_TITLE;
	private String URL;
	private String PHONE_PATH;
	public String getAD_TITLE() {
		return AD_TITLE;
	}
	public void setAD_TITLE(String aD_TITLE) {
		AD_TITLE = aD_TITLE;
	}
	public String getURL() {
		return URL;
	}
	public void setURL(String uRL) {
		URL = uRL;
	}
	public String getPHONE_PATH() {
		return PHONE_PATH;
	}
	public void setPHONE_PATH(String pHONE_PATH) {
		PHONE_PATH = pHONE_PATH;
	}
	 
}
