/*
 * Mutable holder for an order's details: order code, RES_SENDMONEY, phone path, sent time,
 * message, total count, final price, and nick, phone and address. Every field is a String with a
 * plain getter and setter, and each starts as null. Its fields are a subset of GetOrderSubOther's;
 * it has none of that class's RES_CODE, ORDER_STATUS, SET_TIME, CHECK_TIME, RES_TEL, res_name or
 * shareimgUrl.
 */
package com.valvadex.lexiang.objects;

/**
 * 已消费的订单详情
 */
public class GetOrderSubResturantPeople {
	private String ORDER_CODE;
	private String RES_SENDMONEY;// 加菜费
	private String PHONE_PATH;
	private String SENT_TIME;
	private String MESSAGE;

	public String getMESSAGE() {
		return MESSAGE;
	}

	public void setMESSAGE(String mESSAGE) {
		MESSAGE = mESSAGE;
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

	public String getORDER_CODE() {
		return ORDER_CODE;
	}

	public void setORDER_CODE(String oRDER_CODE) {
		ORDER_CODE = oRDER_CODE;
	}

	public String getPHONE_PATH() {
		return PHONE_PATH;
	}

	public void setPHONE_PATH(String pHONE_PATH) {
		PHONE_PATH = pHONE_PATH;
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

	/**
	 * totalcount and PRICE_FINAL are separate Strings; nothing here checks that they agree or
	 * computes one from the other.
	 */
	private String totalcount;
	private String PRICE_FINAL;

	private String nick;
	private String phone;
	private String address;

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

}
