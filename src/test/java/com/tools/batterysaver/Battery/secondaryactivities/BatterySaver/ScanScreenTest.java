/*
 * Starts the launcher activity under Robolectric with shadowed app ops, usage stats, packages,
 * processes and battery broadcasts. It checks the scan overlay, the battery readouts, the wave
 * gauge, the usage access prompt, the app list and the hand-off to BatteryKillingActivity.
 * Main-looper time is moved by hand, so delayed work runs only when a test idles it.
 */
package com.tools.batterysaver.Battery.secondaryactivities.BatterySaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tools.batterysaver.Battery.Constant;
import com.tools.batterysaver.Battery.TinyDB;
import com.tools.batterysaver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScanScreenTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Usage access is granted here so that every screen starts with it; the permission test
        // revokes it before starting.
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
    }

    /**
     * Starts the app as a launcher does: the launch intent that the manifest declares, and the
     * activity that it names. The README's start command runs this.
     */
    static ActivityController<? extends Activity> startFromLauncher(Application app) throws ClassNotFoundException {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the manifest's launcher class is not an
        // Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so the screen is showing
        // when it is returned.
        return Robolectric.buildActivity(launcher, launch).setup();
    }

    private void setUsageAccess(int mode) {
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // Set for the same uid and package that UsagePresenter checks; otherwise the check would
        // not see it.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid,
                app.getPackageName(), mode);
    }

    private void sendBattery(int level, int temperature) {
        // The broadcast is sticky, so a screen started later still reads it; with a scale of 50,
        // level 45 shows as 90% and level 5 as 10%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature));
        // Runs the receivers that the broadcast queued on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private void installUsedApp(String packageName, boolean system, long lastTimeUsed) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // This is the label that UsagePresenter loads, so list names equal package names in the
        // assertions.
        info.applicationInfo.nonLocalizedLabel = packageName;
        // A system flag makes UsagePresenter drop the app, however recent its use.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
        addUsage(packageName, lastTimeUsed);
    }

    private void addUsage(String packageName, long lastTimeUsed) {
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                UsageStatsBuilder.newBuilder().setPackageName(packageName).setFirstTimeStamp(lastTimeUsed - 1000)
                        .setLastTimeStamp(lastTimeUsed).setLastTimeUsed(lastTimeUsed).build());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startsWithSpinningScanThatEndsAfterFourSeconds() throws Exception {
        Activity activity = startFromLauncher(app).get();

        // The manifest's launcher must be BatterySelectionAppActivity, which the other tests cast
        // to.
        assertTrue(activity instanceof BatterySelectionAppActivity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rel_scan_mainlay).getVisibility());
        // The spinning scan image carries a running view animation at start.
        assertNotNull(activity.findViewById(R.id.img_bat_scan).getAnimation());

        // Moving the clock four seconds runs the delayed step that hides the overlay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, activity.findViewById(R.id.rel_scan_mainlay).getVisibility());
    }

    @Test
    public void batteryBroadcastsFillLevelIconTemperatureAndGauge() throws Exception {
        // Frames only with the clock, so that the waves keep moving until onPause.
        ShadowChoreographer.setPaused(true);
        // Sent before the screen starts, so only the sticky intent can deliver it; 90% picks the
        // batter3 icon.
        sendBattery(45, 312);
        ActivityController<? extends Activity> controller = startFromLauncher(app);
        Activity activity = controller.get();
        // Delivers the queued battery broadcast and any posted work.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("90%", text(activity, R.id.batteryLevel));
        // 312 tenths of a degree shows with one decimal place.
        assertEquals("31.2°C", text(activity, R.id.tempLevel));
        ImageView icon = activity.findViewById(R.id.img_battery);
        assertEquals(R.drawable.batter3, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // The charger receivers reach the screen too, whatever context the host hands them.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        // 5 of 50 is 10%, which selects batter1.
        sendBattery(5, 312);
        assertEquals("10%", text(activity, R.id.batteryLevel));
        assertEquals(R.drawable.batter1, shadowOf(icon.getDrawable()).getCreatedFromResId());

        View wave = activity.findViewById(R.id.wave);
        // These fields are read by name, so renaming waveViewHelper or waveShiftAnimator breaks
        // this test.
        Object helper = ReflectionHelpers.getField(activity, "waveViewHelper");
        Animator waves = ReflectionHelpers.getField(helper, "waveShiftAnimator");
        assertTrue(waves.isRunning());
        // Pausing the screen must cancel the endless wave animator.
        controller.pause();
        assertFalse(waves.isRunning());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // 10% gives a water level ratio of 10 / 100 = 0.1, which is kept after the pause.
        assertEquals(0.1f, (float) ReflectionHelpers.getField(wave, "waterLevelRatio"), 0.001f);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeHidesTheGauge() throws Exception {
        Activity activity = startFromLauncher(app).get();

        // The land qualifier loads the landscape layout, where the gauge is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.wave).getVisibility());
    }

    @Test
    public void withoutUsageAccessAsksForItAndLoadsTheListOnceGiven() throws Exception {
        // MODE_IGNORED is not MODE_ALLOWED, so the presenter reports no permission.
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        ActivityController<? extends Activity> controller = startFromLauncher(app);
        Activity activity = controller.get();

        // With no access, the screen opens the usage access settings on its own at start.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        View message = activity.findViewById(R.id.grant_permission_message);
        assertEquals(View.VISIBLE, message.getVisibility());

        // Tapping the message shows a toast and opens the settings again.
        message.performClick();
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        installUsedApp("com.example.used", false, System.currentTimeMillis());
        // Pause and resume reload the list once access is given, which hides the message; the
        // count text ends with a space.
        controller.pause().resume();
        assertEquals(View.GONE, message.getVisibility());
        assertEquals("1 app(s) ", text(activity, R.id.txt_app_text));
    }

    @Test
    public void listsUsedNonSystemAppsLatestFirstAndTicksThem() throws Exception {
        long now = System.currentTimeMillis();
        // The two apps were used 60 seconds and 1 second ago; the system app and this app's own
        // usage are also recorded, to be dropped.
        installUsedApp("com.example.older", false, now - 60_000);
        installUsedApp("com.example.newer", false, now - 1_000);
        installUsedApp("com.example.system", true, now);
        addUsage(app.getPackageName(), now);
        Activity activity = startFromLauncher(app).get();
        // Runs the four-second scan to its end before the list is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertEquals(2, Constant.usageStatsWrappersList.size());
        // Latest use comes first, so newer comes before older.
        assertEquals("com.example.newer", Constant.usageStatsWrappersList.get(0).getAppName());
        assertEquals("com.example.older", Constant.usageStatsWrappersList.get(1).getAppName());
        assertEquals("2 app(s) ", text(activity, R.id.txt_app_text));
        assertEquals(app.getString(R.string.battery_app_hibernated_text), text(activity, R.id.txt_hibernated));

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // A RecyclerView binds its rows only when it is laid out, so without measure and layout
        // there would be no view holder at position 1.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Position 1 is com.example.older, ticked as every listed app starts.
        ImageView tick = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.check_tick);
        assertEquals(R.drawable.select_good, shadowOf(tick.getDrawable()).getCreatedFromResId());
        // Each tap flips the flag in the shared list and swaps the tick image, so two taps restore
        // both.
        tick.performClick();
        assertFalse(Constant.usageStatsWrappersList.get(1).isIs_battery_check());
        assertEquals(R.drawable.unselect_good, shadowOf(tick.getDrawable()).getCreatedFromResId());
        tick.performClick();
        assertTrue(Constant.usageStatsWrappersList.get(1).isIs_battery_check());
    }

    @Test
    public void withNoUsedAppShowsNothingToHibernate() throws Exception {
        Activity activity = startFromLauncher(app).get();

        // With no used app, the count text is empty and the no-app message shows.
        assertEquals("", text(activity, R.id.txt_app_text));
        assertEquals(app.getString(R.string.battery_no_app_hibernated_text), text(activity, R.id.txt_hibernated));
    }

    @Test
    public void selectscanMemTakesRunningNonSystemAppsButThisOne() throws Exception {
        // These apps are installed without usage, so only the running-process list can pick them.
        installUsedApp("com.example.running", false, 0);
        installUsedApp("com.example.idle", false, 0);
        installUsedApp("com.example.system", true, 0);
        ActivityManager.RunningAppProcessInfo[] processes = {
                new ActivityManager.RunningAppProcessInfo("com.example.running", 11, null),
                new ActivityManager.RunningAppProcessInfo("com.example.system", 12, null),
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 13, null)};
        // No process runs for com.example.idle, the system app is filtered out and this app's own
        // process is left out, so one app remains.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(processes));
        BatterySelectionAppActivity activity = (BatterySelectionAppActivity) startFromLauncher(app).get();

        activity.selectscanMem();

        assertEquals(1, Constant.appInfosMain.size());
        assertEquals("com.example.running", Constant.appInfosMain.get(0).getPname());
        // Apps taken from running processes start ticked.
        assertTrue(Constant.appInfosMain.get(0).isIs_battery_check());
    }

    @Test
    public void sleepButtonHandsTheTickedAppsToBatteryKillingActivity() throws Exception {
        Activity activity = startFromLauncher(app).get();

        // The sleep button hands off with aboveMarsh, the usage-stats list, and finishes the scan
        // screen.
        activity.findViewById(R.id.img_battery_kill_process).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BatteryKillingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("aboveMarsh", started.getStringExtra("do"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withinAMinuteOfSleepingHandsOffWithFinish() throws Exception {
        // A sleep time 30 seconds old is under a minute, so the screen hands off with finish at
        // start and finishes itself.
        new TinyDB(app).putLong(Constant.PowerSaver_Battery, System.currentTimeMillis() - 30_000);

        Activity activity = startFromLauncher(app).get();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BatteryKillingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("finish", started.getStringExtra("do"));
        assertTrue(activity.isFinishing());
    }
}
