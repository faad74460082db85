// Stand-in for the SlidingMenu library: the menu lies behind the activity's content, which slides aside to show it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_CONTENT = 1;

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout behind, above;
	private OnClosedListener closedListener;
	private boolean open;
	private int offset, mode, touchMode, shadowWidth, shadow;
	private float fade, scrollScale;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(View.INVISIBLE);
		addView(behind);
		above = new FrameLayout(context);
		addView(above);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int mode) {
		// Only stored: the content here cannot be dragged, and showMenu and showContent move it at
		// once, where the library animates.
		touchMode = mode;
	}

	public void setShadowWidthRes(int res) {
		// Shadow width and drawable, fade and scroll scale are only stored; the library draws
		// them.
		shadowWidth = getResources().getDimensionPixelSize(res);
	}

	public void setShadowDrawable(int res) {
		shadow = res;
	}

	public void setBehindOffsetRes(int res) {
		offset = getResources().getDimensionPixelSize(res);
		behind.setPadding(0, 0, offset, 0);
	}

	public void setFadeDegree(float f) {
		fade = f;
	}

	public void setBehindScrollScale(float f) {
		scrollScale = f;
	}

	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View v = content.getChildAt(0);
			content.removeViewAt(0);
			above.addView(v);
		}
		content.addView(this);
	}

	public void setMenu(int layoutRes) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, behind, true);
	}

	public void setOnClosedListener(OnClosedListener l) {
		closedListener = l;
	}

	public void showMenu() {
		open = true;
		behind.setVisibility(View.VISIBLE);
		above.setTranslationX(Math.max(0, getWidth() - offset));
	}

	public void showContent() {
		if (!open)
			return;
		open = false;
		above.setTranslationX(0);
		behind.setVisibility(View.INVISIBLE);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (closedListener != null)
					closedListener.onClosed();
			}
		});
	}
}
