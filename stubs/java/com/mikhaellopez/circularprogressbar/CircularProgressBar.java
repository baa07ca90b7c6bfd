/*
 * Draws a faint full ring under a round-capped arc that starts at the top and sweeps 3.6 degrees
 * per progress point; setProgress clamps to 0..100, and the stroke is a twelfth of the smaller
 * side.
 */
package com.mikhaellopez.circularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for com.mikhaellopez.circularprogressbar.CircularProgressBar 2.x (the code calls
 * setColor, which 3.x no longer has): a ring showing progress 0..100 in the set colour over a
 * light background ring.
 */
public class CircularProgressBar extends View {

    private final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint foreground = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF bounds = new RectF();

    private float progress;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        background.setStyle(Paint.Style.STROKE);
        foreground.setStyle(Paint.Style.STROKE);
        foreground.setStrokeCap(Paint.Cap.ROUND);
        background.setColor(0x22000000);
        foreground.setColor(0xFF000000);
    }

    public void setColor(int color) {
        foreground.setColor(color);
        invalidate();
    }

    public int getColor() {
        return foreground.getColor();
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        background.setStrokeWidth(stroke);
        foreground.setStrokeWidth(stroke);
        float half = stroke / 2f;
        bounds.set(half, half, size - half, size - half);
        canvas.drawOval(bounds, background);
        canvas.drawArc(bounds, -90f, 360f * progress / 100f, false, foreground);
    }
}
