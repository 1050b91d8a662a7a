/*
 * Holds the scan results as static lists that the scan screen fills and its adapters tick, and
 * that BatteryKillingActivity reads after the hand-off; tests assign fresh lists before starting a
 * screen.
 */
package com.tools.batterysaver.Battery;

import com.tools.batterysaver.Battery.model.AppInfo;
import com.tools.batterysaver.Battery.secondaryactivities.BatterySaver.mvpbatterypackusagestat.UsageStatsWrapper;

import java.util.ArrayList;

/**
 * Lists and keys shared between the scan screen, its adapters and BatteryKillingActivity.
 */
public class Constant {

    /**
     * Apps found through usage stats, API 23 and up.
     */
    public static ArrayList<UsageStatsWrapper> usageStatsWrappersList = new ArrayList<>();

    /**
     * Running apps found below API 23.
     */
    public static ArrayList<AppInfo> appInfosMain = new ArrayList<>();

    /**
     * TinyDB key of the time the apps were last put to sleep.
     */
    public static final String PowerSaver_Battery = "PowerSaver_Battery";

    public static final String PowerSaver_Battery_CHeck = "PowerSaver_Battery_CHeck";
}
