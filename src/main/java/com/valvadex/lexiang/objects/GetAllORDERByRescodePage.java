/*
 * Carries the paging totals for a restaurant's order list, the page count and the row count, both
 * kept as unparsed strings.
 */
package com.valvadex.lexiang.objects;

/**
 * 订单分页信息
 */
public class GetAllORDERByRescodePage {
	public String getPAGE_ALL() {
		return PAGE_ALL;
	}
	public void setPAGE_ALL(String pAGE_ALL) {
		PAGE_ALL = pAGE_ALL;
	}
	public String getROW_ALL() {
		return ROW_ALL;
	}
	public void setROW_ALL(String rOW_ALL) {
		ROW_ALL = rOW_ALL;
	}
	private String PAGE_ALL;
	private String ROW_ALL;
}
