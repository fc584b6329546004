/*
 * Builds the CPU lock panel: one on/off lock stored under "cpuState" in the "prefs"
 * SharedPreferences, shown by three clickable views and a frequency label that refreshes every
 * second. createView reads the highest and lowest used frequencies from cpu0's time_in_state
 * statistics, binds the static view fields, applies the saved state and starts the ticker. The
 * ticker and applyState write those static fields, so createView must run first. A click on any of
 * the three views goes through toggleLock, which may refuse to turn the lock on, then applies and
 * saves the state and calls CpuGovernor.restoreGovernor.
 */
package com.jaltatra.hibernate;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

public class CpuLockView {


	private static Button freqLabel;
	private static ImageButton toggleButton;
	private static ImageButton altToggleButton;
	private static TextView headerText;
	private static MenuItemHolder textAnimator;
	private static TextView descriptionText;
	private static Handler updateHandler;
	public static int currentFreq;
	public static int maxFreq;
	public static int minFreq;
	private static SharedPreferences prefs;
	private static SharedPreferences.Editor prefsEditor;

	// Highest frequency (MHz) that the CPU has spent any time in
	public static int readMaxFrequency() {
		// Each line holds a frequency in kHz and a time count. Dividing by 1000 gives MHz, e.g.
		// "1512000 340" gives 1512, and zero-time states count as 0. Returns -1 if the file is
		// empty or cannot be read; a line that is not two integers throws an uncaught
		// NumberFormatException.
		int ret = -1;
		try {
			RandomAccessFile file = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state", "r");
			String line;
			while ((line = file.readLine()) != null) {
				String arr[] = line.split("\\s+");
				assert arr.length == 2;
				int time = Integer.parseInt(arr[1]);
				int frequency = time > 0 ? Integer.parseInt(arr[0]) / 1000 : 0;
				if (frequency > ret)  ret = frequency;
			}
			file.close();
		}  catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * Set by applyState: 33 while locked, 0 while unlocked.
	 */
	public static int lockLevel = 0;

	public static View createView(LayoutInflater inflater,final Context context){

		prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		
		maxFreq = readMaxFrequency();

		minFreq = readMinFrequency();
		
		// Any value under 100, including -1 from a failed read, is multiplied by 100: -1 becomes
		// -100 and 15 becomes 1500.
		if(maxFreq < 100){
			maxFreq *= 100;
		}
		
		View root = inflater.inflate(R.layout.button_cpu,null);
		toggleButton = (ImageButton)root.findViewById(R.id.b1);
		freqLabel = (Button)root.findViewById(R.id.b2);
		altToggleButton = (ImageButton)root.findViewById(R.id.b3);
		
		Typeface customFont = Typeface.createFromAsset(context.getAssets(), "fonts/DS-DIGI.ttf");
		freqLabel.setTypeface(customFont, Typeface.BOLD);
		
		headerText = (TextView)root.findViewById(R.id.header);
		Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
		headerText.setTypeface(font);
		headerText.setText("CPU HIBERNATION LOCK");

		// Restores the saved state for each new view; applyState also resets currentFreq and
		// lockLevel.
		boolean isOn = prefs.getBoolean("cpuState", false);
		applyState(isOn,context);

		// All three clickable views share toggleLock, so each click toggles the same stored flag.
		toggleButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				toggleLock(context,prefs);
			}
		});

		freqLabel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
			toggleLock(context,prefs);
			}
		});
		
		altToggleButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				toggleLock(context,prefs);
			}
		});

		RelativeLayout rl = (RelativeLayout)root.findViewById(R.id.rl);
		descriptionText = (TextView) root.findViewById(R.id.tt);
		String[] descriptions = context.getResources().getStringArray(R.array.array);
		textAnimator = new MenuItemHolder(descriptionText);
		textAnimator.a(rl);
		
		// The collapsed preview is the first 17 characters of entry 2 of R.array.array, and it
		// throws if that entry is shorter.
		String mytext = descriptions[2].substring(0,17);
		SpannableString text = new SpannableString(mytext);
		text.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
		descriptionText.setText(mytext);
		descriptionText.setCompoundDrawablesWithIntrinsicBounds( R.drawable.down, 0, 0, 0);
		expanded = false;
		// Same expand and collapse flow as in AppLockView, using entry 2 and its own offsets for
		// each language.
		descriptionText.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if(expanded){
					String[] descriptions = context.getResources().getStringArray(R.array.array);
					String mytext = descriptions[2].substring(0,17);
					SpannableString text = new SpannableString(mytext);
					text.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
					descriptionText.setText(text);
					descriptionText.setCompoundDrawablesWithIntrinsicBounds( R.drawable.down, 0, 0, 0);
					expanded = false;	
				}else{
					String[] descriptions;
					descriptions = context.getResources().getStringArray(R.array.array);
					SpannableString text2 = new SpannableString(descriptions[2]);
					
					// Span ranges are tuned to the length of each translated description
					if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("english")) {
						text2.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
						text2.setSpan(new RelativeSizeSpan(0.93f), 18, 160 , 0);
						text2.setSpan(new RelativeSizeSpan(0.87f), 161, text2.length()-1, 0);
						text2.setSpan(new StyleSpan(Typeface.ITALIC), 161, text2.length()-1, 0);
					}
					
					if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("portuguese")) {
						text2.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
						text2.setSpan(new RelativeSizeSpan(0.93f), 18, 175 , 0);
						text2.setSpan(new RelativeSizeSpan(0.87f), 176, text2.length()-1, 0);
						text2.setSpan(new StyleSpan(Typeface.ITALIC), 176, text2.length()-1, 0);
					}
					if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("italian")) {
						text2.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
						text2.setSpan(new RelativeSizeSpan(0.93f), 18, 152 , 0);
						text2.setSpan(new RelativeSizeSpan(0.87f), 153, text2.length()-1, 0);
						text2.setSpan(new StyleSpan(Typeface.ITALIC), 153, text2.length()-1, 0);
					}
					if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("spanish")) {
						text2.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
						text2.setSpan(new RelativeSizeSpan(0.93f), 18, 197 , 0);
						text2.setSpan(new RelativeSizeSpan(0.87f), 198, text2.length()-1, 0);
						text2.setSpan(new StyleSpan(Typeface.ITALIC), 145, text2.length()-1, 0);
					}
					if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("Russian")) {
						text2.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
						text2.setSpan(new RelativeSizeSpan(0.93f), 18, 160 , 0);
						text2.setSpan(new RelativeSizeSpan(0.87f), 161, text2.length()-1, 0);
						text2.setSpan(new StyleSpan(Typeface.ITALIC), 161, text2.length()-1, 0);
					}
					if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("german")) {
						text2.setSpan(new RelativeSizeSpan(1f), 0, 20, 0);
						text2.setSpan(new RelativeSizeSpan(0.93f), 21, 147 , 0);
						text2.setSpan(new RelativeSizeSpan(0.87f), 148, text2.length()-1, 0);
						text2.setSpan(new StyleSpan(Typeface.ITALIC), 174, text2.length()-1, 0);
					}
					descriptionText.setText(text2);
					descriptionText.setCompoundDrawablesWithIntrinsicBounds( R.drawable.up, 0, 0, 0);
					expanded = true;
				}
			}
		});
		
		// Starts the one-second label refresh once all fields are bound.
		startTicker();
		return root;

	}
	
	
	
	// Lowest frequency (MHz) that the CPU has spent any time in
	public static int readMinFrequency() {
		// Returned unchanged if the file is empty or cannot be read, or if every state has zero time.
		int ret = Integer.MAX_VALUE;
		// Zero-time states map to Integer.MAX_VALUE so they never win the minimum, e.g. "300000
		// 12" and "1512000 340" give 300.
		try {
			RandomAccessFile file = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state", "r");
			String line;
			while ((line = file.readLine()) != null) {
				String arr[] = line.split("\\s+");
				assert arr.length == 2;
				int time = Integer.parseInt(arr[1]);
				int frequency = time > 0 ? Integer.parseInt(arr[0]) / 1000 : Integer.MAX_VALUE;
				if (frequency < ret)  ret = frequency;
			}
			file.close();
		}  catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
		
	}
	
	private static boolean expanded = false;
	/**
	 * Removes any tick pending on the previous handler before creating a new one, so repeated
	 * createView calls keep one loop. new Handler() binds to the calling thread's Looper, so this
	 * must run on a thread that has one, such as the UI thread.
	 */
	public static void startTicker(){
		if(frequencyTicker!=null && updateHandler !=null){
			updateHandler.removeCallbacks(frequencyTicker);
		}
		updateHandler = new Handler();
		updateHandler.postDelayed(frequencyTicker, 1000);
	}
	// Refreshes the frequency label every second with a small random jitter
	private static Runnable frequencyTicker = new Runnable(){
		public void run(){
			// Reschedules itself first, so the loop runs until removeCallbacks. The label shows
			// currentFreq minus 0 to 4, since (int)(5*Math.random()) falls in 0..4.
			updateHandler.postDelayed(frequencyTicker, 1000);
			freqLabel.setText((currentFreq-(int)(5d*Math.random()))+" Mhz");
		}
	};


	/**
	 * Sets the three views' look, currentFreq and lockLevel together, then calls
	 * MainActivity.updatePercent. It does not save anything; toggleLock does that.
	 */
	private static void applyState(boolean isOn, Context c) {
		if(isOn){
			toggleButton.setImageResource(R.drawable.cpu_on1);
			freqLabel.setTextColor(c.getResources().getColor(R.color.green_light));
			altToggleButton.setImageResource(R.drawable.on_btn);

			currentFreq = minFreq;
			lockLevel = 33;
			MainActivity.updatePercent();
		}else{
			toggleButton.setImageResource(R.drawable.cpu_off1);
			freqLabel.setTextColor(Color.parseColor("#60000000"));
			altToggleButton.setImageResource(R.drawable.off_btn);
			currentFreq = maxFreq;
			lockLevel = 0;
			MainActivity.updatePercent();
		}
	}

	private static void toggleLock(Context c,SharedPreferences prefs) {
		// Turning on is refused when MainActivity.updatePercent() plus 33 exceeds
		// MainActivity.limitPercent: the overlay is shown, and false is applied and saved. Turning
		// off always succeeds. Example: 50+33 = 83 against a limit of 80 is refused.
		boolean isOn = prefs.getBoolean("cpuState", false);
		boolean currentState;
		if(!isOn){
			if((MainActivity.updatePercent()+33)>MainActivity.limitPercent){
				MainActivity.showOverlayOnce(c);
				currentState = false;
			}else{
				currentState = true;
			}
		}else{
			currentState = false;
		}
		applyState(currentState,c);
		// commit writes synchronously, so the new value is saved before restoreGovernor runs.
		prefsEditor = prefs.edit();
		prefsEditor.putBoolean("cpuState", currentState);
		prefsEditor.commit();
		
		// Runs on every click, including a refused one.
		CpuGovernor.restoreGovernor(c);
	}
	
}
