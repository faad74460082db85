// Stand-in for ShareSDK's entry point: keeps the context between initSDK and stopSDK.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	static Context context;

	public static void initSDK(Context c) {
		context = c;
	}

	public static void stopSDK(Context c) {
		context = null;
	}
}
