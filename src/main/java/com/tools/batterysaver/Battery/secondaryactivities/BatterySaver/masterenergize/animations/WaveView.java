/*
 * Each onDraw clips to the circle inside the border, fills two sine waves down to the bottom edge,
 * then strokes the border outside the clip. The setters only store a value and call invalidate, so
 * the next frame uses it; WaveViewHelper changes the shift continuously.
 */
package com.tools.batterysaver.Battery.secondaryactivities.BatterySaver.masterenergize.animations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A gauge filled with water up to a level: a back and a front wave, clipped to the shape and
 * drawn inside its border. The front wave is shifted by waveShiftRatio, the back one a quarter
 * wave further.
 */
public class WaveView extends View {

    public enum ShapeType {
        CIRCLE
    }

    /**
     * Wave height as a share of the view height: in a 200-pixel view the surface swings 10 pixels
     * either side of the water line.
     */
    private static final float AMPLITUDE_RATIO = 0.05f;

    private final Paint behindWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint frontWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private final Path wavePath = new Path();
    private ShapeType shapeType = ShapeType.CIRCLE;
    private float waterLevelRatio = 0.5f;
    private float waveShiftRatio = 0f;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    public void setWaveColor(int behindWaveColor, int frontWaveColor) {
        behindWavePaint.setColor(behindWaveColor);
        frontWavePaint.setColor(frontWaveColor);
        invalidate();
    }

    public void setBorder(int width, int color) {
        borderPaint.setStrokeWidth(width);
        borderPaint.setColor(color);
        invalidate();
    }

    public void setWaterLevelRatio(float waterLevelRatio) {
        this.waterLevelRatio = waterLevelRatio;
        invalidate();
    }

    /**
     * Set by WaveViewHelper's animator, from 0 to 1 for one wave length.
     */
    public void setWaveShiftRatio(float waveShiftRatio) {
        // The animator finds this setter through the property name waveShiftRatio, so renaming it
        // stops the waves.
        this.waveShiftRatio = waveShiftRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float borderWidth = borderPaint.getStrokeWidth();
        float radius = Math.min(width, height) / 2f;

        // The save and restore keep the clip to the waves, so the border drawn afterwards is not
        // cut.
        canvas.save();
        clipPath.reset();
        if (shapeType == ShapeType.CIRCLE) {
            clipPath.addCircle(width / 2f, height / 2f, radius - borderWidth, Path.Direction.CW);
        }
        canvas.clipPath(clipPath);
        drawWave(canvas, behindWavePaint, width, height, waveShiftRatio + 0.25f);
        drawWave(canvas, frontWavePaint, width, height, waveShiftRatio);
        canvas.restore();

        if (borderWidth > 0) {
            // A stroke is centred on its path, so with radius 100 and border 4 it covers 96 to
            // 100, flush with the clip at 96.
            canvas.drawCircle(width / 2f, height / 2f, radius - borderWidth / 2f, borderPaint);
        }
    }

    private void drawWave(Canvas canvas, Paint paint, float width, float height, float shift) {
        // The line is measured from the top: level 0.9 in a 200-pixel view puts it at 20.
        float waterTop = height * (1f - waterLevelRatio);
        float amplitude = height * AMPLITUDE_RATIO;
        wavePath.reset();
        // Starting and ending on the bottom edge makes the closed path fill everything under the
        // wave.
        wavePath.moveTo(0, height);
        for (int x = 0; x <= width; x++) {
            // x / width goes from 0 to 1, so one sine period spans the width, and a shift of 1
            // draws the same wave as a shift of 0.
            double angle = 2 * Math.PI * (x / width + shift);
            wavePath.lineTo(x, waterTop + amplitude * (float) Math.sin(angle));
        }
        wavePath.lineTo(width, height);
        wavePath.close();
        canvas.drawPath(wavePath, paint);
    }
}
