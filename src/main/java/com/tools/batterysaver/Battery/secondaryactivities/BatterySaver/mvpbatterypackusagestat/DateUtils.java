package com.tools.batterysaver.Battery.secondaryactivities.BatterySaver.mvpbatterypackusagestat;

import java.text.SimpleDateFormat;

/**
 * This simple utils class is used to get a formatted date from a {@link UsageStatsWrapper} object
 */
public class DateUtils {

    /**
     * Returns the String representation of the date from the given {@link UsageStatsWrapper} object.
     */
    public static String format(UsageStatsWrapper usageStatsWrapper) {
        // A wrapper from the empty constructor has no UsageStats, so this throws
        // NullPointerException.
        long lastTimeUsed = usageStatsWrapper.getUsageStats().getLastTimeUsed();
        // Short date style in the default locale.
        return SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT).format(lastTimeUsed);
    }

}
