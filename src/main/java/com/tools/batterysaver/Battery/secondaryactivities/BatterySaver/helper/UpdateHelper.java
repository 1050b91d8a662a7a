/*
 * Holds one RemoteViews object, set by the constructor or later by setViews; the no-argument
 * constructor leaves it null.
 */
package com.tools.batterysaver.Battery.secondaryactivities.BatterySaver.helper;

import android.widget.RemoteViews;

public class UpdateHelper {

    RemoteViews views;

    public UpdateHelper(RemoteViews views) {
        this.views = views;
    }

    public UpdateHelper(){

    }

    public void setViews(RemoteViews views) {
        this.views = views;
    }
}
