/*
 * Keeps one process-wide application object: onCreate stores it for getInstance, starts the shared
 * BMapManager with a listener that toasts map network and permission errors, and collects the
 * activities that register themselves so exit can finish them together.
 */
package com.valvadex.lexiang;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

public class DemoApplication extends Application {

	/**
	 * Set in onCreate, so getInstance returns null until the application has been created.
	 */
	private static DemoApplication instance;
	//百度地图引擎，全局唯一
	public static BMapManager mBMapManager;
	//打开过的Activity，退出时一起关闭
	private List<Activity> activityList = new ArrayList<Activity>();

	public static DemoApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mBMapManager = new BMapManager(this);
		mBMapManager.init(new MyGeneralListener());
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Finishes every registered activity, then empties the list so a second exit does not finish
	 * them again.
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}

	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			Toast.makeText(instance, "网络出错", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onGetPermissionState(int iError) {
			Toast.makeText(instance, "地图授权失败", Toast.LENGTH_LONG).show();
		}
	}
}
