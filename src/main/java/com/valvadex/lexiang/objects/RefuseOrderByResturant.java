/*
 * Wraps a single ORDER_CODE String with a plain getter and setter; it is null until set.
 */
package com.valvadex.lexiang.objects;

/**
 * 商户 
 * 拒绝确认接单
 */
public class RefuseOrderByResturant {

	private String ORDER_CODE;

	public String getORDER_CODE() {
		return ORDER_CODE;
	}

	public void setORDER_CODE(String oRDER_CODE) {
		ORDER_CODE = oRDER_CODE;
	}

	


}
