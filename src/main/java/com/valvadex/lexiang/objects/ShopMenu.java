/*
 * Holds one menu entry as String fields plus one boolean flag, each behind a plain getter and
 * setter with no checks.
 */
package com.valvadex.lexiang.objects;

public class ShopMenu {
	private String MENU_CODE;
	private String MENU_NAME;
	private String MENU_CONTEXT;
	/**
	 * Stored as text, so any price total built from entries needs the caller to parse each value.
	 */
	private String MONEY;
	private String STATUS;
	/**
	 * Starts false on every new instance. Its accessors drop the leading "is" from the field name,
	 * giving isShowMenuTCODE and setShowMenuTCODE in the boolean accessor style.
	 */
	private boolean isShowMenuTCODE=false;//判断选择栏目
	private String MENU_TCODE;
	
	public boolean isShowMenuTCODE() {
		return isShowMenuTCODE;
	}
	public void setShowMenuTCODE(boolean isShowMenuTCODE) {
		this.isShowMenuTCODE = isShowMenuTCODE;
	}
	public String getMENU_TCODE() {
		return MENU_TCODE;
	}
	public void setMENU_TCODE(String mENU_TCODE) {
		MENU_TCODE = mENU_TCODE;
	}
	public String getMENU_CODE() {
		return MENU_CODE;
	}
	public void setMENU_CODE(String mENU_CODE) {
		MENU_CODE = mENU_CODE;
	}
	public String getMENU_NAME() {
		return MENU_NAME;
	}
	public void setMENU_NAME(String mENU_NAME) {
		MENU_NAME = mENU_NAME;
	}
	public String getMENU_CONTEXT() {
		return MENU_CONTEXT;
	}
	public void setMENU_CONTEXT(String mENU_CONTEXT) {
		MENU_CONTEXT = mENU_CONTEXT;
	}
	public String getMONEY() {
		return MONEY;
	}
	public void setMONEY(String mONEY) {
		MONEY = mONEY;
	}
	public String getSTATUS() {
		return STATUS;
	}
	public void setSTATUS(String sTATUS) {
		STATUS = sTATUS;
	}

}
