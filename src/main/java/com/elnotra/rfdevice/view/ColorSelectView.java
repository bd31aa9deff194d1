/*
 * Draws a round colour picker and turns a finger position into an RGB colour. onSizeChanged builds
 * the wheel's shader from the current size. onTouchEvent clamps each touch point onto the wheel
 * and moves the marker that onDraw paints. On finger-up, colorAt converts the same offset into a
 * colour, which is then sent as an Event. setPowerOn changes both the wheel's alpha and whether
 * touches are taken.
 */
package com.elnotra.rfdevice.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.elnotra.app.Event;

/**
 * A colour wheel for the RF colour light: the angle gives the hue, the distance from the centre
 * the saturation (white in the middle). Lifting the finger on the wheel sends event 1700 with the
 * colour as three bytes {r, g, b}. While the light is off the wheel is dimmed and takes no touches.
 */
public class ColorSelectView extends View {

    /**
     * Seven stops with red at both ends, so the sweep closes without a seam; with null positions
     * they are spread evenly, one colour every 60 degrees.
     */
    private static final int[] HUE_COLORS = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.RED};

    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float markerRadius;
    private boolean powerOn;
    /**
     * A negative marker position means nothing has been touched yet, so onDraw skips the marker.
     */
    private float markerX = -1;
    private float markerY = -1;

    public ColorSelectView(Context context) {
        this(context, null);
    }

    public ColorSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(markerRadius / 3);
        markerPaint.setColor(Color.WHITE);
        // powerOn is still false here, so the wheel starts dimmed at alpha 80.
        wheelPaint.setAlpha(powerOn ? 255 : 80);
    }

    public void setPowerOn(boolean powerOn) {
        this.powerOn = powerOn;
        wheelPaint.setAlpha(powerOn ? 255 : 80);
        invalidate();
    }

    private float radius() {
        // Half the smaller inner side, so the wheel fits inside the padding; for example, 300 by
        // 200 pixels with no padding gives a radius of 100.
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 240dp square; resolveSize keeps an exact size from the parent and caps this
        // value at an at-most limit.
        int wanted = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, getResources().getDisplayMetrics());
        int width = resolveSize(wanted, widthMeasureSpec);
        int height = resolveSize(wanted, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float radius = radius();
        // At zero size no shader is built, and onDraw makes the same check before drawing.
        if (radius <= 0) {
            return;
        }
        Shader hue = new SweepGradient(centerX(), centerY(), HUE_COLORS, null);
        // Opaque white at the centre fades to transparent at the rim and is laid over the hue
        // sweep, so saturation rises with distance, matching the value colorAt computes.
        Shader white = new RadialGradient(centerX(), centerY(), radius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
        wheelPaint.setShader(new ComposeShader(hue, white, PorterDuff.Mode.SRC_OVER));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = radius();
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(centerX(), centerY(), radius, wheelPaint);
        if (powerOn && markerX >= 0) {
            canvas.drawCircle(markerX, markerY, markerRadius, markerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!powerOn) {
            // Returning false on the down event means the view gets no more events for that
            // gesture.
            return false;
        }
        float dx = event.getX() - centerX();
        float dy = event.getY() - centerY();
        float radius = radius();
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        if (distance > radius) {
            // Points outside the wheel are taken at its edge.
            dx = dx * radius / distance;
            dy = dy * radius / distance;
            distance = radius;
        }
        switch (event.getActionMasked()) {
            // Down and move only move the marker; nothing is sent until the finger lifts.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                markerX = centerX() + dx;
                markerY = centerY() + dy;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                markerX = centerX() + dx;
                markerY = centerY() + dy;
                invalidate();
                // distance / radius is the saturation, from 0 at the centre to 1 at the rim.
                int color = colorAt(dx, dy, distance / radius);
                // Channel values above 127 become negative Java bytes; the bit pattern keeps the
                // 0..255 value.
                new Event(1700, new byte[]{(byte) Color.red(color), (byte) Color.green(color), (byte) Color.blue(color)}).send();
                return true;
            default:
                return true;
        }
    }

    /**
     * The wheel's colour at an offset from the centre; the sweep runs clockwise from the right.
     */
    private int colorAt(float dx, float dy, float saturation) {
        // Screen y grows downward, so atan2 measures clockwise from the right, as the sweep does;
        // for example, dx 0 and dy 50 gives 90 degrees, halfway from yellow to green.
        float degrees = (float) Math.toDegrees(Math.atan2(dy, dx));
        if (degrees < 0) {
            degrees += 360;
        }
        // The sweep colours are red, yellow, green, cyan, blue, magenta: hue 0, 60, ... 300.
        return Color.HSVToColor(new float[]{degrees, Math.max(0f, Math.min(1f, saturation)), 1f});
    }
}
