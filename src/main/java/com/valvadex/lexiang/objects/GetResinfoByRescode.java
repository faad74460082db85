/*
 * Mutable holder for one merchant's detail data: name, two code fields, star, address, intro,
 * notice, invoice flag, money and distance-style fields, situation, phone path, favourite and
 * review counts, zylx and YY_DATE. Every field is a String with a plain getter and setter. Nothing
 * is parsed, validated or derived, and each field is null until it is set.
 */
package com.valvadex.lexiang.objects;

/**
 * 商家详细信息
 */
public class GetResinfoByRescode {
	
	private String NOTICE;
	private String STAR;
	private String RES_ADDRESS;
	private String INTRO;
	/**
	 * IS_INVOICE is kept as a String, not a boolean, so a caller has to compare its text to decide
	 * the flag.
	 */
	private String IS_INVOICE;
	private String RES_FAR;
	private String RES_SENDMONEY;
	private String RES_MONEY;
	private String RES_SITUATION;
	private String PHONE_PATH;
	private String RES_TEL;
	private String RES_NAME;
	/**
	 * RES_CODE and res_code are two distinct fields with their own accessors, getRES_CODE and
	 * getRes_code; setting one leaves the other unchanged, so a caller must read the one that was
	 * actually filled.
	 */
	private String RES_CODE;
	/**
	 * favcount and reviewCount are counts held as Strings; converting them to numbers is left to
	 * callers, who must also handle null.
	 */
	private String favcount;

	private String reviewCount;

	public String getYY_DATE() {
		return YY_DATE;
	}

	public void setYY_DATE(String yY_DATE) {
		YY_DATE = yY_DATE;
	}

	private String zylx;
	private String YY_DATE;// 营业时间
	private String res_code;

	public String getFavcount() {
		return favcount;
	}

	public void setFavcount(String favcount) {
		this.favcount = favcount;
	}

	public String getRes_code() {
		return res_code;
	}

	public void setRes_code(String res_code) {
		this.res_code = res_code;
	}

	public String getRES_CODE() {
		return RES_CODE;
	}

	

	public void setRES_CODE(String rES_CODE) {
		RES_CODE = rES_CODE;
	}

	public String getRES_NAME() {
		return RES_NAME;
	}

	public void setRES_NAME(String rES_NAME) {
		RES_NAME = rES_NAME;
	}

	public String getSTAR() {
		return STAR;
	}

	public void setSTAR(String sTAR) {
		STAR = sTAR;
	}

	public String getZylx() {
		return zylx;
	}

	public void setZylx(String zylx) {
		this.zylx = zylx;
	}

	public String getRES_FAR() {
		return RES_FAR;
	}

	public void setRES_FAR(String rES_FAR) {
		RES_FAR = rES_FAR;
	}

	public String getRES_MONEY() {
		return RES_MONEY;
	}

	public void setRES_MONEY(String rES_MONEY) {
		RES_MONEY = rES_MONEY;
	}

	public String getRES_SENDMONEY() {
		return RES_SENDMONEY;
	}

	public void setRES_SENDMONEY(String rES_SENDMONEY) {
		RES_SENDMONEY = rES_SENDMONEY;
	}

	public String getRES_ADDRESS() {
		return RES_ADDRESS;
	}

	public void setRES_ADDRESS(String rES_ADDRESS) {
		RES_ADDRESS = rES_ADDRESS;
	}

	public String getRES_SITUATION() {
		return RES_SITUATION;
	}

	public void setRES_SITUATION(String rES_SITUATION) {
		RES_SITUATION = rES_SITUATION;
	}

	public String getRES_TEL() {
		return RES_TEL;
	}

	public void setRES_TEL(String rES_TEL) {
		RES_TEL = rES_TEL;
	}

	public String getNOTICE() {
		return NOTICE;
	}

	public void setNOTICE(String nOTICE) {
		NOTICE = nOTICE;
	}

	public String getINTRO() {
		return INTRO;
	}

	public void setINTRO(String iNTRO) {
		INTRO = iNTRO;
	}

	public String getIS_INVOICE() {
		return IS_INVOICE;
	}

	public void setIS_INVOICE(String iS_INVOICE) {
		IS_INVOICE = iS_INVOICE;
	}

	public String getPHONE_PATH() {
		return PHONE_PATH;
	}

	public void setPHONE_PATH(String pHONE_PATH) {
		PHONE_PATH = pHONE_PATH;
	}

	public String getReviewCount() {
		return reviewCount;
	}

	public void setReviewCount(String reviewCount) {
		this.reviewCount = reviewCount;
	}
	
	
	
}
