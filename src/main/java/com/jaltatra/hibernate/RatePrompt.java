/*
 * Counts calls to showRateDialog in "dialogCount". From the fourth call on, it shows a rating
 * request each time until either button stores 333, which stops it for good. The very first call
 * also runs BackgroundAppKiller.selectBackgroundApps.
 */
package com.jaltatra.hibernate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

public class RatePrompt {

	/**
	 * The click listeners read this static field when clicked, so they act on the dialog built
	 * most recently.
	 */
	private static a.a.a.a_2 ratingDialog = null;
	private static a.a.a.a_2 spareDialog = null;

	public static void showRateDialog(final Context context, final SharedPreferences prefs) {

		int count = prefs.getInt("dialogCount", 0);
		// Calls with count 0, 1 and 2 only increment it. At 3 the count is no longer raised, so
		// the dialog appears on every later call.
		if (count < 3) {
			if (count == 0)
				BackgroundAppKiller.selectBackgroundApps(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("dialogCount", count + 1);
			editor.commit();

		} else {
			if(count!=333) {
			ratingDialog = new a.a.a.a_2(context)
					.a(R.string.title).b(R.string.text)
					.a(R.string.yes, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final String appPackageName = context.getPackageName();
							try {
								context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + appPackageName)));
							} catch (ActivityNotFoundException anfe) {
								context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id="+ appPackageName)));
							}
							SharedPreferences.Editor editor = prefs.edit();
							editor.putInt("dialogCount", 333);
							editor.commit();
							ratingDialog.b();

						}
					})
					.b(R.string.no, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SharedPreferences.Editor editor = prefs.edit();
							editor.putInt("dialogCount", 333);
							editor.commit();
							ratingDialog.b();
						}
					});
			ratingDialog.a();
			}
		}

	}

}
