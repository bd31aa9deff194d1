/*
 * Shows a warm-to-cold gradient bar with a round marker at the cold share. setColorTemp reads the
 * share and total from the light, and a touch moves the share. On lift, the stored total is split
 * back into two channel values and sent. onSizeChanged sets the bar rectangle and gradient, and
 * onDraw and onTouchEvent do nothing while that rectangle has no width.
 */
package com.elnotra.rfdevice.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.elnotra.app.Event;

/**
 * A colour-temperature bar for the RF light: warm light on the left, cold on the right. Lifting the
 * finger sends event 1800 with the two channel powers {warm, cold} (0..255 each) split in the
 * touched proportion, keeping the light's present total brightness. setColorTemp moves the marker
 * to the light's own proportion. While the light is off the bar is dimmed and takes no touches.
 */
public class LightColorTempView extends View {

    private static final int WARM_COLOR = Color.rgb(255, 167, 38);
    private static final int COLD_COLOR = Color.rgb(225, 240, 255);

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Stays empty until onSizeChanged, so a zero width marks a view not yet laid out.
     */
    private final RectF barRect = new RectF();
    private final float markerRadius;
    private boolean powerOn;
    /**
     * Share of the cold channel, 0 (all warm) to 1 (all cold).
     */
    private float coldShare = 0.5f;
    /**
     * Used as the brightness to split until setColorTemp reports a non-zero sum; a sum of two
     * channels can reach 510.
     */
    private int totalPower = 254;

    public LightColorTempView(Context context) {
        this(context, null);
    }

    public LightColorTempView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        markerPaint.setColor(Color.WHITE);
        markerPaint.setStyle(Paint.Style.FILL);
        markerPaint.setShadowLayer(markerRadius / 4, 0, 0, Color.GRAY);
        barPaint.setAlpha(80);
    }

    public void setPowerOn(boolean powerOn) {
        this.powerOn = powerOn;
        barPaint.setAlpha(powerOn ? 255 : 80);
        invalidate();
    }

    public void setColorTemp(byte warm, byte cold) {
        // Masking reads each byte as 0..255 rather than a signed value.
        int warmValue = warm & 0xFF;
        int coldValue = cold & 0xFF;
        // Both channels at zero leave the previous share and total as they were. For example, warm
        // 100 and cold 50 give a total of 150 and a cold share of 1/3.
        if (warmValue + coldValue > 0) {
            totalPower = warmValue + coldValue;
            coldShare = (float) coldValue / totalPower;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wantedWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, getResources().getDisplayMetrics());
        // Three marker radii tall, so the bar, one radius high, has room for the marker and its
        // shadow.
        int wantedHeight = (int) (markerRadius * 3) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float centerY = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
        // The bar is inset by a marker radius at each end, so the marker stays inside the view at
        // a share of 0 or 1.
        barRect.set(getPaddingLeft() + markerRadius, centerY - markerRadius / 2,
                w - getPaddingRight() - markerRadius, centerY + markerRadius / 2);
        barPaint.setShader(new LinearGradient(barRect.left, 0, barRect.right, 0, WARM_COLOR, COLD_COLOR, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (barRect.width() <= 0) {
            return;
        }
        canvas.drawRoundRect(barRect, barRect.height() / 2, barRect.height() / 2, barPaint);
        if (powerOn) {
            float x = barRect.left + barRect.width() * coldShare;
            canvas.drawCircle(x, barRect.centerY(), markerRadius, markerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!powerOn || barRect.width() <= 0) {
            return false;
        }
        // The share is clamped to 0..1; for example, with the bar's left at 30 and width 200, a
        // touch at x 180 gives 0.75.
        coldShare = Math.max(0f, Math.min(1f, (event.getX() - barRect.left) / barRect.width()));
        invalidate();
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // For example, a total of 150 at share 0.75 gives cold round(112.5) = 113 and warm 37.
            // Each channel is capped at 255, so with a total of 400 at share 0.9, cold is 255 and
            // warm is 145.
            int cold = Math.min(255, Math.round(totalPower * coldShare));
            int warm = Math.min(255, totalPower - cold);
            new Event(1800, new byte[]{(byte) warm, (byte) cold}).send();
        }
        // Every event is consumed while powered, so moves keep arriving and the marker follows the
        // finger.
        return true;
    }
}
