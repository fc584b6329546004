/*
 * Menu entry holding the styled title that MenuAdapter reads to choose the row layout.
 */
package com.jaltatra.hibernate;

import android.text.SpannableString;

public class MenuItem extends com.b.a.a.c {

	private int iconResource;
	private SpannableString title;

	public MenuItem(SpannableString title) {
		super();
		this.title = title;
		iconResource = R.drawable.down;
	}

	public SpannableString getTitle() {
		return title;
	}

}
