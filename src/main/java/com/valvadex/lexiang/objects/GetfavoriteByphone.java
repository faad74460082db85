/*
 * Mutable holder for one favourite-list entry. It combines merchant String fields such as
 * RES_CODE, RES_NAME, STAR, RES_TYPE and the money fields with p_code and phonenum. It also holds
 * view-side data: an Android Drawable icon, a name, a packageName and a SlideView. The String
 * accessors do no parsing, and the Drawable and SlideView setters store the given reference.
 */
package com.valvadex.lexiang.objects;

import android.graphics.drawable.Drawable;

import com.valvadex.lexiang.view.SlideView;

/**
 * 收藏列表
 */
public class GetfavoriteByphone {

	private String RES_MONEY;
	private String RES_SENDMONEY;
	private String IS_INVOICE;
	private String hui;// 打折
	private String PHONE_PATH;
	private String p_code;
	private String phonenum;
	private String RES_FAR;
	private String RES_TYPE;
	private String RES_CODE;
	private String RES_NAME;
	private String FAVORITE_CODE;
	private String STAR;
	/**
	 * BUY_COUNT_MONTH is a count held as a String; callers must parse it before sorting or
	 * summing.
	 */
	private String BUY_COUNT_MONTH;
	/**
	 * icon, name and packageName are separate from RES_NAME and the other merchant fields; setting
	 * one group does not update the other.
	 */
	private Drawable icon;
	private String name;
	private String packageName;
	/**
	 * slideView stores a reference to a view object, so keeping this entry reachable keeps that
	 * view reachable too; clear it when the view should be released.
	 */
	private SlideView slideView;

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public SlideView getSlideView() {
		return slideView;
	}

	public void setSlideView(SlideView slideView) {
		this.slideView = slideView;
	}

	public String getRES_TYPE() {
		return RES_TYPE;
	}

	public void setRES_TYPE(String rES_TYPE) {
		RES_TYPE = rES_TYPE;
	}

	public String getFAVORITE_CODE() {
		return FAVORITE_CODE;
	}

	public void setFAVORITE_CODE(String fAVORITE_CODE) {
		FAVORITE_CODE = fAVORITE_CODE;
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

	public String getIS_INVOICE() {
		return IS_INVOICE;
	}

	public void setIS_INVOICE(String iS_INVOICE) {
		IS_INVOICE = iS_INVOICE;
	}

	public String getHui() {
		return hui;
	}

	public void setHui(String hui) {
		this.hui = hui;
	}

	public String getPHONE_PATH() {
		return PHONE_PATH;
	}

	public void setPHONE_PATH(String pHONE_PATH) {
		PHONE_PATH = pHONE_PATH;
	}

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

	public String getRES_FAR() {
		return RES_FAR;
	}

	public void setRES_FAR(String rES_FAR) {
		RES_FAR = rES_FAR;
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

	public String getBUY_COUNT_MONTH() {
		return BUY_COUNT_MONTH;
	}

	public void setBUY_COUNT_MONTH(String bUY_COUNT_MONTH) {
		BUY_COUNT_MONTH = bUY_COUNT_MONTH;
	}

}
