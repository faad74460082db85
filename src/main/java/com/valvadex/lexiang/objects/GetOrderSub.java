/*
 * Mutable holder for one line of an order: five String fields, each read and written only through
 * its own getter and setter, with no checks, and null until set.
 */
package com.valvadex.lexiang.objects;

/**
 * 消费订单详情
 */
public class GetOrderSub {
	
	/**
	 * ORDER_CODE and ORDERSUB_CODE are separate fields, so one instance carries both codes;
	 * GetOrderSubResturant has the same fields minus ORDERSUB_CODE.
	 */
	private String ORDER_CODE;
	private String ORDERSUB_CODE;
	private String MENU_NAME;
	/**
	 * MONEY and COUNT are Strings, so any arithmetic needs the caller to parse them and handle
	 * null or non-numeric text.
	 */
	private String MONEY;
	private String COUNT;
	public String getORDER_CODE() {
		return ORDER_CODE;
	}
	public void setORDER_CODE(String oRDER_CODE) {
		ORDER_CODE = oRDER_CODE;
	}
	public String getORDERSUB_CODE() {
		return ORDERSUB_CODE;
	}
	public void setORDERSUB_CODE(String oRDERSUB_CODE) {
		ORDERSUB_CODE = oRDERSUB_CODE;
	}
	public String getMENU_NAME() {
		return MENU_NAME;
	}
	public void setMENU_NAME(String mENU_NAME) {
		MENU_NAME = mENU_NAME;
	}
	public String getMONEY() {
		return MONEY;
	}
	public void setMONEY(String mONEY) {
		MONEY = mONEY;
	}
	public String getCOUNT() {
		return COUNT;
	}
	public void setCOUNT(String cOUNT) {
		COUNT = cOUNT;
	}
	
	
	
	
}
