/*
 * Wraps the single order code returned for a restaurant order check.
 */
package com.valvadex.lexiang.objects;

/**
 * 订单号返回对象
 */
public class CheckOrderByResturant {
	private String ORDER_CODE;

	public String getORDER_CODE() {
		return ORDER_CODE;
	}

	public void setORDER_CODE(String oRDER_CODE) {
		ORDER_CODE = oRDER_CODE;
	}

}
