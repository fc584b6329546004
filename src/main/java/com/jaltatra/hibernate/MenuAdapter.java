/*
 * Builds the rows of a menu list from MenuItem objects. getItemViewType sorts each item into one
 * of five kinds by the prefix of its title. getView creates the matching layout and wraps its
 * label in a MenuItemHolder stored as the view's tag. That holder is reused when the list hands
 * back a recycled view.
 */
package com.jaltatra.hibernate;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class MenuAdapter extends ArrayAdapter<MenuItem> {

	private ArrayList<MenuItem> items;
	private Context context;

	public MenuAdapter(Context context, int textViewResourceId,
			ArrayList<MenuItem> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.context=context;
	}

	/**
	 * Must exceed every value getItemViewType returns, 0 to 4, since the list recycles views by
	 * type.
	 */
	@Override
	public int getViewTypeCount() {
		return 5;
	}

	/**
	 * Prefixes are checked in this order: "divider" gives 0, "cpu" 1, "settings" 2, "hibernate" 3,
	 * and anything else 4.
	 */
	@Override
	public int getItemViewType(int position) {
		MenuItem item = items.get(position);
		return (item.getTitle().toString().startsWith("divider")) ? 0
				: (
						item.getTitle().toString().startsWith("cpu")) ? 1
				: (
						item.getTitle().toString().startsWith("settings")) ? 2
				: (
						item.getTitle().toString().startsWith("hibernate")) ? 3
		 : 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		MenuItem item = items.get(position);
		View view;
		MenuItemHolder holder;
		if (convertView == null) {
			switch (type) {
			case 0:
				view = vi.inflate(R.layout.list_divider, null);
				break;
			case 1:
				view = CpuLockView.createView(vi, context);
				break;
			case 2:
				view = HibernationSettingsPanel.createView(vi, context);
				break;
			case 3:
				view = AppLockView.createView(vi, context);
				break;
			default:
				view = vi.inflate(R.layout.fragment_list_item, null);
				break;
			}

			// Every layout created above must contain text_wrap and text views. Without a text
			// view, the setGravity call fails.
			RelativeLayout textWrap = (RelativeLayout)view.findViewById(R.id.text_wrap);
			TextView label = (TextView)view.findViewById(R.id.text);
			label.setGravity(Gravity.CENTER);
			holder = new MenuItemHolder(label);
			holder.a(textWrap);

		} else {
			holder = (MenuItemHolder)convertView.getTag();
			view = convertView;
		}
		// Type 0 means a title starting with "divider", so only divider rows keep their label
		// visible. Recycling is per type, so a hidden label never reaches a divider row.
		if (!(item.getTitle().toString().startsWith("divider") && type == 0))
			holder.getLabel().setVisibility(View.GONE);
		
		view.setTag(holder);
		item.a(holder);

		return view;

	}

}
