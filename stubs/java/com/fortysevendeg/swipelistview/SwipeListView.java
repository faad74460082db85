// Stand-in for the SwipeListView library: a ListView whose rows (front view @id/front over back view @id/back) swipe
// open to the left by the offset set; a tap on a row's front calls onClickFrontView.
package com.fortysevendeg.swipelistview;

import java.util.HashSet;
import java.util.Set;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class SwipeListView extends ListView {
	public static final int SWIPE_MODE_LEFT = 3;

	private final Set<Integer> opened = new HashSet<Integer>();
	private final int slop;
	private BaseSwipeListViewListener listener;
	private float offset, downX, downY;
	private int mode, pos = INVALID_POSITION;
	private long animationTime;
	private boolean swiping;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener l) {
		listener = l;
	}

	public void setSwipeMode(int mode) {
		// Only stored: rows here always swipe to the left, unlike the library, where the other
		// modes allow swipes right.
		this.mode = mode;
	}

	public void setOffsetLeft(float offset) {
		this.offset = offset;
	}

	public void setAnimationTime(long ms) {
		// Only stored: this stub moves the front view at once, while the library animates opening
		// and closing over this time.
		animationTime = ms;
	}

	private View front(View row) {
		return row == null ? null
				: row.findViewById(getResources().getIdentifier("front", "id", getContext().getPackageName()));
	}

	public void recycle(View row, final int position) {
		View f = front(row);
		if (f == null)
			return;
		f.setTranslationX(opened.contains(position) ? -offset : 0);
		// Only front taps are wired, so onClickBackView is never called, unlike the library.
		f.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onClickFrontView(position);
			}
		});
	}

	public void closeOpenedItems() {
		opened.clear();
		for (int i = 0; i < getChildCount(); i++) {
			View f = front(getChildAt(i));
			if (f != null)
				f.setTranslationX(0);
		}
	}

	private boolean swipe(MotionEvent ev) {
		int act = ev.getActionMasked();
		if (act == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			pos = pointToPosition((int) downX, (int) downY);
			swiping = false;
			return false;
		}
		View f = pos == INVALID_POSITION ? null : front(getChildAt(pos - getFirstVisiblePosition()));
		if (f == null)
			return false;
		float dx = ev.getX() - downX;
		if (!swiping && act == MotionEvent.ACTION_MOVE && Math.abs(dx) > slop
				&& Math.abs(dx) > Math.abs(ev.getY() - downY))
			swiping = true;
		if (!swiping)
			return false;
		if (act == MotionEvent.ACTION_MOVE) {
			float base = opened.contains(pos) ? -offset : 0;
			f.setTranslationX(Math.max(-offset, Math.min(0, base + dx)));
		} else if (act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL) {
			swiping = false;
			boolean open = f.getTranslationX() < -offset / 2;
			f.setTranslationX(open ? -offset : 0);
			if (open && opened.add(pos) && listener != null)
				listener.onOpened(pos, false);
			if (!open && opened.remove(pos) && listener != null)
				listener.onClosed(pos, false);
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return swipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean was = swiping;
		if (!swipe(ev))
			return super.onTouchEvent(ev);
		if (!was) {
			MotionEvent c = MotionEvent.obtain(ev);
			c.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(c);
			c.recycle();
		}
		return true;
	}
}
