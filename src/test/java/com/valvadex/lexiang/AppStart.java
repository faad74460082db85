/*
 * Runs the splash through to its end with splash(), then builds the home screen from the intent
 * the splash started. It prints every visible non-empty text in the home view tree and draws the
 * whole window to a PNG under target. NATIVE graphics mode makes the drawing and the text
 * measurement real.
 */
package com.valvadex.lexiang;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The start (README): StartActivity as the host calls it, followed to the home screen, printed and drawn. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppBase {

	@Test
	public void start() throws Exception {
		Activity splash = splash();
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("StartActivity -> " + next.getComponent().getClassName() + " " + next.getExtras());
		Activity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		settle();
		View root = home.getWindow().getDecorView();
		print(root);
		// The bitmap takes the laid-out size of the window's root view, so setup must already have
		// laid it out; a zero size would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist, since FileOutputStream does not create it.
		FileOutputStream out = new FileOutputStream("target/home.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("wrote target/home.png");
	}

	/**
	 * Walks the tree depth first, and a view that is not VISIBLE skips its whole subtree.
	 */
	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
