/*
 * Drives the app through Robolectric from the main screen. Each test starts MainActivity from a
 * clean slate, taps panel controls by view id, and checks the stored preferences, the static share
 * fields, the percent label and the drawables the buttons show. Fake apps, running services and
 * radio state come from Robolectric shadows. Every click idles the main looper so posted work
 * finishes before the asserts.
 */
package com.jaltatra.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's jobs as a user runs them, from MainActivity: a screen tall enough to show all panels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MainActivityTest {

	/**
	 * The panels sit on even rows because MainActivity puts a divider between each pair. A change
	 * to its title list must update these constants.
	 */
	private static final int CPU_ROW = 0, SETTINGS_ROW = 2, APPS_ROW = 4;

	private Application app;
	/**
	 * This is the same "prefs" file MainActivity hands to the rate prompt; the panels read their
	 * switches from it too.
	 */
	private SharedPreferences prefs;

	// The panels keep their shares in static fields: each test starts as a new process would.
	@Before
	public void freshProcess() {
		// Robolectric gives each test a new application with empty preferences, but static fields
		// carry over, hence the resets below.
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("prefs", 0);
		CpuLockView.lockLevel = 0;
		HibernationSettingsPanel.progress = 0;
		AppLockView.lockThreshold = 0;
		// Cleared so that onCreate registers a fresh receiver on this test's application. A
		// leftover receiver would belong to an earlier application and miss the broadcasts sent
		// here.
		MainActivity.screenReceiver = null;
	}

	private ActivityController<MainActivity> start() {
		// setup() runs create, start, postCreate, resume and visible, so the list is attached and
		// laid out before the helpers read its rows.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return controller;
	}

	private static void idle() {
		// Runs the tasks already due on the paused main looper without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View row(MainActivity activity, int position) {
		// getChildAt counts on-screen children, which match adapter positions only while the list
		// sits at the top. The h2000dp screen keeps all five rows on screen.
		return ((ListView) activity.findViewById(R.id.list)).getChildAt(position);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String percent(MainActivity activity) {
		return ((TextView) activity.findViewById(R.id.percent)).getText().toString();
	}

	private static void click(View parent, int id) {
		parent.findViewById(id).performClick();
		idle();
	}

	private static int imageOf(View parent, int id) {
		// Reads the resource id the drawable was loaded from, so tests can compare against
		// R.drawable ids.
		return shadowOf(((ImageButton) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private void install(String packageName, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// processName mirrors the package name, the same string the rate-prompt test gives its
		// running service.
		info.applicationInfo.processName = packageName;
		info.applicationInfo.flags = flags;
		shadowOf(app.getPackageManager()).installPackage(info);
		// Gives each fake app an icon for the picker and the Apps panel to bind.
		shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.GREEN));
	}

	// Installs user apps, picked for the Apps panel and, when asked, locked.
	private void pick(boolean locked, String... packageNames) {
		for (String packageName : packageNames) {
			install(packageName, 0);
			// Each app gets two keys. The package name plus "selector" marks it as picked for the
			// Apps panel, and the bare package name holds its lock. commit() writes at once, so
			// the activity started next sees both.
			prefs.edit().putBoolean(packageName + "selector", true).putBoolean(packageName, locked).commit();
		}
	}

	@Test
	public void mainScreenShowsTotalAndThreePanels() {
		MainActivity activity = start().get();
		assertEquals("0%", percent(activity));
		// Five rows: three panels and the two dividers between them.
		assertEquals(5, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals("CPU HIBERNATION LOCK", text(row(activity, CPU_ROW), R.id.header));
		assertEquals("SETTINGS HIBERNATION LOCK", text(row(activity, SETTINGS_ROW), R.id.header));
		assertEquals("APPLICATIONS HIBERNATION LOCK", text(row(activity, APPS_ROW), R.id.header));
		// With nothing picked, the Apps panel shows its empty message and hides its first app row,
		// l1.
		assertEquals("You have no battery drainging apps. installed", text(row(activity, APPS_ROW), R.id.pomText));
		assertEquals(View.GONE, row(activity, APPS_ROW).findViewById(R.id.l1).getVisibility());
		// Only the divider rows show their label.
		assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.text).getVisibility());
		assertEquals(View.GONE, row(activity, CPU_ROW).findViewById(R.id.text).getVisibility());
	}

	@Test
	public void cpuPanelTogglesTheLockFromEachControl() {
		MainActivity activity = start().get();
		View cpu = row(activity, CPU_ROW);
		// b2's Mhz text is checked only after the clock moves on a second, giving the panel's
		// posted update time to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(text(cpu, R.id.b2).endsWith(" Mhz"));

		// b1, b2 and b3 all toggle one lock. Switching it on sets the CPU share to 33, and the
		// label follows at once.
		click(cpu, R.id.b1);
		assertTrue(prefs.getBoolean("cpuState", false));
		assertEquals(33, CpuLockView.lockLevel);
		assertEquals("33%", percent(activity));
		assertEquals(R.drawable.cpu_on1, imageOf(cpu, R.id.b1));
		assertEquals(R.drawable.on_btn, imageOf(cpu, R.id.b3));

		click(cpu, R.id.b2);
		assertFalse(prefs.getBoolean("cpuState", true));
		assertEquals("0%", percent(activity));
		assertEquals(R.drawable.cpu_off1, imageOf(cpu, R.id.b1));
		// b3 flips whatever state b2 left, which shows that each control toggles rather than sets.
		click(cpu, R.id.b3);
		assertTrue(prefs.getBoolean("cpuState", false));
		// Off again, so the saved governor is put back.
		click(cpu, R.id.b3);
	}

	/**
	 * Reads the host's cpufreq file directly, trimmed, as the expected value. A missing file is
	 * not an error.
	 */
	private static String sysfs(String name) throws Exception {
		File file = new File("/sys/devices/system/cpu/cpu0/cpufreq/" + name);
		return file.exists() ? new String(Files.readAllBytes(file.toPath())).trim() : "";
	}

	@Test
	public void cpuLockSavesTheGovernorTheFileHolds() throws Exception {
		// Compares against the host file, so the test holds whether or not the machine has
		// cpufreq.
		assertEquals(sysfs("scaling_governor"), CpuGovernor.readCurrentGovernor());
		assertEquals(sysfs("scaling_available_governors"), CpuGovernor.readAvailableGovernors());
		String governor = sysfs("scaling_governor");

		View cpu = row(start().get(), CPU_ROW);
		click(cpu, R.id.b1);
		// Locking stores the governor found at that moment. The fallback "crash" makes a missing
		// key fail the assert.
		assertEquals(governor, prefs.getString("defaultGovernor", "crash"));
		click(cpu, R.id.b1);
		// Unlocking wrote the saved governor back, so the file ends as it began.
		assertEquals(governor, sysfs("scaling_governor"));
	}

	@Test
	public void settingsPanelTogglesARadioLock() {
		MainActivity activity = start().get();
		View settings = row(activity, SETTINGS_ROW);
		// Mobile data's toggle is hidden from Lollipop on.
		assertEquals(View.GONE, settings.findViewById(R.id.b3).getVisibility());

		// Each radio lock shown here adds 8 to the settings share: Wi-Fi alone gives 8, and Wi-Fi
		// plus sync gives 16.
		click(settings, R.id.b1);
		assertTrue(prefs.getBoolean("Swifi", false));
		assertEquals(8, HibernationSettingsPanel.progress);
		assertEquals(R.drawable.wifi_on, imageOf(settings, R.id.b1));
		click(settings, R.id.b4);
		assertTrue(prefs.getBoolean("Ssync", false));
		assertEquals("16%", percent(activity));

		click(settings, R.id.b1);
		assertFalse(prefs.getBoolean("Swifi", true));
		assertEquals(R.drawable.wifi_off, imageOf(settings, R.id.b1));
		assertEquals("8%", percent(activity));
	}

	@Test
	public void appsPanelPagesWithWrapAndLocksAnApp() {
		// Five picked apps give four rows, l1 to l4, on page one and a single app on page two,
		// hence "1/2".
		pick(false, "com.example.a", "com.example.b", "com.example.c", "com.example.d", "com.example.e");
		MainActivity activity = start().get();
		View apps = row(activity, APPS_ROW);
		assertEquals("1/2", text(apps, R.id.currText));
		assertEquals(View.VISIBLE, apps.findViewById(R.id.l4).getVisibility());

		click(apps, R.id.right);
		assertEquals("2/2", text(apps, R.id.currText));
		// The second page holds the fifth app alone, so its l2 row is hidden. tv1 names that app,
		// and its text is used as the lock key below.
		assertEquals(View.GONE, apps.findViewById(R.id.l2).getVisibility());
		String last = text(apps, R.id.tv1);
		// Paging wraps both ways: right from the last page goes to the first, and left from the
		// first goes to the last.
		click(apps, R.id.right);
		assertEquals("1/2", text(apps, R.id.currText));
		click(apps, R.id.left);
		assertEquals("2/2", text(apps, R.id.currText));

		// Locking the app adds 8 to the total, and unlocking takes it out again.
		click(apps, R.id.b1);
		assertTrue(prefs.getBoolean(last, false));
		assertEquals(R.drawable.toggle_on, imageOf(apps, R.id.b1));
		assertEquals("8%", percent(activity));
		click(apps, R.id.b1);
		assertFalse(prefs.getBoolean(last, true));
		assertEquals("0%", percent(activity));
	}

	@Test
	public void appPickerFlipsTheSelectionTheAppsPanelShows() {
		// One user app and one system app, so each picker section has an entry.
		install("com.example.mail", 0);
		install("com.example.clock", ApplicationInfo.FLAG_SYSTEM);
		ActivityController<MainActivity> main = start();
		// The Apps panel's settings button starts the picker. The shadow records the intent
		// instead of launching it, so the picker is built from that intent by hand.
		click(row(main.get(), APPS_ROW), R.id.settings);
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(ListActivity.class.getName(), intent.getComponent().getClassName());

		ListView list = Robolectric.buildActivity(ListActivity.class, intent).setup().get().getListView();
		idle();
		String shown = "";
		for (int i = 0; i < list.getChildCount(); i++) {
			shown += text(list.getChildAt(i), R.id.text) + ",";
		}
		// The rows' texts joined with commas: the user section comes before the system section, as
		// ListActivity orders them.
		assertEquals("User,Battery saver,com.example.mail,System,com.example.clock,", shown);
		View mail = list.getChildAt(2);
		// Row 0 is the User divider. Tapping its button must not store a selection key built from
		// its null package name.
		click(list.getChildAt(0), R.id.button);
		assertFalse(prefs.contains("nullselector"));
		click(mail, R.id.button);
		assertTrue(prefs.getBoolean("com.example.mailselector", false));
		assertEquals(R.drawable.on, imageOf(mail, R.id.button));
		// An app with no label is bound as an app row.
		SelectorAdapter adapter = (SelectorAdapter) list.getAdapter();
		// Added to the adapter directly and bound to a fresh view, so the null-label path runs
		// without installing anything.
		adapter.add(new AppItem(null, "com.example.nolabel", null));
		assertEquals("", text(adapter.getView(adapter.getCount() - 1, null, list), R.id.text));

		// Pausing and resuming rebuilds the panels, so the Apps panel now lists the app picked in
		// the picker.
		main.pause().resume();
		idle();
		View apps = row(main.get(), APPS_ROW);
		assertEquals("1/1", text(apps, R.id.currText));
		assertEquals("com.example.mail", text(apps, R.id.tv1));
	}

	@Test
	public void eachPanelDescriptionExpandsAndCollapses() {
		MainActivity activity = start().get();
		// The panels' descriptions come from R.array.array, at entries 2, 8 and 5.
		String[] descriptions = activity.getResources().getStringArray(R.array.array);
		int[][] panels = { { CPU_ROW, 2 }, { SETTINGS_ROW, 8 }, { APPS_ROW, 5 } };
		for (int[] panel : panels) {
			View row = row(activity, panel[0]);
			assertEquals("How does it work?", text(row, R.id.tt));
			// Tapping tt swaps the placeholder for the panel's description, and a second tap swaps
			// it back.
			click(row, R.id.tt);
			assertEquals(descriptions[panel[1]], text(row, R.id.tt));
			click(row, R.id.tt);
			assertEquals("How does it work?", text(row, R.id.tt));
		}
	}

	@Test
	public void limitRefusesSwitchingOnButNeverSwitchingOff() {
		// Four radio locks and one locked app start the total at 66, so the CPU's 33 would reach
		// 99, past the 95 limit.
		prefs.edit().putBoolean("Swifi", true).putBoolean("Sbt", true).putBoolean("Sdata", true)
				.putBoolean("Ssync", true).commit();
		pick(true, "com.example.a");
		MainActivity activity = start().get();
		assertEquals("66%", percent(activity));

		// Refused: the CPU stays off and the limit toast shows.
		click(row(activity, CPU_ROW), R.id.b1);
		assertFalse(prefs.getBoolean("cpuState", false));
		assertEquals(app.getString(R.string.limit), ShadowToast.getTextOfLatestToast());

		View settings = row(activity, SETTINGS_ROW);
		// Switching Wi-Fi off is allowed even near the limit. It drops the total to 57, so the
		// CPU's 33 now fits at 90.
		click(settings, R.id.b1);
		assertFalse(prefs.getBoolean("Swifi", true));
		click(row(activity, CPU_ROW), R.id.b1);
		assertEquals("90%", percent(activity));
		// Switching Wi-Fi back on would pass 95, so it is refused and the total stays 90.
		click(settings, R.id.b1);
		assertFalse(prefs.getBoolean("Swifi", true));
		assertEquals("90%", percent(activity));
	}

	@Test
	public void ratePromptCountsThreeStartsThenAsksUntilAnswered() {
		install("com.example.player", 0);
		install("com.example.idle", 0);
		// A running service in com.example.player's process marks that app as running in the
		// background. com.example.idle has no service.
		ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
		service.process = "com.example.player";
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(service));

		// Each of the first three starts only raises dialogCount and shows no dialog.
		for (int i = 1; i <= 3; i++) {
			start();
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals(i, prefs.getInt("dialogCount", 0));
		}
		// The first start preselects the apps running in the background.
		assertTrue(prefs.getBoolean("com.example.playerselector", false));
		assertFalse(prefs.getBoolean("com.example.idleselector", false));

		// On the fourth start the count is 3, so the dialog shows.
		MainActivity activity = start().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Yes opens the store page for the app's package and closes the dialog, and dialogCount
		// becomes 333.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("market://details?id=com.jaltatra.hibernate",
				shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(dialog.isShowing());
		assertEquals(333, prefs.getInt("dialogCount", 0));

		// Clears the shadow's record of the latest dialog, so a null afterwards means no new
		// dialog was shown.
		ShadowAlertDialog.reset();
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void rateDialogNoClosesItForGood() {
		// A stored count of 3 skips the counting starts and shows the dialog on the first start.
		prefs.edit().putInt("dialogCount", 3).commit();
		start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// No also closes the dialog and stores the same 333, so it does not come back.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(333, prefs.getInt("dialogCount", 0));
	}

	@Test
	public void screenOffHibernatesAndScreenOnRestoresTheRadios() {
		// Wi-Fi and Bluetooth locks are on and three apps are locked. Both radios are on before
		// the screen goes off.
		prefs.edit().putBoolean("Swifi", true).putBoolean("Sbt", true).commit();
		pick(true, "com.example.a", "com.example.b", "com.example.c");
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		bluetooth.enable();
		start();

		// The broadcast reaches the receiver that MainActivity registered on the application once
		// the looper runs.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertFalse(wifi.isWifiEnabled());
		assertFalse(bluetooth.isEnabled());
		// The keys wifi and bt record that each radio was on, so screen on knows which radios to
		// bring back.
		assertTrue(prefs.getBoolean("wifi", false));
		assertTrue(prefs.getBoolean("bt", false));
		// The first two locked apps are stopped, the second one last.
		ShadowActivityManager activityManager = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
		// getBackgroundPackage keeps only the last package passed to killBackgroundProcesses, so
		// this checks where the run stopped.
		assertEquals(BackgroundAppKiller.getSelectedPackages(app).get(1), activityManager.getBackgroundPackage());

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
		assertTrue(wifi.isWifiEnabled());
		assertTrue(bluetooth.isEnabled());
		// The next screen off goes on with the third.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		// Index 2 is the third locked app, so the kill order carries on across screen offs instead
		// of starting over.
		assertEquals(BackgroundAppKiller.getSelectedPackages(app).get(2), activityManager.getBackgroundPackage());
	}

}
