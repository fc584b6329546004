/*
 * Shows a list of apps with dividers and lets each app's "selector" flag be toggled. Items whose
 * label starts with "my_divider" become divider rows showing the rest of the label. Other items
 * show a name, an icon and an on or off button read from the package's "selector" key in "prefs",
 * the same key BackgroundAppKiller reads. Rows are recycled per type through a ViewHolder kept in
 * the view's tag.
 */
package com.jaltatra.hibernate;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class SelectorAdapter extends ArrayAdapter<AppItem> {

	private ArrayList<AppItem> items;
	private SharedPreferences prefs;

	public SelectorAdapter(Context context, int textViewResourceId,
			ArrayList<AppItem> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * A null label counts as an app row, type 1.
	 */
	@Override
	public int getItemViewType(int position) {
		AppItem item = getItem(position);
		if (item.label != null && item.label.startsWith("my_divider")) {
			return 0;
		} else {
			return 1;
		}
	}

	static class ViewHolder {
		private ImageButton toggleButton;
		private ImageView iconView;
		private TextView labelView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			View view = null;
			if (getItemViewType(position) == 0) // divider
			{
				view = LayoutInflater.from(getContext()).inflate(
						R.layout.main_item_divider, null);

			} else // app
			{
				view = LayoutInflater.from(getContext()).inflate(
						R.layout.main_item, null);

			}
			// Both layouts must provide all three ids, since the button gets its tag and listener
			// on every row, dividers included.
			holder.toggleButton = (ImageButton) view.findViewById(R.id.button);
			holder.labelView = (TextView) view.findViewById(R.id.text);
			holder.iconView = (ImageView) view.findViewById(R.id.imageView);
			view.setTag(holder);
			convertView = view;

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AppItem app = items.get(position);
		if (app.label != null && app.label.startsWith("my_divider")) {
			holder.labelView.setText(app.label.replace("my_divider", ""));
		} else {
			holder.labelView.setText(app.label);
			// A null icon clears the one a recycled row still shows.
			holder.iconView.setImageDrawable(app.icon);
			if(prefs.getBoolean(app.packageName+"selector",false))
				holder.toggleButton.setImageResource(R.drawable.on);
			else
				holder.toggleButton.setImageResource(R.drawable.off);
		}

		// The position is stored on the button and read back at click time, so a recycled button
		// acts for the row it now shows. A new listener replaces the old one on each bind.
		holder.toggleButton.setTag(Integer.valueOf(position));
		holder.toggleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final int position = (Integer) v.getTag();
				// Clicks on divider rows and unlabeled rows are ignored.
				if (getItem(position).label == null
						|| getItem(position).label.startsWith("my_divider"))
					return;

				SharedPreferences.Editor editor = prefs.edit();
				// Flips the stored value. A missing key reads as false, so the first click writes
				// true and shows the on image.
				editor.putBoolean(
						getItem(position).packageName+"selector",
						!prefs.getBoolean(
								getItem(position).packageName+"selector", false));
				editor.commit();

				// The image follows the value just committed, read back from prefs.
				if (prefs.getBoolean(getItem(position).packageName+"selector", false))
					((ImageButton) v).setImageResource(R.drawable.on);
				else
					((ImageButton) v).setImageResource(R.drawable.off);
			}
		});

		return convertView;

	}

}
