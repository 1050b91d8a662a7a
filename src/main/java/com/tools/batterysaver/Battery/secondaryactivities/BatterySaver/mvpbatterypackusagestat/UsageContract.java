/*
 * Pairs a presenter that retrieves usage stats with a view whose callbacks take the retrieved
 * wrapper list or report that the user lacks permission.
 */
package com.tools.batterysaver.Battery.secondaryactivities.BatterySaver.mvpbatterypackusagestat;

import java.util.List;

/**
 * All the contracts between View and Presenter
 */
public interface UsageContract {

    interface View {

        void onUsageStatsRetrieved(List<UsageStatsWrapper> usageStatsWrapperList);

        void onUserHasNoPermission();
    }

    interface Presenter {

        void retrieveUsageStats();
    }
}
