/*
 * Holds one restaurant record as text fields, each behind a plain getter and setter with no checks
 * or conversion. PreEatingFragment builds one of these for each element of the restaurant array in
 * its home-page reply, setting RES_NAME, RES_CODE and PHONE_PATH. It later reads RES_CODE back to
 * open the detail screen for a tapped item. Any field that is never set stays null.
 */
package com.valvadex.lexiang.objects;

public class Resturant {
	private String RES_NAME;
	private String RES_SITUATION;
	private String RES_FAR;
	private String RES_MONEY;
	private String RES_SENDMONEY;
	private String YY_DATE;
	private String RES_ADDRESS;
	private String NOTICE;
	private String INTRO;
	/**
	 * Held as text like every other field here, so any counting or sorting by it needs the caller
	 * to parse the value first.
	 */
	private String BUY_COUNT;
	private String STAR;
	private String BUY_COUNT_DAY;
	private String BUY_COUNT_WEEK;
	private String BUY_COUNT_MONTH;
	/**
	 * Stored exactly as given, taken from the reply's PHONE_PATH value; no path joining or
	 * prefixing happens in this class.
	 */
	private String PHONE_PATH;
	/**
	 * The key that PreEatingFragment passes to PreShopDetailActivity under the extra name RES_CODE
	 * when an entry in its horizontal list is tapped.
	 */
	private String RES_CODE;
	private String ORDER_CODE;
	private String IS_INVOICE;
	/**
	 * Kept apart from RES_CODE; nothing here ties the two together, so setting one leaves the
	 * other unchanged.
	 */
	private String RES_id;
	/**
	 * Two fields declared on one line; each still has its own getter and setter.
	 */
	private String hui,jian;
	/**
	 * Stored and read independently of RES_FAR; neither setter touches the other field.
	 */
	private String faraway;
	
	public String getFaraway() {
		return faraway;
	}
	public void setFaraway(String faraway) {
		this.faraway = faraway;
	}
	public String getRES_id() {
		return RES_id;
	}
	public void setRES_id(String rES_id) {
		RES_id = rES_id;
	}
	public String getIS_INVOICE() {
		return IS_INVOICE;
	}
	public void setIS_INVOICE(String iS_INVOICE) {
		IS_INVOICE = iS_INVOICE;
	}
	public String getHui() {
		return hui;
	}
	public void setHui(String hui) {
		this.hui = hui;
	}
	public String getJian() {
		return jian;
	}
	public void setJian(String jian) {
		this.jian = jian;
	}
	public String getRES_CODE() {
		return RES_CODE;
	}
	public void setRES_CODE(String rES_CODE) {
		RES_CODE = rES_CODE;
	}
	public String getORDER_CODE() {
		return ORDER_CODE;
	}
	public void setORDER_CODE(String oRDER_CODE) {
		ORDER_CODE = oRDER_CODE;
	}
	public String getRES_NAME() {
		return RES_NAME;
	}
	public void setRES_NAME(String rES_NAME) {
		RES_NAME = rES_NAME;
	}
	public String getRES_SITUATION() {
		return RES_SITUATION;
	}
	public void setRES_SITUATION(String rES_SITUATION) {
		RES_SITUATION = rES_SITUATION;
	}
	public String getRES_FAR() {
		return RES_FAR;
	}
	public void setRES_FAR(String rES_FAR) {
		RES_FAR = rES_FAR;
	}
	public String getRES_MONEY() {
		return RES_MONEY;
	}
	public void setRES_MONEY(String rES_MONEY) {
		RES_MONEY = rES_MONEY;
	}
	public String getRES_SENDMONEY() {
		return RES_SENDMONEY;
	}
	public void setRES_SENDMONEY(String rES_SENDMONEY) {
		RES_SENDMONEY = rES_SENDMONEY;
	}
	public String getYY_DATE() {
		return YY_DATE;
	}
	public void setYY_DATE(String yY_DATE) {
		YY_DATE = yY_DATE;
	}
	public String getRES_ADDRESS() {
		return RES_ADDRESS;
	}
	public void setRES_ADDRESS(String rES_ADDRESS) {
		RES_ADDRESS = rES_ADDRESS;
	}
	public String getNOTICE() {
		return NOTICE;
	}
	public void setNOTICE(String nOTICE) {
		NOTICE = nOTICE;
	}
	public String getINTRO() {
		return INTRO;
	}
	public void setINTRO(String iNTRO) {
		INTRO = iNTRO;
	}
	public String getBUY_COUNT() {
		return BUY_COUNT;
	}
	public void setBUY_COUNT(String bUY_COUNT) {
		BUY_COUNT = bUY_COUNT;
	}
	public String getSTAR() {
		return STAR;
	}
	public void setSTAR(String sTAR) {
		STAR = sTAR;
	}
	public String getBUY_COUNT_DAY() {
		return BUY_COUNT_DAY;
	}
	public void setBUY_COUNT_DAY(String bUY_COUNT_DAY) {
		BUY_COUNT_DAY = bUY_COUNT_DAY;
	}
	public String getBUY_COUNT_WEEK() {
		return BUY_COUNT_WEEK;
	}
	public void setBUY_COUNT_WEEK(String bUY_COUNT_WEEK) {
		BUY_COUNT_WEEK = bUY_COUNT_WEEK;
	}
	public String getBUY_COUNT_MONTH() {
		return BUY_COUNT_MONTH;
	}
	public void setBUY_COUNT_MONTH(String bUY_COUNT_MONTH) {
		BUY_COUNT_MONTH = bUY_COUNT_MONTH;
	}
	public String getPHONE_PATH() {
		return PHONE_PATH;
	}
	public void setPHONE_PATH(String pHONE_PATH) {
		PHONE_PATH = pHONE_PATH;
	}
	

}
