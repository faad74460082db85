/*
 * Holds ROW_ALL and PAGE_ALL as Strings; callers must parse them before any paging arithmetic, and
 * both stay null until set.
 */
package com.valvadex.lexiang.objects;

public class PageIndex {
	private String ROW_ALL;
	private String PAGE_ALL;
	
	public String getROW_ALL() {
		return ROW_ALL;
	}
	public void setROW_ALL(String rOW_ALL) {
		ROW_ALL = rOW_ALL;
	}
	public String getPAGE_ALL() {
		return PAGE_ALL;
	}
	public void setPAGE_ALL(String pAGE_ALL) {
		PAGE_ALL = pAGE_ALL;
	}

}
