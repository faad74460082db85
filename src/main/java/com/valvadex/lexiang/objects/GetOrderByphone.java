/*
 * Holds one order found by phone number: the restaurant name and telephone, a PHONE_PATH value,
 * the order code, the set time, the final price, an invoice flag and the current status. Every
 * value is a plain string with no parsing, so the status and price keep the exact text they were
 * given.
 */
package com.valvadex.lexiang.objects;

/**
 * 按手机号查询的订单信息
 */
public class GetOrderByphone {
	public String getIS_INVOICE() {
		return IS_INVOICE;
	}

	public void setIS_INVOICE(String iS_INVOICE) {
		IS_INVOICE = iS_INVOICE;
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

	public String getSET_TIME() {
		return SET_TIME;
	}

	public void setSET_TIME(String sET_TIME) {
		SET_TIME = sET_TIME;
	}

	public String getResname() {
		return resname;
	}

	public void setResname(String resname) {
		this.resname = resname;
	}
	
	public String getPHONE_PATH() {
		return PHONE_PATH;
	}

	public void setPHONE_PATH(String pHONE_PATH) {
		PHONE_PATH = pHONE_PATH;
	}

	public String getPRICE_FINAL() {
		return PRICE_FINAL;
	}

	public void setPRICE_FINAL(String pRICE_FINAL) {
		PRICE_FINAL = pRICE_FINAL;
	}

	public String getORDER_STATUS() {
		return ORDER_STATUS;
	}

	public void setORDER_STATUS(String oRDER_STATUS) {
		ORDER_STATUS = oRDER_STATUS;
	}

	/**
	 * The fields are declared after their accessors; the order has no effect on behavior.
	 */
	private String resname;
	private String IS_INVOICE;
	private String RES_TEL;
	private String PHONE_PATH;
	private String ORDER_CODE;
	private String SET_TIME;
	/**
	 * Stored as text like the other fields, so it must be parsed before any numeric use.
	 */
	private String PRICE_FINAL;
	private String ORDER_STATUS;//当前状态
}
