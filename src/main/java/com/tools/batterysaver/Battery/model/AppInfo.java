/*
 * Plain holder for one entry of Constant.appInfosMain, filled by the scan screen and read by
 * BatteryKillingActivity.
 */
package com.tools.batterysaver.Battery.model;

import android.graphics.drawable.Drawable;

/**
 * An installed app found running below API 23, with its battery-check flag.
 */
public class AppInfo {

    private String appname;
    /**
     * This is the value passed to killBackgroundProcesses, so it must be the package name rather
     * than the label.
     */
    private String pname;
    private String versionName;
    private int versionCode;
    private Drawable icon;
    /**
     * False on a new AppInfo, and only entries set to true are put to sleep; the scan test shows
     * that running apps are added with it set.
     */
    private boolean is_battery_check;
    private int pid;

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public boolean isIs_battery_check() {
        return is_battery_check;
    }

    public void setIs_battery_check(boolean is_battery_check) {
        this.is_battery_check = is_battery_check;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }
}
