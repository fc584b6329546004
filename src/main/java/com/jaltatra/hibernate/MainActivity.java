/*
 * Hosts the main screen. onCreate registers the single screen on/off receiver and offers the rate
 * prompt. onResume rebuilds the five-row panel list, and the static updatePercent sums the three
 * panels' shares into the percent label. The shares and the label are static, so any panel can
 * refresh the total without holding a reference to the activity.
 */
package com.jaltatra.hibernate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Main screen: the total hibernation percent above the CPU, Settings and Apps lock panels.
 */
public class MainActivity extends Activity {

	// The three panels together reach 99, so a change that would pass 95 is refused.
	public static int limitPercent = 95;
	/**
	 * Static so that updatePercent can reach it. It points at the most recently created activity's
	 * view and stays null until the first onCreate.
	 */
	private static TextView percentText;
	// Registered once, on the application context, so it hibernates while the screen is off.
	static ScreenReceiver screenReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		percentText = (TextView) findViewById(R.id.percent);
		// The static field outlives activity re-creation, so a rotation or a second launch does
		// not register a second receiver.
		if (screenReceiver == null) {
			screenReceiver = new ScreenReceiver();
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			getApplicationContext().registerReceiver(screenReceiver, filter);
		}
		RatePrompt.showRateDialog(this, getSharedPreferences("prefs", Context.MODE_PRIVATE));
	}

	// The panels are built on every resume, so the Apps panel shows the apps picked meanwhile.
	@Override
	protected void onResume() {
		super.onResume();
		ArrayList<MenuItem> items = new ArrayList<MenuItem>();
		// These titles are keys, not shown text: MenuAdapter maps "cpu" to the header "CPU
		// HIBERNATION LOCK". The dividers in between put the panels at rows 0, 2 and 4.
		for (String title : new String[] { "cpu", "divider", "settings", "divider", "hibernate" }) {
			items.add(new MenuItem(new SpannableString(title)));
		}
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new MenuAdapter(this, R.layout.fragment_list_item, items));
	}

	public static int updatePercent() {
		// The total is a plain sum, e.g. a CPU lock of 33 plus a Wi-Fi lock of 8 gives 41. Nothing
		// caps it here; callers compare the result with limitPercent.
		int total = CpuLockView.lockLevel + HibernationSettingsPanel.progress + AppLockView.lockThreshold;
		// A null check, so panels can call this before any activity has set the label.
		if (percentText != null) {
			percentText.setText(total + "%");
		}
		return total;
	}

	/**
	 * Shows the R.string.limit text as a long toast each time it is called.
	 */
	public static void showOverlayOnce(Context context) {
		Toast.makeText(context, R.string.limit, Toast.LENGTH_LONG).show();
	}

}
