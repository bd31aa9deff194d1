/*
 * Draws the scan overlay on every frame from the view's size alone. The overlay is a centred
 * square whose side is three fifths of the shorter edge, a translucent mask on the four strips
 * around it, eight corner bars, and a scan line. The line moves lineStep pixels lower on each draw
 * and restarts at the top. onDraw schedules its own redraw about 20 ms later, so the line keeps
 * moving while the view is shown.
 */
package com.elnotra.app.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Drawn over the camera preview while scanning: the screen dimmed outside a square scan frame in
 * the middle, corner marks on the frame and a line sweeping down through it.
 */
public class ViewfinderView extends View {

    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = Color.rgb(29, 130, 210);
    private static final long ANIMATION_DELAY = 20L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();
    /**
     * cornerLength and cornerWidth are 20 dp and 4 dp multiplied by density and truncated to int;
     * lineStep is 3 dp, also truncated.
     */
    private final int cornerLength;
    private final int cornerWidth;
    private final int lineStep;
    /**
     * -1 lies above any frame top, so the first onDraw puts the line at the top of the frame.
     */
    private int lineTop = -1;

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        cornerLength = (int) (20 * density);
        cornerWidth = (int) (4 * density);
        lineStep = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
    }

    /**
     * Redraws the viewfinder, e.g. after the preview started.
     */
    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Example: 1080 x 1920 gives side 648, left 216 and top 636, so the frame spans 216..864
        // across and 636..1284 down.
        int side = Math.min(width, height) * 3 / 5;
        if (side <= 0) {
            return;
        }
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        frame.set(left, top, left + side, top + side);

        paint.setColor(MASK_COLOR);
        // The four strips cover the band above, the sides left and right of the frame, and the
        // band below, without overlapping, so the mask has one even shade.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(FRAME_COLOR);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, paint);
        canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

        // Restarts the line once it has passed bottom minus cornerWidth, or when a size change
        // moved the frame so the old position falls outside it.
        if (lineTop < frame.top || lineTop > frame.bottom - cornerWidth) {
            lineTop = frame.top;
        }
        // The line runs between the left and right corner bars and is cornerWidth / 2 + 1 pixels
        // high, e.g. 7 px at density 3, where cornerWidth is 12.
        canvas.drawRect(frame.left + cornerWidth, lineTop, frame.right - cornerWidth, lineTop + cornerWidth / 2 + 1, paint);
        lineTop += lineStep;

        // Asks for the next animation frame 20 ms later, limited to the frame's rectangle, which
        // holds the only part that moves.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }
}
