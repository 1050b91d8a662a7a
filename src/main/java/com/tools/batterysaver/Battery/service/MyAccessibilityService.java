/*
 * Listens to accessibility events, saves the package name of each event's source node in a static
 * field, and pops a toast for notification state changes. A separate helper works out the
 * foreground package: before Lollipop it reads the top running task, and from Lollipop on it scans
 * usage events from the last ten seconds. Another helper checks whether a service class is among
 * the running services.
 */
package com.tools.batterysaver.Battery.service;

import android.accessibilityservice.AccessibilityService;
import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Toast;

import java.util.List;

public class MyAccessibilityService extends AccessibilityService {
    /**
     * Static and null at start; each event whose source has a package name overwrites it, and
     * other events leave the old value.
     */
    public static String packageName = null;
    private ActivityManager activityManager;
    private boolean isInit;
    UsageStatsManager usageStatsManager;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        Log.d("MyAccessibilityService", "onAccessibilityEvent");
        try {
            AccessibilityNodeInfo source = event.getSource();
            // Events with no source node return here, before anything is logged.
            if (source == null) {
                return;
            }
            Log.i("Event", event.toString());
            Log.i("Source", source.toString());

            if (source.getPackageName() != null) {
                packageName = source.getPackageName().toString();
            }
            if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
                // The toast shows the event's package name and item count on two lines.
                Toast.makeText(this, event.getPackageName() + "\n" + event.getItemCount(), Toast.LENGTH_LONG).show();

            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so the callback always returns normally.
            e.printStackTrace();
        }
    }

    @Override
    public void onInterrupt() {

    }

    private static String mForegroundPackageName;

    public String getLauncherTopApp() {
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Asking for one task returns only the top task, whose top activity gives the package.
            List<ActivityManager.RunningTaskInfo> appList = activityManager.getRunningTasks(1);
            if (appList != null && !appList.isEmpty()) {
                ActivityManager.RunningTaskInfo topApp = appList.get(0);
                return topApp.topActivity.getPackageName();
            }
        } else {
            // We get usage stats for the last 10 seconds
            long endTime = System.currentTimeMillis();
            // 10 * 1000 gives a 10,000 ms window ending now.
            long beginTime = endTime - 10 * 1000;
            String result = "";
            UsageEvents.Event event = new UsageEvents.Event();
            UsageEvents usageEvents = usageStatsManager.queryEvents(beginTime, endTime);
            // Each foreground move overwrites result, so the last one in the window wins: if A
            // then B came to the foreground, B is returned.
            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    result = event.getPackageName();
                }
            }
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
        }
        // Returns an empty string when there is no task or no foreground move in the window.
        return "";
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Matches the fully qualified class name against every running service the manager
        // reports.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
