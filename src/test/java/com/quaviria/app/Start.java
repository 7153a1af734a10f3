package com.quaviria.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): the backend stand-in, then the launcher activity pointed at it; prints the
 * texts that show and saves a screenshot to target/start.png. Run with `mvn test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		System.out.println("Backend stand-in at " + Server.fresh().apiUrl());
		View root = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// Exact measure specs force the decor view to the bitmap's size. Measuring, then layout,
		// then draw is required; without it the views have no size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		print(root);
		System.out.println("Screenshot: target/start.png");
	}

	/**
	 * Walks the tree depth first. A view that is not visible is skipped along with all its
	 * children.
	 */
	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// Empty text prints the hint in brackets, so an empty field hinted Email prints
			// "SHOWS: [Email]".
			System.out.println("SHOWS: " + (t.getText().length() > 0 ? t.getText() : "[" + t.getHint() + "]"));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
