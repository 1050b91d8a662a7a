/*
 * Accepts broadcasts but its onReceive body is empty, so a delivered intent has no effect.
 */
package com.tools.batterysaver.Battery.secondaryactivities.BatterySaver.masterenergize.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
