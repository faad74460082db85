// Stand-in for ShareSDK's resource helper: the cache folder path (ending with a separator).
package cn.sharesdk.framework.utils;

import java.io.File;

import android.content.Context;

public class R {
	public static String getCachePath(Context c, String name) {
		File f = name == null ? c.getCacheDir() : new File(c.getCacheDir(), name);
		f.mkdirs();
		return f.getAbsolutePath() + File.separator;
	}
}
