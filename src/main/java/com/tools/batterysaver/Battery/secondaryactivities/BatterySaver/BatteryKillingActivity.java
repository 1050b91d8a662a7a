/*
 * Reads from the intent which shared list to use, kills the background processes of every ticked
 * entry in it, counts them, saves the time and shows the count. It acts on the static lists in
 * Constant, so it sees whatever the scan screen left there.
 */
package com.tools.batterysaver.Battery.secondaryactivities.BatterySaver;

import android.app.ActivityManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tools.batterysaver.Battery.Constant;
import com.tools.batterysaver.Battery.TinyDB;
import com.tools.batterysaver.Battery.model.AppInfo;
import com.tools.batterysaver.Battery.secondaryactivities.BatterySaver.mvpbatterypackusagestat.UsageStatsWrapper;
import com.tools.batterysaver.R;

/**
 * Puts the ticked apps of the scan screen to sleep. The "do" extra picks the list: "aboveMarsh"
 * the usage stats list, "belowMarsh" the running apps list; "finish" means they were put to sleep
 * less than a minute ago, and nothing is killed.
 */
public class BatteryKillingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_killing);
        TextView result = findViewById(R.id.txt_kill_result);

        String action = getIntent().getStringExtra("do");
        // Returning here skips the saved time as well as the kills, so the earlier sleep time
        // stays in place.
        if ("finish".equals(action)) {
            result.setText(R.string.battery_apps_already_sleeping);
            return;
        }

        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        int count = 0;
        if ("aboveMarsh".equals(action)) {
            for (UsageStatsWrapper wrapper : Constant.usageStatsWrappersList) {
                if (wrapper.isIs_battery_check()) {
                    activityManager.killBackgroundProcesses(wrapper.getUsageStats().getPackageName());
                    // The count goes up once per ticked entry, so a package listed twice is killed
                    // and counted twice.
                    count++;
                }
            }
        } else {
            // Any other value, a missing extra included, uses the running-apps list.
            for (AppInfo app : Constant.appInfosMain) {
                if (app.isIs_battery_check()) {
                    activityManager.killBackgroundProcesses(app.getPname());
                    count++;
                }
            }
        }
        // The time is saved after the kills; the scan test shows that the screen hands off with
        // finish when this time is 30 seconds old.
        new TinyDB(this).putLong(Constant.PowerSaver_Battery, System.currentTimeMillis());
        result.setText(getString(R.string.battery_apps_put_to_sleep, count));
    }
}
