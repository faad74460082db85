/*
 * Pairs a RES_CODE with its REMAIN_POINT value, both as Strings, so callers must parse the point
 * value themselves and handle null.
 */
package com.valvadex.lexiang.objects;

public class GetPointByRescode {
	
	private String RES_CODE;
	private String REMAIN_POINT;
	public String getRES_CODE() {
		return RES_CODE;
	}
	public void setRES_CODE(String rES_CODE) {
		RES_CODE = rES_CODE;
	}
	public String getREMAIN_POINT() {
		return REMAIN_POINT;
	}
	public void setREMAIN_POINT(String rEMAIN_POINT) {
		REMAIN_POINT = rEMAIN_POINT;
	}

	
	
}
