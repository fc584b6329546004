/*
 * Walks the started activity's view tree depth-first from the decor view. It prints one line per
 * non-empty TextView, indented two spaces per nesting level.
 */
package com.jaltatra.hibernate;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: runs MainActivity under Robolectric, the app's host here, and prints what the main
 * screen shows. Not part of the test run; README names its command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AppLauncher {

	@Test
	public void start() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Moving the clock on a second lets posted work, such as the CPU panel's Mhz text, land
		// before the dump.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// A hidden view hides its whole subtree, so the walk stops here and children of GONE rows
		// are never printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons are TextView subclasses, so their captions print too. Empty text is skipped so
		// that layout-only views add no blank lines.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}

}
