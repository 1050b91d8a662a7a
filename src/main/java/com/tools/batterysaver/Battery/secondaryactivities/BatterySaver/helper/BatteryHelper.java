/*
 * Reads the battery temperature from the system's current battery status.
 */
package com.tools.batterysaver.Battery.secondaryactivities.BatterySaver.helper;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;

public class BatteryHelper {

    SharedPreferences prefs;

    public BatteryHelper(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * The battery temperature in tenths of a degree Celsius, from the sticky battery broadcast, or
     * 0 when there is none.
     */
    public int getBatteryTemp(Context context) {
        // A null receiver only returns the last sticky battery intent and registers nothing, so
        // nothing needs unregistering; an extra of 312 means 31.2°C.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
    }
}
