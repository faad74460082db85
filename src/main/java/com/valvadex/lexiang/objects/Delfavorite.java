/*
 * Carries the single favorite code that identifies which restaurant favorite to remove.
 */
package com.valvadex.lexiang.objects;

/**
 * 取消餐馆收藏
 */
public class Delfavorite {
	private String FAVORITE_CODE;


	public String getFAVORITE_CODE() {
		return FAVORITE_CODE;
	}

	public void setFAVORITE_CODE(String fAVORITE_CODE) {
		FAVORITE_CODE = fAVORITE_CODE;
	}
}
