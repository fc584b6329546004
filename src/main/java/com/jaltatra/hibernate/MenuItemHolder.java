/*
 * Keeps the label of one menu row so a recycled view can reuse it.
 */
package com.jaltatra.hibernate;

import android.widget.TextView;

public class MenuItemHolder extends com.b.a.a.d {
	

	private TextView label;
	
	public MenuItemHolder(TextView label){
		this.label=label;
	}

	public TextView getLabel() {
		return label;
	}

}
