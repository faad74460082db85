/*
 * Carries the fields for adding a restaurant favorite: the user's p_code, the restaurant's
 * res_code and a phone number, each a plain string set on its own.
 */
package com.valvadex.lexiang.objects;

/**
 * 添加餐馆收藏
 */
public class AddResturantfavorite {
	private String p_code;
	private String res_code;
	private String phoneNum;

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getP_code() {
		return p_code;
	}

	public void setP_code(String p_code) {
		this.p_code = p_code;
	}

	public String getRes_code() {
		return res_code;
	}

	public void setRes_code(String res_code) {
		this.res_code = res_code;
	}
}
