/*
 * Mutable holder that mixes one review's fields (nick, REVIEW_TIME, REVIEW_INFO, SCORE_TOTAL) with
 * the lookup values pageindex and res_code, so a single type holds both. Every field is a String
 * with a plain getter and setter.
 */
package com.valvadex.lexiang.objects;

public class GetReviewByRescode {
	private String nick;
	private String REVIEW_TIME;
	/**
	 * pageindex is a String; callers supply and parse the page number themselves.
	 */
	private String pageindex;
	private String res_code;

	public String getRes_code() {
		return res_code;
	}

	public void setRes_code(String res_code) {
		this.res_code = res_code;
	}

	public String getPageindex() {
		return pageindex;
	}

	public void setPageindex(String pageindex) {
		this.pageindex = pageindex;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getREVIEW_INFO() {
		return REVIEW_INFO;
	}

	public void setREVIEW_INFO(String rEVIEW_INFO) {
		REVIEW_INFO = rEVIEW_INFO;
	}

	public String getREVIEW_TIME() {
		return REVIEW_TIME;
	}

	public void setREVIEW_TIME(String rEVIEW_TIME) {
		REVIEW_TIME = rEVIEW_TIME;
	}

	public String getSCORE_TOTAL() {
		return SCORE_TOTAL;
	}

	public void setSCORE_TOTAL(String sCORE_TOTAL) {
		SCORE_TOTAL = sCORE_TOTAL;
	}

	private String REVIEW_INFO;
	private String SCORE_TOTAL;

}
