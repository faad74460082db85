package com.valvadex.lexiang.demo;

/**
 * 回调接口
 * 
 * 
 */
public interface RefreshListItem {

	/**
	 * 触发回调
	 */
	public abstract void callRefreshItem(int position);

}
