/*
 * Bundles a UsageStats record with an app icon and name, plus a settable battery-check flag, and
 * orders wrappers so the most recently used comes first. The stats, icon and name are fixed at
 * construction, while the flag can change later through its setter. Sorting a list of wrappers
 * puts those without stats at the end.
 */
package com.tools.batterysaver.Battery.secondaryactivities.BatterySaver.mvpbatterypackusagestat;

import android.app.usage.UsageStats;
import android.graphics.drawable.Drawable;

/**
 * Wrapper class of a {@link UsageStats} that includes application metadata like its icon or name.
 */
public final class UsageStatsWrapper implements Comparable<UsageStatsWrapper> {

    private final UsageStats usageStats;
    private final Drawable appIcon;
    private final String appName;
    /**
     * Package-private and the only mutable field; it stays false unless the four-argument
     * constructor or the setter sets it.
     */
    boolean is_battery_check;

    public boolean isIs_battery_check() {
        return is_battery_check;
    }

    public void setIs_battery_check(boolean is_battery_check) {
        this.is_battery_check = is_battery_check;
    }

    public UsageStatsWrapper(final UsageStats usageStats, final Drawable appIcon, final String appName) {
        this.usageStats = usageStats;
        this.appIcon = appIcon;
        this.appName = appName;
    }

    public UsageStatsWrapper(final UsageStats usageStats, final Drawable appIcon, final String appName, boolean is_battery_check) {
        this.usageStats = usageStats;
        this.appIcon = appIcon;
        this.appName = appName;
        this.is_battery_check = is_battery_check;
    }

    /**
     * Empty constructor; all wrapped values are null.
     */
    public UsageStatsWrapper() {
        this.usageStats = null;
        this.appIcon = null;
        this.appName = null;
    }

    public UsageStats getUsageStats() {
        return this.usageStats;
    }

    public Drawable getAppIcon() {
        return this.appIcon;
    }

    public String getAppName() {
        return this.appName;
    }

    /**
     * Compares the last time used of the given object with this (inverted).
     */

    @Override
    public int compareTo(UsageStatsWrapper o) {
        // A wrapper with null stats, as the empty constructor makes, sorts after any wrapper that
        // has stats.
        if (usageStats == null && (o.getUsageStats() != null)) {
            return 1;
        } else if (o.getUsageStats() == null && (usageStats != null)) {
            return -1;
        } else if (o.getUsageStats() == null && (usageStats == null)) {
            return 0;
        } else {
            // Arguments are swapped so later use sorts first: if this was last used at 1000 and o
            // at 2000, compare(2000, 1000) is 1 and this goes after o.
            return Long.compare(o.getUsageStats().getLastTimeUsed(), usageStats.getLastTimeUsed());
        }
    }
}
