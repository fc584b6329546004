/*
 * Switches the CPU frequency governor of cpu0 and later puts it back. restoreGovernor drives the
 * process. On its first call it records the current governor under "defaultGovernor". It then
 * applies either the first preferred governor the kernel offers or the recorded one, depending on
 * the "cpuState" flag. Reads go through passThrough, which runs cat in a plain shell, while writes
 * are echo commands sent through runRootCommand.
 */
package com.jaltatra.hibernate;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.util.Scanner;
import java.util.concurrent.TimeoutException;

public class CpuGovernor {

	/**
	 * Checks a fixed priority list against the available-governors text and writes only the first
	 * hit. contains is a substring test, so a name found inside a longer name also matches. If
	 * nothing matches, or the read failed and returned "", nothing is written.
	 */
	public static void setPreferredGovernor() {
		final String governors = readAvailableGovernors();
		if (governors.contains("conservative")) {
			runRootCommand("echo \"conservative\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
		} else if (governors.contains("wheatley")) {
			runRootCommand("echo \"wheatley\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
		} else if (governors.contains("ondemandx")) {
			runRootCommand("echo \"ondemandx\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
		} else if (governors.contains("smoothass")) {
			runRootCommand("echo \"smoothass\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
		} else if (governors.contains("lagfree")) {
			runRootCommand("echo \"lagfree\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
		} else if (governors.contains("scary")) {
			runRootCommand("echo \"scary\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
		} else if (governors.contains("smartassV2")) {
			runRootCommand("echo \"smartassV2\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
		} else if (governors.contains("powersave")) {
			runRootCommand("echo \"powersave\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
		}

	}

	/**
	 * The default "crash" means no value has been saved yet. If restoreGovernor has not stored
	 * one, that word itself is written to the file.
	 */
	public static void setDefaultGovernor(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("prefs",
				Context.MODE_PRIVATE);
		final String governor = prefs.getString("defaultGovernor", "crash");
		runRootCommand("echo \"" + governor
				+ "\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
	}

	/**
	 * Puts the command in a one-element array with id 0, and the callbacks only log. IOException,
	 * TimeoutException and com.c.a.a.a_2 are printed and not rethrown.
	 */
	private static void runRootCommand(final String command) {
		try {
			com.c.a.a_2.a(true).a(new com.c.a.b.a_2(0, new String[] { command }) {
				@Override
				public void a(int id, int exitCode) {
					Log.e("EVENT", "sucess" + command + "\n");
				}

				@Override
				public void a(int id, String line) {
					Log.e("EVENT", "output" + line + "\n");
				}

				@Override
				public void b(int id, String line) {
					Log.e("EVENT", "terminated" + line + "\n");
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		} catch (com.c.a.a.a_2 e) {
			e.printStackTrace();
		}

	}

	public static String readCurrentGovernor() {

		return passThrough("cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
	}

	// Runs the command in a shell and returns its output without the trailing line break
	private static String passThrough(String s){
		try {
			Process p = Runtime.getRuntime().exec(new String[] { "sh", "-c", s });
			// \\A matches only at the start of input, so the whole stream becomes a single token.
			// Empty output yields "".
			Scanner output = new Scanner(p.getInputStream()).useDelimiter("\\A");
			return output.hasNext() ? output.next().trim() : "";
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static void restoreGovernor(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("prefs",
				Context.MODE_PRIVATE);
		boolean cpuState = prefs.getBoolean("cpuState", false);
		// Records the governor in use before anything changes it; doing this after the switch
		// would save the preferred governor as the default. An empty read is stored too, and since
		// it is no longer "crash" it is never read again.
		if (prefs.getString("defaultGovernor", "crash").equals("crash")) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("defaultGovernor",
					CpuGovernor.readCurrentGovernor());
			editor.commit();
		}
		if (cpuState) {
			setPreferredGovernor();
			Log.e("EVENT", "MODIFIED\n");
		} else {
			Log.e("EVENT", "STOCK\n");

			setDefaultGovernor(context);
		}
		// This is read back only for the log line.
		String currentGovernor = CpuGovernor.readCurrentGovernor();
		Log.e("EVENT", "YOURGOV" + currentGovernor + "\n");
	}

	public static String readAvailableGovernors() {
		return  passThrough("cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_available_governors\n");
		
	}

}
