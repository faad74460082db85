/*
 * A ViewPager subclass that only forwards its constructor and adds no behavior of its own.
 */
package com.valvadex.lexiang.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class MyViewPage extends ViewPager {

	public MyViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
