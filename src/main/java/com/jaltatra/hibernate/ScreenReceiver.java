/*
 * Forwards the two screen broadcasts MainActivity registers it for. On screen off, RadioController
 * saves and disables the radios and BackgroundAppKiller stops the apps. On screen on,
 * RadioController restores the radios.
 */
package com.jaltatra.hibernate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hibernates on screen off: the locked radios go off and the locked apps are stopped. On screen
 * on the radios that were on come back.
 */
public class ScreenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action matches neither branch and is ignored.
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			RadioController.saveAndDisableRadios(context);
			BackgroundAppKiller.killSelectedApps(context);
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			RadioController.restoreRadios(context);
		}
	}

}
