/*
 * Checks usage access first, then makes one pass over the installed apps, keeping those with usage
 * in the last day. It reports either the missing access or the sorted list to the view, once per
 * call.
 */
package com.tools.batterysaver.Battery.secondaryactivities.BatterySaver.mvpbatterypackusagestat;

import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Reads the last day's usage stats and hands the view the installed non-system apps, other than
 * this one, that were used, ticked and latest use first.
 */
public class UsagePresenter implements UsageContract.Presenter {

    private final Context context;
    private final UsageContract.View view;

    public UsagePresenter(Context context, UsageContract.View view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void retrieveUsageStats() {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo ownInfo = context.getApplicationInfo();
        // checkOpNoThrow reports the mode without throwing; anything but MODE_ALLOWED, the default
        // mode included, counts as no access, and the query never runs.
        if (appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, ownInfo.uid, ownInfo.packageName)
                != AppOpsManager.MODE_ALLOWED) {
            view.onUserHasNoPermission();
            return;
        }

        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // Aggregated per package name over the last 24 hours; an app unused in that window has no
        // entry and is skipped below.
        Map<String, UsageStats> usageStats =
                usageStatsManager.queryAndAggregateUsageStats(now - TimeUnit.DAYS.toMillis(1), now);

        PackageManager packageManager = context.getPackageManager();
        ArrayList<UsageStatsWrapper> list = new ArrayList<>();
        for (ApplicationInfo app : packageManager.getInstalledApplications(0)) {
            UsageStats stats = usageStats.get(app.packageName);
            // In the scan test a used system app and this app's own package are both dropped here.
            if (stats == null || (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    || app.packageName.equals(ownInfo.packageName)) {
                continue;
            }
            // Every app starts ticked, so the sleep button acts on all of them until the user
            // unticks some.
            list.add(new UsageStatsWrapper(stats, app.loadIcon(packageManager),
                    app.loadLabel(packageManager).toString(), true));
        }
        Collections.sort(list);
        // An empty list is still passed on, and the screen shows it as nothing to hibernate.
        view.onUsageStatsRetrieved(list);
    }
}
