package com.tools.batterysaver.Battery.secondaryactivities.BatterySaver.masterenergize.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tools.batterysaver.Battery.secondaryactivities.BatterySaver.BatterySelectionAppActivity;

public class PowerSupplyPulledOffReceiver extends BroadcastReceiver {
    Context context;

    public PowerSupplyPulledOffReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The field holds the BatterySelectionAppActivity that created and registered this
        // receiver; the context handed in here need not be that activity.
        BatterySelectionAppActivity batterySelectionAppActivity = (BatterySelectionAppActivity) this.context;
        // The intent is not read; every broadcast here reports unplugged.
        batterySelectionAppActivity.plugged_out(false);
    }
}
