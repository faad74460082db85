/*
 * Mutable holder with the same seven String fields and accessors as Login's P_CODE, PHONE, nick,
 * IS_BLACK, USERTYPE, RES_CODE and res_name, but without phoneNum and pwd. Each getter returns
 * what its setter stored, and null before that.
 */
package com.valvadex.lexiang.objects;

/**
 * 信息
 */
public class PersonInfo {

	private String P_CODE;
	private String PHONE;
	private String nick;
	/**
	 * IS_BLACK and USERTYPE are Strings, so any check on them is a text comparison done by
	 * callers.
	 */
	private String IS_BLACK;
	private String USERTYPE;
	private String RES_CODE;
	private String res_name;
	
	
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
