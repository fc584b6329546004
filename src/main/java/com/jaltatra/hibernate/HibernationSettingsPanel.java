/*
 * Builds a settings panel with four toggle buttons, each backed by a boolean in the "prefs"
 * preferences file, plus a tappable text that expands and collapses a localized description. A
 * click checks the limit with handleLimitReached, flips and commits the stored flag, then calls
 * refreshToggles. refreshToggles redraws every icon, turns the enabled share into progress (0 to
 * 33) and calls MainActivity.updatePercent. All views and the preferences live in static fields
 * set by createView, so createView must run before any handler or refresh, and a second call
 * rebinds them to the newest view.
 */
package com.jaltatra.hibernate;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * Holds everything in static state, so only the most recently created panel is kept in sync.
 */
public class HibernationSettingsPanel {

    /**
     * Assigned in createView and read by every click handler and refresh; the keys are Swifi, Sbt,
     * Sdata and Ssync, each defaulting to false when absent.
     */
    private static SharedPreferences preferences;

    private static ImageButton wifiButton;
    private static ImageButton bluetoothButton;
    private static ImageButton dataButton;
    private static ImageButton syncButton;

    private static TextView dataLabel;
    private static TextView headerText;
    private static TextView expandableText;

    private static MenuItemHolder layoutHelper;
    /**
     * True while the full description is shown with the up arrow; the click handler flips it on
     * each tap.
     */
    private static boolean expanded = false;
    /**
     * Ranges from 0 to 33 and is set only by refreshToggles from the share of enabled toggles.
     */
    public static int progress = 0;

    public static View createView(LayoutInflater inflater, Context context) {
        // Set first because the click handlers and refreshToggles read the static field rather
        // than a local.
        preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        View root = inflater.inflate(R.layout.button_settings,null);

        wifiButton = (ImageButton) root.findViewById(R.id.b1);
        bluetoothButton = (ImageButton) root.findViewById(R.id.b2);
        dataButton = (ImageButton) root.findViewById(R.id.b3);
        syncButton = (ImageButton) root.findViewById(R.id.b4);

        headerText = (TextView) root.findViewById(R.id.header);
        headerText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Bold.ttf"));
        headerText.setText("SETTINGS HIBERNATION LOCK");

        dataLabel = (TextView) root.findViewById(R.id.data);

        // On Lollipop and later the data toggle is hidden, but its stored flag is still read and
        // counted in refreshToggles.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dataButton.setVisibility(View.GONE);
            dataLabel.setVisibility(View.GONE);
        }

