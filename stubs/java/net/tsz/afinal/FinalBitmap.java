// Stand-in for afinal's FinalBitmap: loads images over HTTP on its own threads, keeps them in memory and sets them on
// the view on the main thread (ImageView: the image; other views: the background).
package net.tsz.afinal;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

public class FinalBitmap {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalBitmap");
			t.setDaemon(true);
			return t;
		}
	});
	/**
	 * At most 64 bitmaps, counted by entry and held in memory only; afinal also keeps images in a
	 * disk cache.
	 */
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(64);
	private static final Map<View, String> WANTED = new WeakHashMap<View, String>();

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public void display(final View view, final String url) {
		WANTED.put(view, url);
		Bitmap b = CACHE.get(url);
		if (b != null) {
			set(view, b);
			return;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bm = load(url);
				main.post(new Runnable() {
					@Override
					public void run() {
						if (bm == null)
							return;
						CACHE.put(url, bm);
						if (url.equals(WANTED.get(view)))
							set(view, bm);
					}
				});
			}
		});
	}

	private static Bitmap load(String url) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			try {
				InputStream in = c.getInputStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} finally {
				c.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}

	private static void set(View view, Bitmap b) {
		if (view instanceof ImageView)
			((ImageView) view).setImageBitmap(b);
		else
			view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), b));
	}

	/**
	 * With no disk cache this equals clearMemoryCache; in afinal it also empties the disk cache.
	 */
	public void clearCache() {
		CACHE.evictAll();
	}

	public void clearMemoryCache() {
		CACHE.evictAll();
	}
}
