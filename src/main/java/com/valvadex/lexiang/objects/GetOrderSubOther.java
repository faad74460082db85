/*
 * Mutable holder that gathers an order's header data in one object: codes, status, several time
 * values, contact fields, name fields, prices and a share image URL. Every field is a String with
 * a plain getter and setter, with no validation and no derived values, so each stays null until
 * its setter runs. Fields are declared in several places through the class, some after the
 * accessors that use them. Java allows this, and declaration order has no effect on behaviour
 * here.
 */
package com.valvadex.lexiang.objects;

/**
 * 已消费的订单详情
 */
public class GetOrderSubOther {
	private String ORDER_CODE;
	private String RES_SENDMONEY;// 加菜费
	private String RES_TEL;
	/**
	 * SENT_TIME, SET_TIME and CHECK_TIME are three separate time fields kept as Strings; nothing
	 * here parses, compares or orders them.
	 */
	private String SENT_TIME;
	private String PHONE_PATH;
	private String MESSAGE;
	/**
	 * shareimgUrl uses lower camel case unlike most fields, so its accessors are getShareimgUrl
	 * and setShareimgUrl, and any name-based mapping has to match that spelling.
	 */
	private String shareimgUrl;
	

	public String getShareimgUrl() {
		return shareimgUrl;
	}
	public void setShareimgUrl(String shareimgUrl) {
		this.shareimgUrl = shareimgUrl;
	}
	public String getMESSAGE() {
		return MESSAGE;
	}
	public void setMESSAGE(String mESSAGE) {
		MESSAGE = mESSAGE;
	}
	public String getPHONE_PATH() {
		return PHONE_PATH;
	}
	public void setPHONE_PATH(String pHONE_PATH) {
		PHONE_PATH = pHONE_PATH;
	}
	public String getRES_SENDMONEY() {
		return RES_SENDMONEY;
	}
	public void setRES_SENDMONEY(String rES_SENDMONEY) {
		RES_SENDMONEY = rES_SENDMONEY;
	}
	public String getSENT_TIME() {   
		return SENT_TIME;
	}
	public void setSENT_TIME(String sENT_TIME) {
		SENT_TIME = sENT_TIME;
	}
	public String getRES_TEL() {
		return RES_TEL;
	}
	public void setRES_TEL(String rES_TEL) {
		RES_TEL = rES_TEL;
	}
	public String getORDER_CODE() {
		return ORDER_CODE;
	}
	public void setORDER_CODE(String oRDER_CODE) {
		ORDER_CODE = oRDER_CODE;
	}
	public String getTotalcount() {
		return totalcount;
	}
	public void setTotalcount(String totalcount) {
		this.totalcount = totalcount;
	}
	public String getPRICE_FINAL() {
		return PRICE_FINAL;
	}
	public void setPRICE_FINAL(String pRICE_FINAL) {
		PRICE_FINAL = pRICE_FINAL;
	}
	private String totalcount;
	private String PRICE_FINAL;
	private String res_name;
	private String nick;
	private String phone;
	private String address;
	public String getRes_name() {
		return res_name;
	}
	public void setRes_name(String res_name) {
		this.res_name = res_name;
	}
	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	/**
	 * ORDER_STATUS is a plain String; no set of allowed values is enforced, so any status text a
	 * caller sets is kept as is.
	 */
	private String ORDER_STATUS;
	private String RES_CODE;
	
	public String getORDER_STATUS() {
		return ORDER_STATUS;
	}
	public void setORDER_STATUS(String oRDER_STATUS) {
		ORDER_STATUS = oRDER_STATUS;
	}
	public String getRES_CODE() {
		return RES_CODE;
	}
	public void setRES_CODE(String rES_CODE) {
		RES_CODE = rES_CODE;
	}
	public String getSET_TIME() {
		return SET_TIME;
	}
	public void setSET_TIME(String sET_TIME) {
		SET_TIME = sET_TIME;
	}
	public String getCHECK_TIME() {
		return CHECK_TIME;
	}
	public void setCHECK_TIME(String cHECK_TIME) {
		CHECK_TIME = cHECK_TIME;
	}
	private String SET_TIME; // 预定时间
	private String CHECK_TIME;
	
	
}
