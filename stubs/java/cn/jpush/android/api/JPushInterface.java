// Stand-in for JPush: keeps the alias and tags and answers success (0) on the main thread.
package cn.jpush.android.api;

import java.util.Set;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {
	public static String alias;
	public static Set<String> tags;

	public static void setAliasAndTags(Context c, final String a, final Set<String> t, final TagAliasCallback cb) {
		alias = a;
		tags = t;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Always code 0; real JPush can report error codes.
				if (cb != null)
					cb.gotResult(0, a, t);
			}
		});
	}
}
