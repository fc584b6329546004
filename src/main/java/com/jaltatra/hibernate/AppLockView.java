/*
 * Builds a paged list of the apps the user has selected, four per page, each row with a toggle
 * that flips a per-package boolean in the "prefs" SharedPreferences. createView loads the selected
 * packages into the static apps list, binds every view to a static field, wires the toggle, paging
 * and description listeners, then draws the first page. updatePage, checkLockLimit,
 * updateThreshold and the listeners all read that static state, so createView must run before any
 * of them. A toggle click passes through checkLockLimit before anything is written, and each
 * non-empty redraw recomputes lockThreshold from the stored flags.
 */
package com.jaltatra.hibernate;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppLockView {
	private static TextView descriptionText;

	private static ImageButton toggleBtn1;
	private static ImageButton toggleBtn2;
	private static ImageButton toggleBtn3;
	private static ImageButton toggleBtn4;
	private static TextView headerText;
	/**
	 * Holds two kinds of boolean keys: a bare package name is that app's lock flag, and
	 * "<package>selector" marks an app for listing.
	 */
	private static SharedPreferences prefs;
	private static MenuItemHolder textAnimator;
	/**
	 * Holds only selected packages that PackageManager could resolve; rows 1 to 4 show indices
	 * pageOffset to pageOffset+3.
	 */
	private  static List<AppItem> apps;
	


	private static TextView label1;
	private static TextView label2;
	private static TextView label3;
	private static TextView label4;

	private static ImageView icon1;
	private static ImageView icon2;
	private static ImageView icon3;
	private static ImageView icon4;

	public static View createView(LayoutInflater inflater,final Context context){
		prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		PackageManager pm = context.getPackageManager();
		apps = new ArrayList<AppItem>();
		// The field is static, so without this reset a new view would open on the page left by an
		// earlier one.
		pageOffset = 0;
		for(String p : getSelectedPackages(context)){
			try {
				ApplicationInfo ai = pm.getApplicationInfo(p,0);
				apps.add(new AppItem((String)pm.getApplicationLabel(ai),p,pm.getApplicationIcon(p)));
			} catch (NameNotFoundException e) {
				// A package that cannot be resolved at this point is skipped, so apps can be
				// shorter than the selected list.
				e.printStackTrace();
			}
		}


		View root = inflater.inflate(R.layout.button_hibernation,null);
		

		row1 = (LinearLayout) root.findViewById(R.id.l1);
		row2 = (LinearLayout) root.findViewById(R.id.l2);
		row3 = (LinearLayout) root.findViewById(R.id.l3);
		row4 = (LinearLayout) root.findViewById(R.id.l4);

		icon1 = (ImageView)root.findViewById(R.id.iv1);
		icon2 = (ImageView)root.findViewById(R.id.iv2);
		icon3 = (ImageView)root.findViewById(R.id.iv3);
		icon4 = (ImageView)root.findViewById(R.id.iv4);

		pageText = (TextView) root.findViewById(R.id.currText);
		emptyText = (TextView) root.findViewById(R.id.pomText);

		label1 = (TextView)root.findViewById(R.id.tv1);
		label2 = (TextView)root.findViewById(R.id.tv2);
		label3 = (TextView)root.findViewById(R.id.tv3);
		label4 = (TextView)root.findViewById(R.id.tv4);

		toggleBtn1 = (ImageButton)root.findViewById(R.id.b1);
		toggleBtn2 = (ImageButton)root.findViewById(R.id.b2);
		toggleBtn3 = (ImageButton)root.findViewById(R.id.b3);
		toggleBtn4 = (ImageButton)root.findViewById(R.id.b4);

		headerText = (TextView)root.findViewById(R.id.header);
		Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
		headerText.setTypeface(font);
		headerText.setText("APPLICATIONS HIBERNATION LOCK");

		// Button N always acts on apps[pageOffset+N-1]. A true result from checkLockLimit blocks
		// the change; otherwise the stored flag is inverted, committed synchronously, and the page
		// redrawn so the toggle image and lockThreshold follow the new value.
		toggleBtn1.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				boolean state = prefs.getBoolean(apps.get(pageOffset).packageName, false);
				if(!checkLockLimit(state,context)){
					Editor e = prefs.edit();
					e.putBoolean(apps.get(pageOffset).packageName, !prefs.getBoolean(apps.get(pageOffset).packageName, false));
					e.commit();
					updatePage(prefs);
				}
			}
		});
		// Same flow as the first toggle, for slot pageOffset+1; updatePage hides this row when
		// that index is past the end of apps.
		toggleBtn2.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				boolean state = prefs.getBoolean(apps.get(pageOffset+1).packageName, false);
				if(!checkLockLimit(state,context)){
					Editor e = prefs.edit();
					e.putBoolean(apps.get(pageOffset+1).packageName, !prefs.getBoolean(apps.get(pageOffset+1).packageName, false));
					e.commit();
					updatePage(prefs);
				}
			}
		});
		// Same flow, for slot pageOffset+2.
		toggleBtn3.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				boolean state = prefs.getBoolean(apps.get(pageOffset+2).packageName, false);
				if(!checkLockLimit(state,context)){
					Editor e = prefs.edit();
					e.putBoolean(apps.get(pageOffset+2).packageName, !prefs.getBoolean(apps.get(pageOffset+2).packageName, false));
					e.commit();
					updatePage(prefs);
				}
			}
		});
		// Same flow, for slot pageOffset+3.
		toggleBtn4.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				boolean state = prefs.getBoolean(apps.get(pageOffset+3).packageName, false);
				if(!checkLockLimit(state,context)){
					Editor e = prefs.edit();
					e.putBoolean(apps.get(pageOffset+3).packageName, !prefs.getBoolean(apps.get(pageOffset+3).packageName, false));
					e.commit();
					updatePage(prefs);
				}
			}
		});
		// Opens ListActivity from the given context.
		Button settings = (Button) root.findViewById(R.id.settings);
		settings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
					Intent i = new Intent(context,
							ListActivity.class);
					context.startActivity(i);
			}
		});
		prevButton = (Button)root.findViewById(R.id.left);
		nextButton = (Button)root.findViewById(R.id.right);
		prevButton.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				// Stepping back from the first page wraps to the last. With 10 apps: 0-4 = -4, s =
				// 10/4 = 2, offset 8. With 8 apps s*4 = 8 is past the end, so the size%4 branch
				// steps back to 4. With 0 apps the offset ends at 0.
				setPageOffset(pageOffset-4);
				// Wrap around to the last page
				if(pageOffset<0){
					int s = apps.size()/4;
					setPageOffset(s*4);
					if(apps.size() % 4 == 0){
						if(pageOffset>0){
							setPageOffset(pageOffset-4);
						}
					}
				}
				updatePage(prefs);
			}
		});
		nextButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Wraps to the first page once the offset passes the last app: with 10 apps, 8+4 =
				// 12 and 13 > 10 resets to 0, while offset 8 stays because 9 is not greater than
				// 10.
				setPageOffset(pageOffset+4);
				if(pageOffset+1 > apps.size()){
					setPageOffset(0);
				}
				updatePage(prefs);
			}
		});

		RelativeLayout rl = (RelativeLayout)root.findViewById(R.id.rl);

		descriptionText = (TextView) root.findViewById(R.id.tt);

		String[] descriptions = context.getResources().getStringArray(R.array.array);

		textAnimator = new MenuItemHolder(descriptionText);
		textAnimator.a(rl);

		// The collapsed header is the first 17 characters of entry 5 of R.array.array; substring
		// throws if that entry is shorter.
		String mytext = descriptions[5].substring(0,17);
		SpannableString text = new SpannableString(mytext);
		text.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
		textAnimator.getLabel().setText(text);
		descriptionText.setCompoundDrawablesWithIntrinsicBounds( R.drawable.down, 0, 0, 0);
		expanded = false;
		// Each tap swaps between the 17-character preview with the down arrow and the full entry
		// with the up arrow, tracked by the static expanded flag.
		descriptionText.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if(expanded){
					String[] descriptions = context.getResources().getStringArray(R.array.array);
					String mytext = descriptions[5].substring(0,17);
					SpannableString text = new SpannableString(mytext);
					text.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
					descriptionText.setText(text);
					descriptionText.setCompoundDrawablesWithIntrinsicBounds( R.drawable.down, 0, 0, 0);
					expanded = false;	
				}else{
					String[] descriptions;
					descriptions = context.getResources().getStringArray(R.array.array);
					SpannableString text2 = new SpannableString(descriptions[5]);
					
					// Span ranges are tuned to the length of each translated description
					if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("english")) {
						// Spans apply only when the default locale's display language name matches
						// one of the listed words, ignoring case; with no match the full text is
						// shown unstyled. Each band uses fixed character offsets for that
						// translation, and the last band stops one character before the end.
						text2.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
						text2.setSpan(new RelativeSizeSpan(0.93f), 18, 93 , 0);
						text2.setSpan(new RelativeSizeSpan(0.87f), 94, text2.length()-1, 0);
						text2.setSpan(new StyleSpan(Typeface.ITALIC), 94, text2.length()-1, 0);
					}
					
					if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("portuguese")) {
						text2.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
						text2.setSpan(new RelativeSizeSpan(0.93f), 18, 106 , 0);
						text2.setSpan(new RelativeSizeSpan(0.87f), 107, text2.length()-1, 0);
						text2.setSpan(new StyleSpan(Typeface.ITALIC), 107, text2.length()-1, 0);
					}
					if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("italian")) {
						text2.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
						text2.setSpan(new RelativeSizeSpan(0.93f), 18, 90 , 0);
						text2.setSpan(new RelativeSizeSpan(0.87f), 91, text2.length()-1, 0);
						text2.setSpan(new StyleSpan(Typeface.ITALIC), 91, text2.length()-1, 0);
					}
					if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("spanish")) {
						text2.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
						text2.setSpan(new RelativeSizeSpan(0.93f), 18, 113 , 0);
						text2.setSpan(new RelativeSizeSpan(0.87f), 114, text2.length()-1, 0);
						text2.setSpan(new StyleSpan(Typeface.ITALIC), 198, text2.length()-1, 0);
					}
					if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("Russian")) {
						text2.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
						text2.setSpan(new RelativeSizeSpan(0.93f), 18, 160 , 0);
						text2.setSpan(new RelativeSizeSpan(0.87f), 161, text2.length()-1, 0);
						text2.setSpan(new StyleSpan(Typeface.ITALIC), 161, text2.length()-1, 0);
					}
					if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("german")) {
						text2.setSpan(new RelativeSizeSpan(1f), 0, 20, 0);
						text2.setSpan(new RelativeSizeSpan(0.93f), 21, 114 , 0);
						text2.setSpan(new RelativeSizeSpan(0.87f), 115, text2.length()-1, 0);
						text2.setSpan(new StyleSpan(Typeface.ITALIC), 115, text2.length()-1, 0);
					}
					descriptionText.setText(text2);
					descriptionText.setCompoundDrawablesWithIntrinsicBounds( R.drawable.up, 0, 0, 0);
					expanded = true;
				}
			}
		});
		// Must follow all the findViewById calls, because updatePage touches every row, label,
		// icon and page control field.
		updatePage(prefs);
		return root;
	}

	private static LinearLayout row1;
	private static LinearLayout row2;
	private static LinearLayout row3;
	private static LinearLayout row4;

	// Installed packages the user marked with the "<package>selector" preference
	private static List<String> getSelectedPackages(Context c){
		// Opens prefs from the given context itself instead of using the static field.
		SharedPreferences prefs = c.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		PackageManager pm = c.getPackageManager();
		List<String > tmp = new ArrayList<String>();
		// Only installed apps are scanned, so a selector flag left for an uninstalled package is
		// ignored; the result keeps PackageManager's order.
		List<ApplicationInfo> pkgAppsList = pm.getInstalledApplications( PackageManager.GET_META_DATA);
		for(ApplicationInfo app:pkgAppsList){
			if(prefs.getBoolean(app.packageName+"selector", false)){
				tmp.add(app.packageName);
			}
		}
		return tmp;
	}

	private static void updatePage(SharedPreferences prefs){		
		// With no apps, all four rows and both page buttons are hidden, the page counter is
		// cleared and only the empty message shows.
		if(apps.size() == 0){
			row1.setVisibility(View.GONE);
			row2.setVisibility(View.GONE);
			row3.setVisibility(View.GONE);
			row4.setVisibility(View.GONE);
			prevButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
			pageText.setText("");
			emptyText.setText("You have no battery drainging apps. installed");
		}else{
			updateThreshold();
			// Pages are 1-based. With 10 apps at offset 8: currPage = 8/4+1 = 3 and maxPage =
			// 10/4+1 = 3. With 8 apps, maxPage = 8/4+1-1 = 2.
			int currPage = pageOffset/4;
			currPage++;
			int maxPage = apps.size()/4;
			maxPage+=1;
			if(apps.size() % 4==0){
				maxPage-=1;
			}
			pageText.setText(""+currPage+"/"+maxPage);
			row2.setVisibility(View.VISIBLE);
			row3.setVisibility(View.VISIBLE);
			row4.setVisibility(View.VISIBLE);
			label1.setText(apps.get(pageOffset).label);
			icon1.setImageDrawable(apps.get(pageOffset).icon);
			if(prefs.getBoolean(apps.get(pageOffset).packageName, false)){
				toggleBtn1.setImageResource(R.drawable.toggle_on);
			}else{
				toggleBtn1.setImageResource(R.drawable.toggle_off);
			}
			// Rows fill in order, and the first missing index hides its row and every row below.
			// With 6 apps at offset 4, rows 1 and 2 show and rows 3 and 4 are GONE.
			if(pageOffset+1 > apps.size()-1){
				row2.setVisibility(View.GONE);
				row3.setVisibility(View.GONE);
				row4.setVisibility(View.GONE);
			}else{
				label2.setText(apps.get(pageOffset+1).label);
				icon2.setImageDrawable(apps.get(pageOffset+1).icon);
				if(prefs.getBoolean(apps.get(pageOffset+1).packageName, false)){
					toggleBtn2.setImageResource(R.drawable.toggle_on);
				}else{
					toggleBtn2.setImageResource(R.drawable.toggle_off);
				}
				if(pageOffset+2 > apps.size()-1){
					row3.setVisibility(View.GONE);
					row4.setVisibility(View.GONE);
				}else{
					label3.setText(apps.get(pageOffset+2).label);
					icon3.setImageDrawable(apps.get(pageOffset+2).icon);
					if(prefs.getBoolean(apps.get(pageOffset+2).packageName, false)){
						toggleBtn3.setImageResource(R.drawable.toggle_on);
					}else{
						toggleBtn3.setImageResource(R.drawable.toggle_off);
					}
					if(pageOffset+3 > apps.size()-1){
						row4.setVisibility(View.GONE);
					}else{
						label4.setText(apps.get(pageOffset+3).label);
						icon4.setImageDrawable(apps.get(pageOffset+3).icon);
						if(prefs.getBoolean(apps.get(pageOffset+3).packageName, false)){
							toggleBtn4.setImageResource(R.drawable.toggle_on);
						}else{
							toggleBtn4.setImageResource(R.drawable.toggle_off);
						}
					}
				}
			}
		}
	}

	private static Button prevButton;
	private static Button nextButton;
	private static boolean expanded = false;
	private static TextView pageText;
	private static TextView emptyText;
	/**
	 * Public and static; recomputed by updateThreshold on every non-empty redraw.
	 */
	public static int lockThreshold = 0;
	// Returns true when enabling another app lock would exceed the allowed limit
	private static boolean checkLockLimit(boolean state,Context c){
		// Counts how many listed apps have their lock flag set.
		int locking = 0;
		for(AppItem p:apps){
			if(prefs.getBoolean(p.packageName, false)){
				locking++;
			}
		}
		// With more than 3 locks already set, enabling another adds 0 to the projected value
		// instead of 8.
		int additional = 8;
		if(locking > 3){
			additional = 0;
		}
		// Only turning a lock on can be blocked; turning one off (state true) always returns
		// false. Example: 2 locked, updatePercent 20, limitPercent 25 gives 28 > 25, so the
		// overlay is shown and true is returned.
		if(!state){
			if((MainActivity.updatePercent()+additional)>MainActivity.limitPercent){
				MainActivity.showOverlayOnce(c);
				state = true;
			}else{
				state = false;
			}
		}else{
			state = false;
		}
		return state;
	}

	private static void updateThreshold(){
		// Example: 3 locks give 3*8 = 24, and 5 or more give 33. Locking every listed app also
		// gives 33 whatever the count, so 2 of 2 yields 33 rather than 16.
		int locking = 0;
		for(AppItem p:apps){
			if(prefs.getBoolean(p.packageName, false)){
				locking++;
			}
		}
		if(locking<5){
			lockThreshold=locking*8;
		}else{
			lockThreshold=33;
		}
		if(locking == apps.size()){
			lockThreshold=33;
		}
		// Runs after lockThreshold is set; its return value is discarded.
		MainActivity.updatePercent();
	}
	
	/**
	 * Index in apps of the app in row 1; the paging listeners and createView only ever set it to a
	 * multiple of 4.
	 */
	private static int pageOffset = 0;
	/**
	 * Stores the offset and returns the same value.
	 */
	static int setPageOffset(int i) {
		pageOffset = i;
		return i;
	}
}
