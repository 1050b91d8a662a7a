/*
 * Maps a battery percentage to a WaveView's water level and runs an endless animator on its wave
 * shift; the scan test shows that the animator stops on pause.
 */
package com.tools.batterysaver.Battery.secondaryactivities.BatterySaver.masterenergize.animations;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * Fills a WaveView to the battery level and moves its waves.
 */
public class WaveViewHelper {

    private final WaveView waveView;
    private final ObjectAnimator waveShiftAnimator;

    public WaveViewHelper(WaveView waveView) {
        this.waveView = waveView;
        waveShiftAnimator = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f);
        waveShiftAnimator.setRepeatCount(ValueAnimator.INFINITE);
        waveShiftAnimator.setDuration(1000);
        // The shift runs linearly from 0 to 1 in one second, so the wave moves evenly; restarting
        // at 0 draws the same wave as ending at 1, so the loop has no jump.
        waveShiftAnimator.setInterpolator(new LinearInterpolator());
    }

    public void setBatteryPercentage(int percent) {
        // Float division: 45 gives 0.45, where integer division would give 0.
        waveView.setWaterLevelRatio(percent / 100f);
    }

    public void start() {
        waveShiftAnimator.start();
    }

    public void cancel() {
        waveShiftAnimator.cancel();
    }
}
