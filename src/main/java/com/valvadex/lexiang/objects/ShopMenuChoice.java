/*
 * Pairs a MENU_TCODE with a MENU_TNAME as plain strings; ShopMenu has a field with the same
 * MENU_TCODE name.
 */
package com.valvadex.lexiang.objects;

public class ShopMenuChoice {
	private String MENU_TCODE;
	private String MENU_TNAME;
	public String getMENU_TCODE() {
		return MENU_TCODE;
	}
	public void setMENU_TCODE(String mENU_TCODE) {
		MENU_TCODE = mENU_TCODE;
	}
	public String getMENU_TNAME() {
		return MENU_TNAME;
	}
	public void setMENU_TNAME(String mENU_TNAME) {
		MENU_TNAME = mENU_TNAME;
	}
	
}
