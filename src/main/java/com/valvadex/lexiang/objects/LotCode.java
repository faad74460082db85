/*
 * Pairs a CODE with its code_name, both Strings with plain getters and setters and null until set.
 */
package com.valvadex.lexiang.objects;

/**
 * 摇奖列表
 */
public class LotCode {
	private String CODE;
	private String code_name;

	public String getCODE() {
		return CODE;
	}

	public void setCODE(String cODE) {
		CODE = cODE;
	}

	public String getCode_name() {
		return code_name;
	}

	public void setCode_name(String code_name) {
		this.code_name = code_name;
	}

}
