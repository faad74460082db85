/*
 * Holds a user's stored delivery address. The lower-case p_code and phonenum sit alongside the
 * upper-case ADD_CODE, PHONE and ADDRESS, so the two phone fields are separate values and setting
 * one leaves the other unchanged.
 */
package com.valvadex.lexiang.objects;

/**
 * 获取用户预留收货地址；
 */
public class GetAddressByUser {
	private String p_code;
	private String phonenum;
	private String ADD_CODE;
	private String PHONE;
	private String ADDRESS;
	public String getP_code() {
		return p_code;
	}

	public void setP_code(String p_code) {
		this.p_code = p_code;
	}

	public String getPhonenum() {
		return phonenum;
	}

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}

	public String getADD_CODE() {
		return ADD_CODE;
	}

	public void setADD_CODE(String aDD_CODE) {
		ADD_CODE = aDD_CODE;
	}

	public String getPHONE() {
		return PHONE;
	}

	public void setPHONE(String pHONE) {
		PHONE = pHONE;
	}

	public String getADDRESS() {
		return ADDRESS;
	}

	public void setADDRESS(String aDDRESS) {
		ADDRESS = aDDRESS;
	}
}
