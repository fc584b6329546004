// Stand-in for the obfuscated list-row library's holder: the base of MenuItemHolder.
package com.b.a.a;

import android.animation.LayoutTransition;
import android.widget.RelativeLayout;

public class d {

	private RelativeLayout layout;

	/** Attaches the row's layout to the holder and animates its layout changes. */
	public void a(RelativeLayout layout) {
		this.layout = layout;
		layout.setLayoutTransition(new LayoutTransition());
	}
}
