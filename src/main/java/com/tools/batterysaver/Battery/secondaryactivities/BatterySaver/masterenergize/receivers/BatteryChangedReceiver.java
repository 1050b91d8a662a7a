/*
 * Forwards each battery broadcast's level, scale, plug state and temperature to the
 * BatterySelectionAppActivity it was built with, by calling its battery_changed method.
 */
package com.tools.batterysaver.Battery.secondaryactivities.BatterySaver.masterenergize.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.tools.batterysaver.Battery.secondaryactivities.BatterySaver.BatterySelectionAppActivity;

public class BatteryChangedReceiver extends BroadcastReceiver {
    /**
     * Must be a BatterySelectionAppActivity, or the cast in onReceive throws ClassCastException.
     */
    Context context;

    public BatteryChangedReceiver(Context context) {

        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra arrives as -1 and is passed on unchecked; level and scale go on raw, so
        // level 45 with scale 100 reaches the activity as 45 and 100, not as a percentage.
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);

        // The field holds the BatterySelectionAppActivity that created and registered this
        // receiver; the context handed in here need not be that activity.
        BatterySelectionAppActivity batterySelectionAppActivity = (BatterySelectionAppActivity) this.context;

        batterySelectionAppActivity.battery_changed(level, scale, plugged, temp);
    }
}
