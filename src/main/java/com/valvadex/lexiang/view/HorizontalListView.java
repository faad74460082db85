/*
 * Lays every adapter item side by side in one row, creating a fresh child for each position on
 * every data change, and scrolls the whole row with scrollTo. All touch handling happens in
 * dispatchTouchEvent. A move past the touch slop becomes a drag that scrolls within bounds. A
 * release without a drag is matched to the child under the finger and reported through
 * performItemClick.
 */
package com.valvadex.lexiang.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表：适配器的每一项并排显示，左右拖动滚动，点击某项回调OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private float mDownX, mLastX;
	private boolean mDragging;
	/**
	 * Rebuilds all children whenever the adapter reports a change; invalidation gets no separate
	 * handling.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering the old adapter stops its later changes from rebuilding this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		// A new adapter always starts scrolled back to the left edge.
		scrollTo(0, 0);
		fill();
	}

	//每一项都生成一个子View
	private void fill() {
		removeAllViewsInLayout();
		for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
			// convertView is always null here, so the adapter builds a fresh view for every item
			// on each rebuild.
			View child = mAdapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			// addViewInLayout does not request a layout for each child; the single requestLayout
			// below follows instead.
			addViewInLayout(child, -1, params, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children get an unspecified width so each can be as wide as it likes; the height is the
		// tallest child plus vertical padding, limited by the parent's spec.
		int padding = getPaddingTop() + getPaddingBottom();
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.width),
					getChildMeasureSpec(heightMeasureSpec, padding, params.height));
			height = Math.max(height, child.getMeasuredHeight());
		}
		// The view's own width comes from the parent's spec rather than from the children, so the
		// row can be wider than the view and must be scrolled.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height + padding, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Children are placed edge to edge from the left padding; e.g. widths 100 and 80 with
		// padding 10 occupy 10–110 and 110–190.
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	//拖动超过touchSlop即横向滚动，否则抬起时算点击
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Past the slop the parent is told not to intercept, so an enclosing scrolling view
			// does not take over the gesture.
			if (!mDragging && Math.abs(ev.getX() - mDownX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				mDragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mDragging && getChildCount() > 0) {
				// The right limit is the last child's right edge plus right padding minus the view
				// width, never below 0; e.g. 190 + 10 − 150 = 50, so scrollX stays between 0 and
				// 50, and moving the finger left scrolls right.
				int max = Math.max(0, getChildAt(getChildCount() - 1).getRight() + getPaddingRight() - getWidth());
				scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) (mLastX - ev.getX()))), 0);
			}
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			// The touch x is shifted by scrollX into child coordinates before hit-testing.
			int x = (int) ev.getX() + getScrollX();
			for (int i = 0; !mDragging && i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (x >= child.getLeft() && x < child.getRight()) {
					performItemClick(child, i, mAdapter.getItemId(i));
				}
			}
			break;
		}
		// Returning true claims every gesture, so children never receive touch events themselves.
		return true;
	}
}
