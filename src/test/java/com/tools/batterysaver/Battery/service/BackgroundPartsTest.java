/*
 * Covers parts that run outside the screens: the accessibility service's handling of events, its
 * foreground-app lookup through usage events, the manifest's boot receiver, and DateUtils' date
 * format for a wrapper's last use.
 */
package com.tools.batterysaver.Battery.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.tools.batterysaver.Battery.secondaryactivities.BatterySaver.masterenergize.receivers.BootCompletedReceiver;
import com.tools.batterysaver.Battery.secondaryactivities.BatterySaver.mvpbatterypackusagestat.DateUtils;
import com.tools.batterysaver.Battery.secondaryactivities.BatterySaver.mvpbatterypackusagestat.UsageStatsWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class BackgroundPartsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sets the package on both the event and its source node; the shadow record attaches the node
     * without a real view.
     */
    private static AccessibilityEvent event(int type, String sourcePackage) {
        AccessibilityEvent event = AccessibilityEvent.obtain(type);
        event.setPackageName(sourcePackage);
        AccessibilityNodeInfo source = AccessibilityNodeInfo.obtain();
        source.setPackageName(sourcePackage);
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(source);
        return event;
    }

    @Test
    public void accessibilityServiceKeepsTheSourcePackageAndToastsNotifications() {
        // setupService creates the service, so it is ready for events.
        MyAccessibilityService service = Robolectric.setupService(MyAccessibilityService.class);

        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_VIEW_CLICKED, "com.example.clicked"));
        // The static packageName keeps the source package of the latest event.
        assertEquals("com.example.clicked", MyAccessibilityService.packageName);
        // A click stores the package but shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());

        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, "com.example.notifier"));
        assertEquals("com.example.notifier", MyAccessibilityService.packageName);
        // Only a notification state change shows a toast, with the package on its first line.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("com.example.notifier\n"));
    }

    @Test
    public void launcherTopAppIsTheLastMovedToForegroundInTenSeconds() {
        MyAccessibilityService service = Robolectric.setupService(MyAccessibilityService.class);
        // With no usage events, the result is an empty string.
        assertEquals("", service.getLauncherTopApp());

        long now = System.currentTimeMillis();
        UsageStatsManager usageStats = app.getSystemService(UsageStatsManager.class);
        // 20 seconds ago lies outside the ten-second window, so the result stays empty.
        shadowOf(usageStats).addEvent("com.example.long.ago", now - 20_000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        assertEquals("", service.getLauncherTopApp());

        shadowOf(usageStats).addEvent("com.example.earlier", now - 5_000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(usageStats).addEvent("com.example.latest", now - 2_000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        // Among the foreground moves in the window, the later one wins; the move to background is
        // ignored even though it is newer.
        shadowOf(usageStats).addEvent("com.example.backgrounded", now - 1_000, UsageEvents.Event.MOVE_TO_BACKGROUND);
        assertEquals("com.example.latest", service.getLauncherTopApp());
    }

    @Test
    public void bootBroadcastResolvesToBootCompletedReceiver() {
        // Limiting the intent to this package counts only the receivers this app declares for
        // boot, and there must be exactly one.
        List<ResolveInfo> receivers = app.getPackageManager()
                .queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()), 0);

        assertEquals(1, receivers.size());
        assertEquals(BootCompletedReceiver.class.getName(), receivers.get(0).activityInfo.name);
    }

    @Test
    public void formatGivesTheShortDateOfTheLastUse() {
        // Fixing the locale and time zone makes the short date come out the same on every machine.
        Locale.setDefault(Locale.US);
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Uses the three-argument constructor, which takes no tick flag.
        UsageStatsWrapper wrapper = new UsageStatsWrapper(
                UsageStatsBuilder.newBuilder().setLastTimeUsed(1_709_640_000_000L).build(), null, "app");

        assertEquals("3/5/24", DateUtils.format(wrapper));
    }
}
