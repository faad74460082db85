/*
 * Holds the three values p_code, phonenum and pageindex as Strings with plain getters and setters;
 * pageindex is text, so callers convert and range-check page numbers themselves.
 */
package com.valvadex.lexiang.objects;

/**
 * 收藏列表
 */
public class GetfavoriteByphonePage {

private String p_code;
private String phonenum;
private String pageindex;




public String getP_code() {
	return p_code;
}

public void setP_code(String p_code) {
	this.p_code = p_code;
}

public String getPhonenum() {
	return phonenum;
}

public void setPhonenum(String phonenum) {
	this.phonenum = phonenum;
}

public String getPageindex() {
	return pageindex;
}

public void setPageindex(String pageindex) {
	this.pageindex = pageindex;
}

	
	
}
