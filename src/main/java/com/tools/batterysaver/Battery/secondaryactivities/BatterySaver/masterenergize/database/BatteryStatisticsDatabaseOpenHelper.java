package com.tools.batterysaver.Battery.secondaryactivities.BatterySaver.masterenergize.database;

/**
 * Only the type of a field of the scan screen that stays null; no database is opened.
 */
public class BatteryStatisticsDatabaseOpenHelper {
}
