/*
 * Starts BatteryKillingActivity with each value of the "do" extra after filling Constant's static
 * lists, then checks what the shadow ActivityManager was told to kill, the result text and the
 * saved time.
 */
package com.tools.batterysaver.Battery.secondaryactivities.BatterySaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.tools.batterysaver.Battery.Constant;
import com.tools.batterysaver.Battery.TinyDB;
import com.tools.batterysaver.Battery.model.AppInfo;
import com.tools.batterysaver.Battery.secondaryactivities.BatterySaver.mvpbatterypackusagestat.UsageStatsWrapper;
import com.tools.batterysaver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BatteryKillingActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private Activity start(String action) {
        Intent intent = new Intent(app, BatteryKillingActivity.class).putExtra("do", action);
        // setup() runs the lifecycle through resume, so onCreate has finished when the activity is
        // returned.
        return Robolectric.buildActivity(BatteryKillingActivity.class, intent).setup().get();
    }

    /**
     * Wraps bare usage stats with no icon, the package name as the label and the given tick.
     */
    private static UsageStatsWrapper used(String packageName, boolean ticked) {
        return new UsageStatsWrapper(UsageStatsBuilder.newBuilder().setPackageName(packageName).build(),
                null, packageName, ticked);
    }

    private static AppInfo running(String packageName, boolean ticked) {
        AppInfo app = new AppInfo();
        app.setPname(packageName);
        app.setIs_battery_check(ticked);
        return app;
    }

    private String lastKilled() {
        // The shadow keeps only the last package passed to killBackgroundProcesses, or null if
        // none was passed, so with two ticked apps it names the second.
        return shadowOf(app.getSystemService(ActivityManager.class)).getBackgroundPackage();
    }

    private static String result(Activity activity) {
        return ((TextView) activity.findViewById(R.id.txt_kill_result)).getText().toString();
    }

    @Test
    public void aboveMarshPutsTheTickedUsageStatsAppsToSleepAndSavesTheTime() {
        // Each test uses a fresh list; the unticked entry is skipped, which gives a count of 2.
        Constant.usageStatsWrappersList = new ArrayList<>(Arrays.asList(
                used("com.example.first", true), used("com.example.second", true), used("com.example.unticked", false)));
        // Taken before start, so any time that onCreate saves is at least this value.
        long before = System.currentTimeMillis();

        Activity activity = start("aboveMarsh");

        assertEquals("com.example.second", lastKilled());
        assertEquals(app.getString(R.string.battery_apps_put_to_sleep, 2), result(activity));
        assertTrue(new TinyDB(app).getLong(Constant.PowerSaver_Battery, 0) >= before);
    }

    @Test
    public void belowMarshPutsTheTickedRunningAppsToSleep() {
        // Only the ticked entry is killed, which gives a count of 1.
        Constant.appInfosMain = new ArrayList<>(Arrays.asList(
                running("com.example.ticked", true), running("com.example.unticked", false)));

        Activity activity = start("belowMarsh");

        assertEquals("com.example.ticked", lastKilled());
        assertEquals(app.getString(R.string.battery_apps_put_to_sleep, 1), result(activity));
    }

    @Test
    public void finishKillsNothingAndSaysTheAppsAlreadySleep() {
        // A ticked entry is present, so killing nothing shows that the finish branch ignores the
        // list.
        Constant.usageStatsWrappersList = new ArrayList<>(Arrays.asList(used("com.example.ticked", true)));

        Activity activity = start("finish");

        assertNull(lastKilled());
        assertEquals(app.getString(R.string.battery_apps_already_sleeping), result(activity));
        // A new test application has no saved time, so 0 shows that onCreate wrote none.
        assertEquals(0, new TinyDB(app).getLong(Constant.PowerSaver_Battery, 0));
    }
}
