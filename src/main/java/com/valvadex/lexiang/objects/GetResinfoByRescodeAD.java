/*
 * Mutable holder for one advert entry: AD_CODE, AD_TITLE, res_code and url, all Strings with plain
 * getters and setters and null until set.
 */
package com.valvadex.lexiang.objects;

/**
 * 商家轮播图片
 */
public class GetResinfoByRescodeAD {
	private String AD_CODE;
	private String AD_TITLE;
	private String res_code;
	/**
	 * url is stored exactly as given; no format or reachability check is made here.
	 */
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRes_code() {
		return res_code;
	}

	public void setRes_code(String res_code) {
		this.res_code = res_code;
	}

	public String getAD_CODE() {
		return AD_CODE;
	}

	public void setAD_CODE(String aD_CODE) {
		AD_CODE = aD_CODE;
	}

	public String getAD_TITLE() {
		return AD_TITLE;
	}

	public void setAD_TITLE(String aD_TITLE) {
		AD_TITLE = aD_TITLE;
	}

}
