/*
 * Mutable holder that combines the user fields P_CODE, PHONE, nick, IS_BLACK, USERTYPE, RES_CODE
 * and res_name with separate phoneNum and pwd fields. Every field is a String with a plain getter
 * and setter, and each is null until set.
 */
package com.valvadex.lexiang.objects;

/**
 * 登陆
 */
public class Login {
	private String P_CODE;
	private String PHONE;
	private String nick;
	private String IS_BLACK;
	private String USERTYPE;
	private String RES_CODE;
	private String res_name;
	/**
	 * phoneNum is distinct from PHONE, so setting one does not change the other. pwd is returned
	 * by getPwd exactly as it was set.
	 */
	private String phoneNum;
	private String pwd;

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getP_CODE() {
		return P_CODE;
	}

	public void setP_CODE(String p_CODE) {
		P_CODE = p_CODE;
	}

	public String getPHONE() {
		return PHONE;
	}

	public void setPHONE(String pHONE) {
		PHONE = pHONE;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getIS_BLACK() {
		return IS_BLACK;
	}

	public void setIS_BLACK(String iS_BLACK) {
		IS_BLACK = iS_BLACK;
	}

	public String getUSERTYPE() {
		return USERTYPE;
	}

	public void setUSERTYPE(String uSERTYPE) {
		USERTYPE = uSERTYPE;
	}

	public String getRES_CODE() {
		return RES_CODE;
	}

	public void setRES_CODE(String rES_CODE) {
		RES_CODE = rES_CODE;
	}

	public String getRes_name() {
		return res_name;
	}

	public void setRes_name(String res_name) {
		this.res_name = res_name;
	}

}
