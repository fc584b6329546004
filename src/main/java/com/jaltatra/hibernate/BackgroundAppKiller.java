/*
 * Picks installed apps to stop and stops a few of them on each call. selectBackgroundApps marks
 * candidates by setting each package's "selector" flag in the "prefs" file. getSelectedPackages
 * returns the packages whose plain key and "selector" key are both true. killSelectedApps walks
 * that list in slices and keeps its place in the static killIndex between calls. Each visited
 * package gets an am force-stop command through runRootCommand, and on one branch also
 * killBackgroundProcesses.
 */
package com.jaltatra.hibernate;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class BackgroundAppKiller {
	/**
	 * Start position of the next slice in killSelectedApps. It is static, so it lasts across calls
	 * for the life of the process and begins at 0 when the class is loaded again.
	 */
	private static int killIndex = 0; 
	/**
	 * A package is kept only when two keys are true: the package name itself and the package name
	 * plus "selector". A package with just one of them is left out. The list keeps the order that
	 * getInstalledApplications returns.
	 */
	public static List<String> getSelectedPackages(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("prefs",
				Context.MODE_PRIVATE);
		PackageManager PM = context.getPackageManager();
		ArrayList<String> packageNames = new ArrayList<String>();
		List<ApplicationInfo> installedPackages = PM
				.getInstalledApplications(PackageManager.GET_META_DATA);

		for (ApplicationInfo currentInstalledPackageInfo : installedPackages) {
			if (prefs.getBoolean(currentInstalledPackageInfo.packageName,
					false) && prefs.getBoolean(currentInstalledPackageInfo.packageName+"selector",
							false))
				packageNames.add(currentInstalledPackageInfo.packageName);

		}
		return packageNames;
	}

	

	/**
	 * Wraps the command in a one-element array with id 0 and hands it to the object returned by
	 * com.c.a.a_2.a(true). The three callbacks only log. Checked exceptions are printed and
	 * swallowed, so the void caller gets no sign of failure.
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

	/**
	 * Searches only running services, at most 500 of them, and matches on the process name. An app
	 * whose process runs without a service counts as not running.
	 */
	private static boolean isProcessRunning(String name, Context context) {
		   ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		    for(ActivityManager.RunningServiceInfo serviceInfo : manager.getRunningServices(500)) {
		        if(serviceInfo.process.equals(name)) {
		            return true;
		        }
		    }
		    return false;
	}
	

	public static boolean hasC2dmPermission(String packageName, PackageManager pm) {
	    return (pm.checkPermission("com.google.android.c2dm.permission.RECEIVE", packageName) == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * Only ever sets flags to true and never clears them, so earlier picks stay. A package
	 * qualifies when it is not a system app and either has a running service or holds the C2DM
	 * permission. The own-package test applies to the running-service case only. Each match
	 * commits on its own.
	 */
	public static void selectBackgroundApps(Context context) {

		PackageManager PM = context.getPackageManager();

		List<ApplicationInfo> installedPackages = PM
				.getInstalledApplications(PackageManager.GET_META_DATA);

		for (ApplicationInfo currentInstalledPackageInfo : installedPackages) {
			if (((currentInstalledPackageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !currentInstalledPackageInfo.packageName.equals(context.getPackageName()) && isProcessRunning(currentInstalledPackageInfo.processName, context)) || hasC2dmPermission(currentInstalledPackageInfo.packageName, PM) && (currentInstalledPackageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				SharedPreferences.Editor editor = context.getSharedPreferences(
						"prefs", Context.MODE_PRIVATE).edit();
				editor.putBoolean(currentInstalledPackageInfo.packageName+"selector",true);
				editor.commit();
			}

		}

	}

	public static void killSelectedApps(Context context) {
		List<String> selected = getSelectedPackages(context);
		ActivityManager AM = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Resets an index left past the end after the list shrank. With an empty list size()-1 is
		// -1, so the index becomes 0 and the loop below does nothing.
		if(killIndex>selected.size()-1)
			killIndex=0;
		int count = 0;
		
		// The loop stops at the end of the list, or once count reaches killIndex + 1. For example,
		// killIndex 0 with five apps stops after the first two, and the next call starts at the
		// third. After the last app the next call starts again at 0.
		for (int i = killIndex; i < selected.size(); i++)
			{
			if(!com.c.a.a_2.a())
				AM.killBackgroundProcesses(selected.get(i));
			else
				runRootCommand("am force-stop "+selected.get(i));
			// Runs for every visited package, whichever branch above was taken.
			runRootCommand("am force-stop "+selected.get(i));
			Log.e("EVENT", "count:"+count+", i:, size:"+selected.size()+", curr"+killIndex + "\n");
			// The last package ends the round, and the next call starts from the head. This test
			// comes first, so reaching the end wins over the count test.
			if(i==selected.size()-1){
				killIndex = 0;
			break;
			}else if(count==killIndex+1){
				killIndex = i + 1;
				break;
			}else{
				count++;
			}
			
			
		}
	}

}
