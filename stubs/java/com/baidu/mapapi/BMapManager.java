// Stand-in for the Baidu map SDK's engine manager: keeps the context and the listener, nothing more.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	Context context;
	MKGeneralListener listener;

	public BMapManager(Context context) {
		this.context = context;
	}

	public boolean init(MKGeneralListener listener) {
		this.listener = listener;
		// Always true; never calls the listener.
		return true;
	}
}
