/*
 * Holds a cuisine code and its display name, set and read through plain accessors.
 */
package com.valvadex.lexiang.objects;

/**
 * 菜系（筛选用）
 */
public class Code {
	private String CODE;
	private String CODE_NAME;

	public String getCODE() {
		return CODE;
	}

	public void setCODE(String cODE) {
		CODE = cODE;
	}

	public String getCODE_NAME() {
		return CODE_NAME;
	}

	public void setCODE_NAME(String cODE_NAME) {
		CODE_NAME = cODE_NAME;
	}

}
