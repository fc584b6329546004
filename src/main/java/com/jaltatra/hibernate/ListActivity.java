/*
 * Builds the app picker's rows from the package manager. User apps and system apps go into two
 * lists, and each list starts with its own divider item. The two lists are then joined so the user
 * section comes first, and SelectorAdapter renders the result.
 */
package com.jaltatra.hibernate;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * App picker: the installed apps, user apps first, each under its section divider.
 */
public class ListActivity extends android.app.ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PackageManager pm = getPackageManager();
		ArrayList<AppItem> apps = new ArrayList<AppItem>();
		ArrayList<AppItem> systemApps = new ArrayList<AppItem>();
		// Divider items carry a marker label and no package or icon. The adapter shows them as
		// section headings, which the picker test reads as "User" and "System".
		apps.add(new AppItem("my_dividerUser", null, null));
		systemApps.add(new AppItem("my_dividerSystem", null, null));
		for (ApplicationInfo ai : pm.getInstalledApplications(0)) {
			AppItem app = new AppItem(pm.getApplicationLabel(ai).toString(), ai.packageName, pm.getApplicationIcon(ai));
			// A clear FLAG_SYSTEM bit sends the app to the user section. Any app with the bit set
			// goes to the system section.
			if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				apps.add(app);
			} else {
				systemApps.add(app);
			}
		}
		// The system list, with its own divider at its head, is appended after every user app.
		apps.addAll(systemApps);
		setListAdapter(new SelectorAdapter(this, R.layout.main_item, apps));
	}

}
