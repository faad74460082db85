/*
 * Scales a bitmap to an exact width and height with filtering, so the aspect ratio is not kept.
 */
package com.valvadex.lexiang.common;

import android.graphics.Bitmap;

public class ImageTools {

	//按给定宽高缩放，返回新图
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
