// Stand-in for the Baidu map SDK's engine listener (the stand-in engine never reports an error).
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
