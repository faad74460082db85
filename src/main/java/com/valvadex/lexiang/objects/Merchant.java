/*
 * Mutable holder for one merchant list entry: RES_NAME, RES_CODE, STAR, PHONE_PATH and the three
 * counts BUY_COUNT, BUY_COUNT_DAY and BUY_COUNT_MONTH. Every field is a String with a plain getter
 * and setter, and nothing here parses or checks them.
 */
package com.valvadex.lexiang.objects;

/**
 * 品牌商家列表
 */
public class Merchant {
	private String RES_NAME;
	private String RES_CODE;
	/**
	 * The three BUY_COUNT fields are independent Strings; nothing keeps them consistent or derives
	 * one from another, and callers must parse them before any sort or sum.
	 */
	private String BUY_COUNT;
	private String STAR;
	private String BUY_COUNT_DAY;
	private String BUY_COUNT_MONTH;
	private String PHONE_PATH;
	
	public String getRES_CODE() {
		return RES_CODE;
	}

	public void setRES_CODE(String rES_CODE) {
		RES_CODE = rES_CODE;
	}

	public String getRES_NAME() {
		return RES_NAME;
	}

	public void setRES_NAME(String rES_NAME) {
		RES_NAME = rES_NAME;
	}

	public String getBUY_COUNT() {
		return BUY_COUNT;
	}

	public void setBUY_COUNT(String bUY_COUNT) {
		BUY_COUNT = bUY_COUNT;
	}

	public String getSTAR() {
		return STAR;
	}

	public void setSTAR(String sTAR) {
		STAR = sTAR;
	}

	public String getBUY_COUNT_DAY() {
		return BUY_COUNT_DAY;
	}

	public void setBUY_COUNT_DAY(String bUY_COUNT_DAY) {
		BUY_COUNT_DAY = bUY_COUNT_DAY;
	}

	public String getBUY_COUNT_MONTH() {
		return BUY_COUNT_MONTH;
	}

	public void setBUY_COUNT_MONTH(String bUY_COUNT_MONTH) {
		BUY_COUNT_MONTH = bUY_COUNT_MONTH;
	}

	public String getPHONE_PATH() {
		return PHONE_PATH;
	}

	public void setPHONE_PATH(String pHONE_PATH) {
		PHONE_PATH = pHONE_PATH;
	}

}