        // The four handlers share one pattern: the limit is checked before the flag is flipped, so
        // a blocked enable leaves the stored value and the icons unchanged.
        wifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean currentState = preferences.getBoolean("Swifi", false);
                if (handleLimitReached(currentState, context)) return;
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("Swifi", !(preferences.getBoolean("Swifi", false)));
                // commit writes synchronously, so the refresh below reads the new value.
                editor.commit();
                refreshToggles(preferences, context);
            }
        });

        bluetoothButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean currentState = preferences.getBoolean("Sbt", false);
                if (handleLimitReached(currentState, context)) return;
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("Sbt", !(preferences.getBoolean("Sbt", false)));
                editor.commit();
                refreshToggles(preferences, context);
            }
        });

        dataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean currentState = preferences.getBoolean("Sdata", false);
                if (handleLimitReached(currentState, context)) return;
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("Sdata", !(preferences.getBoolean("Sdata", false)));
                editor.commit();
                refreshToggles(preferences, context);
            }
        });

        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean currentState = preferences.getBoolean("Ssync", false);
                if (handleLimitReached(currentState, context)) return;
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("Ssync", !(preferences.getBoolean("Ssync", false)));
                editor.commit();
                refreshToggles(preferences, context);
            }
        });


        // The helper wraps expandableText and is handed the layout; the label it returns receives
        // the collapsed text below.
        RelativeLayout layout = (RelativeLayout) root.findViewById(R.id.rl);
        expandableText = (TextView) root.findViewById(R.id.tt);
        layoutHelper = new MenuItemHolder(expandableText);
        layoutHelper.a(layout);

        // The collapsed form is the first 17 characters of array entry 8; the array needs at least
        // nine entries and that entry at least 17 characters, or substring throws.
        String txt[] = context.getResources().getStringArray(R.array.array);
        SpannableString string = new SpannableString(txt[8].substring(0, 17));
        string.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
        layoutHelper.getLabel().setText(string);
        expandableText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.down,0,0,0);
        // Reset on every createView so the flag matches the down arrow just set.
        expanded = false;

        expandableText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // expanded is set false at creation, matching the down arrow and shortened text.
                if(expanded) {
                    // Collapsing rebuilds the same 17 character form used at creation.
                    String text[] = context.getResources().getStringArray(R.array.array);
                    SpannableString string = new SpannableString(text[8].substring(0, 17));
                    string.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
                    expandableText.setText(string);
                    expandableText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.down, 0, 0, 0);
                    expanded = false;
                } else {
                    SpannableString string;
                    String text[] = context.getResources().getStringArray(R.array.array);
                    // Expanding shows the whole entry; spans are added only when the device
                    // display language matches one of the names checked below.
                    string = new SpannableString(text[8]);
                    if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("english")){
                        // Spans are character ranges: 0 to 17 at full size, a middle range at
                        // 0.93, and the rest at 0.87 and italic, stopping one character before the
                        // end. Each range end must not exceed the string length, or setSpan
                        // throws.
                        string.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
                        string.setSpan(new RelativeSizeSpan(.93f), 18, 135, 0);
                        string.setSpan(new RelativeSizeSpan(.87f), 135, string.length()-1, 0);
                        string.setSpan(new StyleSpan(Typeface.ITALIC),135,string.length()-1,0);
                    }
                    if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("portuguese")){
                        string.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
                        string.setSpan(new RelativeSizeSpan(.93f), 18, 125, 0);
                        string.setSpan(new RelativeSizeSpan(.87f), 126, string.length()-1, 0);
                        string.setSpan(new StyleSpan(Typeface.ITALIC),161,string.length()-1,0);
                    }
                    if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("italian")){
                        string.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
                        string.setSpan(new RelativeSizeSpan(.93f), 18, 152, 0);
                        string.setSpan(new RelativeSizeSpan(.87f), 152, string.length()-1, 0);
                        string.setSpan(new StyleSpan(Typeface.ITALIC),152,string.length()-1,0);
                    }
                    if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("spanish")){
                        string.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
                        string.setSpan(new RelativeSizeSpan(.93f), 18, 139, 0);
                        string.setSpan(new RelativeSizeSpan(.87f), 140, string.length()-1, 0);
                        string.setSpan(new StyleSpan(Typeface.ITALIC),140,string.length()-1,0);
                    }
                    if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("Russian ")){
                        string.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
                        string.setSpan(new RelativeSizeSpan(.93f), 18, 160, 0);
                        string.setSpan(new RelativeSizeSpan(.87f), 161, string.length()-1, 0);
                        string.setSpan(new StyleSpan(Typeface.ITALIC),161,string.length()-1,0);
                    }
                    if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("german")){
                        // Here the full-size range covers 0 to 20 instead of 0 to 17.
                        string.setSpan(new RelativeSizeSpan(1f), 0, 20, 0);
                        string.setSpan(new RelativeSizeSpan(.93f), 21, 147, 0);
                        string.setSpan(new RelativeSizeSpan(.87f), 148, string.length()-1, 0);
                        string.setSpan(new StyleSpan(Typeface.ITALIC),148,string.length()-1,0);
                    }
                    // When no language name matches, the full text is shown with no spans.
                    expandableText.setText(string);
                    expandableText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.up,0,0,0);
                    expanded = true;
                }
            }
        });

        // Runs once so the icons and progress match the stored flags before the view is shown.
        refreshToggles(preferences, context);

        return root;
    }

    /**
     * Reads all four flags on each call, so its result does not depend on which button was
     * pressed.
     */
    private static void refreshToggles(SharedPreferences preferences, Context context) {

        // Floats keep the division below fractional; with integers, any count under four would
        // give 0.
        float usedCount = 0;
        float unusedCount = 0;

        if (preferences.getBoolean("Swifi", false)) {
            wifiButton.setImageResource(R.drawable.wifi_on); usedCount++;
        } else {
            wifiButton.setImageResource(R.drawable.wifi_off); unusedCount++;
        }

        if (preferences.getBoolean("Sbt", false)) {
            bluetoothButton.setImageResource(R.drawable.bt_on); usedCount++;
        } else {
            bluetoothButton.setImageResource(R.drawable.bt_off); unusedCount++;
        }

        if (preferences.getBoolean("Sdata", false)) {
            dataButton.setImageResource(R.drawable.data_on); usedCount++;
        } else {
            dataButton.setImageResource(R.drawable.data_off); unusedCount++;
        }

        if (preferences.getBoolean("Ssync", false)){
            syncButton.setImageResource(R.drawable.sync_on); usedCount++;
        } else {
            syncButton.setImageResource(R.drawable.sync_off); unusedCount++;
        }

        // Share of enabled toggles, scaled to this panel's 33 point part of the total
        float finalProgress = (usedCount/(usedCount + unusedCount)) * 33f;
        // Truncates toward zero: two of four enabled gives 16.5, stored as 16; three gives 24.75,
        // stored as 24; all four give 33.
        progress = (int) finalProgress;

        // Called after progress is updated so the total it computes includes this panel's new
        // value; its return value is not used here.
        MainActivity.updatePercent();

    }

    // UTILS

    // Returns true (and shows the overlay) when enabling one more toggle would exceed the limit
    private static boolean handleLimitReached(boolean alreadyEnabled, Context context) {
        // Turning a toggle off is never blocked.
        if (alreadyEnabled) return false;
        // For example, if updatePercent returns 60 and limitPercent is 70, then 68 passes; if it
        // returns 65, then 73 is over the limit and the enable is refused.
        int projectedUsage = MainActivity.updatePercent() + 8;
        if (projectedUsage <= MainActivity.limitPercent) return false;
        // Runs only on the refusing path, after which the caller returns without changing the
        // flag.
        MainActivity.showOverlayOnce(context);
        return true;
    }
}
