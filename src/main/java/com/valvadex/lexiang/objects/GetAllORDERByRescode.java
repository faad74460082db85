/*
 * Holds one order row for a restaurant as plain strings: the restaurant code, the customer's nick,
 * phone and address, the order code, a message, the final price, the set and check times, and an
 * invoice flag. No field is parsed or validated, so prices and times keep whatever text they were
 * given, and unset fields read as null.
 */
package com.valvadex.lexiang.objects;

/**
 * 餐馆的订单信息
 */
public class GetAllORDERByRescode {
	private String RES_CODE;
	private String IS_INVOICE;
	private String nick;
	private String PHONE;
	private String ADDRESS;
	private String ORDER_CODE;
	private String MESSAGE;
	/**
	 * Stored as text, so any arithmetic on the price must parse it first.
	 */
	private String PRICE_FINAL;
	private String SET_TIME;
	/**
	 * A separate field from SET_TIME; each is set on its own and neither is derived from the
	 * other.
	 */
	private String CHECK_TIME;
	
	
	public String getIS_INVOICE() {
		return IS_INVOICE;
	}
	public void setIS_INVOICE(String iS_INVOICE) {
		IS_INVOICE = iS_INVOICE;
	}
	public String getRES_CODE() {
		return RES_CODE;
	}
	public void setRES_CODE(String rES_CODE) {
		RES_CODE = rES_CODE;
	}
	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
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
	public String getORDER_CODE() {
		return ORDER_CODE;
	}
	public void setORDER_CODE(String oRDER_CODE) {
		ORDER_CODE = oRDER_CODE;
	}
	public String getMESSAGE() {
		return MESSAGE;
	}
	public void setMESSAGE(String mESSAGE) {
		MESSAGE = mESSAGE;
	}
	public String getPRICE_FINAL() {
		return PRICE_FINAL;
	}
	public void setPRICE_FINAL(String pRICE_FINAL) {
		PRICE_FINAL = pRICE_FINAL;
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
	
}
