/*
 * Carries a single ORDER_CODE string through a plain getter and setter.
 */
package com.valvadex.lexiang.objects;

public class SendOrderByResturant {
	private String ORDER_CODE;

	public String getORDER_CODE() {
		return ORDER_CODE;
	}

	public void setORDER_CODE(String oRDER_CODE) {
		ORDER_CODE = oRDER_CODE;
	}

}
