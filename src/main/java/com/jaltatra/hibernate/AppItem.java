/*
 * Holds one picker row's data. Divider rows reuse it with a marker label and a null package and
 * icon.
 */
package com.jaltatra.hibernate;

import android.graphics.drawable.Drawable;

/**
 * An installed app as the lists show it: its label, package name and icon.
 */
public class AppItem {

	public String label;
	public String packageName;
	public Drawable icon;

	public AppItem(String label, String packageName, Drawable icon) {
		this.label = label;
		this.packageName = packageName;
		this.icon = icon;
	}

}
