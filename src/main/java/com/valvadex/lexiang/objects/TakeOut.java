/*
 * Holds one text entry. PreEatingFragment fills AD_TITLE and RES_CODE for each reply row, shows
 * the title in its list and uses RES_CODE to open the matching shop.
 */
package com.valvadex.lexiang.objects;

public class TakeOut {
	private  String AD_TITLE;
	private String SET_TIME;
	private String RES_CODE;
	public String getAD_TITLE() {
		return AD_TITLE;
	}
	public void setAD_TITLE(String aD_TITLE) {
		AD_TITLE = aD_TITLE;
	}
	public String getSET_TIME() {
		return SET_TIME;
	}
	public void setSET_TIME(String sET_TIME) {
		SET_TIME = sET_TIME;
	}
	public String getRES_CODE() {
		return RES_CODE;
	}
	public void setRES_CODE(String rES_CODE) {
		RES_CODE = rES_CODE;
	}
	

}
