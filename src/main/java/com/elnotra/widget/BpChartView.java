/*
 * Record 0 sits at the right edge, and each record gets an x from its index, the point spacing and
 * the scroll offset. Each value gets a y between fixed bounds for the type. onDraw paints from
 * those mappings. onTouchEvent shares the offset and selectedIndex fields with drawing: drags
 * change offset and redraw, and taps pick a point through selectAt. The loading flag is set when a
 * drag reaches the far end and is cleared only by finishLoading. The owner therefore has to call
 * finishLoading after each onNeedLoad, on success or failure, before the chart can ask again.
 */
package com.elnotra.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ixtetro.bp.bean.BpMeasureResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The chart of a user's measurements, one point per record: blood pressure (type 1, systolic and
 * diastolic lines), blood oxygen (type 2) or breathing rate (type 4). The first record stands at
 * the right edge and later ones to its left; dragging right shows them. Reaching the last record
 * asks the data listener for more (once, until finishLoading). Crowd mode packs the points
 * closer. Tapping a point selects it and hands its record to the item listener.
 */
public class BpChartView extends View {

    public interface BpChartDataListener {
        void onNeedLoad();
    }

    public interface BpChartItemListener {
        void onItemClick(BpMeasureResult result);
    }

    /**
     * Values of setShowType. Any other value is drawn like TYPE_SPO2, since valuesOf, minValue and
     * maxValue all fall through to the blood-oxygen case.
     */
    private static final int TYPE_BP = 1;
    private static final int TYPE_SPO2 = 2;
    private static final int TYPE_BREATH = 4;
    /**
     * Number of bands between grid lines. GRID_LINES + 1 lines are drawn: one at the bottom, one
     * at the top and the rest evenly between.
     */
    private static final int GRID_LINES = 4;
    private static final int SP_COLOR = Color.rgb(240, 90, 90);
    private static final int DP_COLOR = Color.rgb(29, 130, 210);
    private static final int VALUE_COLOR = Color.rgb(40, 180, 120);

    /**
     * Pixels per dp; every size in this view is given in dp and multiplied by it.
     */
    private final float density;
    /**
     * Distance in pixels a finger must move before a touch counts as a drag rather than a tap.
     */
    private final int touchSlop;
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd", Locale.US);

    private List<BpMeasureResult> data = new ArrayList<>();
    private int showType = TYPE_SPO2;
    private boolean crowdMode;
    private boolean loading;
    /**
     * Pixels by which all points are shifted right of their resting place. It stays between 0
     * (record 0 on the right edge) and maxOffset().
     */
    private float offset;
    /**
     * Index into data of the tapped point, or -1 for none.
     */
    private int selectedIndex = -1;
    private float downX;
    /**
     * X of the previous move event, so that each move adds only its own distance to offset.
     */
    private float lastX;
    private boolean dragging;
    private BpChartDataListener dataNeedLoadListener;
    private BpChartItemListener itemListener;

    public BpChartView(Context context) {
        this(context, null);
    }

    public BpChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gridPaint.setColor(Color.rgb(220, 220, 220));
        gridPaint.setStrokeWidth(density);
        labelPaint.setColor(Color.GRAY);
        labelPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * A null list counts as empty. The selection is dropped when it points past the new list. The
     * offset is pulled back when the new list scrolls less far, so no empty space shows beyond the
     * last record.
     */
    public void setData(List<BpMeasureResult> records) {
        data = records == null ? new ArrayList<BpMeasureResult>() : records;
        if (selectedIndex >= data.size()) {
            selectedIndex = -1;
        }
        offset = Math.min(offset, maxOffset());
        invalidate();
    }

    public void setShowType(int showType) {
        this.showType = showType;
        invalidate();
    }

    /**
     * Spacing depends on the mode, so maxOffset shrinks when crowding and the offset is clamped to
     * the new limit.
     */
    public void setCrowdMode(boolean crowdMode) {
        this.crowdMode = crowdMode;
        offset = Math.min(offset, maxOffset());
        invalidate();
    }

    /**
     * The requested records have arrived (or failed); the chart may ask again.
     */
    public void finishLoading() {
        loading = false;
    }

    public void setDataNeedLoadListener(BpChartDataListener listener) {
        this.dataNeedLoadListener = listener;
    }

    public void setListener(BpChartItemListener listener) {
        this.itemListener = listener;
    }

    /**
     * Gap between neighbouring points: 16dp in crowd mode, 48dp otherwise.
     */
    private float spacing() {
        return (crowdMode ? 16 : 48) * density;
    }

    private float chartLeft() {
        return getPaddingLeft() + 32 * density;
    }

    private float chartRight() {
        return getWidth() - getPaddingRight() - 16 * density;
    }

    private float chartTop() {
        return getPaddingTop() + 16 * density;
    }

    private float chartBottom() {
        return getHeight() - getPaddingBottom() - 20 * density;
    }

    /**
     * The span of all points minus the plot width, never below 0. For example, with density 2, 10
     * records 96px apart and a 600px plot, this gives 9 × 96 − 600 = 264px. At that offset the
     * last record sits on chartLeft.
     */
    private float maxOffset() {
        return Math.max(0, (data.size() - 1) * spacing() - (chartRight() - chartLeft()));
    }

    private float xOf(int index) {
        return chartRight() - index * spacing() + offset;
    }

    /**
     * Fixed value ranges per type: blood pressure 40 to 200, breathing 0 to 40, anything else 70
     * to 100.
     */
    private int minValue() {
        return showType == TYPE_BP ? 40 : showType == TYPE_BREATH ? 0 : 70;
    }

    private int maxValue() {
        return showType == TYPE_BP ? 200 : showType == TYPE_BREATH ? 40 : 100;
    }

    /**
     * Maps the value linearly onto the plot height, with minValue at the bottom; values out of
     * range are clamped to the edge. For example, blood pressure 120 gives (120 − 40) / 160 = 0.5,
     * half-way up.
     */
    private float yOf(int value) {
        float share = (float) (value - minValue()) / (maxValue() - minValue());
        share = Math.max(0f, Math.min(1f, share));
        return chartBottom() - share * (chartBottom() - chartTop());
    }

    /**
     * The values shown for a record: systolic and diastolic for blood pressure, else one value.
     */
    private int[] valuesOf(BpMeasureResult result) {
        if (showType == TYPE_BP) {
            return new int[]{result.getSp(), result.getDp()};
        } else if (showType == TYPE_BREATH) {
            return new int[]{result.getBreath()};
        }
        return new int[]{result.getSpo2()};
    }

    private int colorOf(int series) {
        if (showType == TYPE_BP) {
            return series == 0 ? SP_COLOR : DP_COLOR;
        }
        return VALUE_COLOR;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = chartLeft();
        float right = chartRight();
        float top = chartTop();
        float bottom = chartBottom();
        // A view left with no room after the margins draws nothing.
        if (right <= left || bottom <= top) {
            return;
        }

        // Grid values use integer division, so the labels round down: blood oxygen gives 70, 77,
        // 85, 92, 100.
        for (int i = 0; i <= GRID_LINES; i++) {
            int value = minValue() + (maxValue() - minValue()) * i / GRID_LINES;
            float y = yOf(value);
            canvas.drawLine(left, y, right, y, gridPaint);
            String label = String.valueOf(value);
            canvas.drawText(label, left - labelPaint.measureText(label) - 4 * density, y + labelPaint.getTextSize() / 3, labelPaint);
        }

        canvas.save();
        // The clip is 8dp wider than the plot on each side, so points up to 5dp in radius on its
        // edges are not cut.
        canvas.clipRect(left - 8 * density, 0, right + 8 * density, getHeight());
        int series = showType == TYPE_BP ? 2 : 1;
        for (int s = 0; s < series; s++) {
            linePaint.setColor(colorOf(s));
            pointPaint.setColor(colorOf(s));
            for (int i = 0; i < data.size(); i++) {
                float x = xOf(i);
                // Points up to one spacing outside the plot are still handled, so the segment from
                // a neighbour just past an edge into the plot is drawn.
                if (x < left - spacing() || x > right + spacing()) {
                    continue;
                }
                int value = valuesOf(data.get(i))[s];
                // A value of 0 or less draws no point and no line to or from it, which leaves a
                // gap.
                if (value <= 0) {
                    continue;
                }
                if (i + 1 < data.size()) {
                    int next = valuesOf(data.get(i + 1))[s];
                    if (next > 0) {
                        canvas.drawLine(x, yOf(value), xOf(i + 1), yOf(next), linePaint);
                    }
                }
                float radius = (i == selectedIndex ? 5 : 3) * density;
                canvas.drawCircle(x, yOf(value), radius, pointPaint);
                if (i == selectedIndex) {
                    String text = String.valueOf(value);
                    canvas.drawText(text, x - labelPaint.measureText(text) / 2, yOf(value) - 8 * density, labelPaint);
                }
            }
        }

        // In crowd mode only every fourth record gets a date, so dates stand 64dp apart. Dates are
        // drawn only for points inside the plot.
        int labelEvery = crowdMode ? 4 : 1;
        for (int i = 0; i < data.size(); i += labelEvery) {
            float x = xOf(i);
            if (x < left || x > right || data.get(i).getMeasure_time() == null) {
                continue;
            }
            String date = dateFormat.format(data.get(i).getMeasure_time());
            canvas.drawText(date, x - labelPaint.measureText(date) / 2, bottom + 14 * density, labelPaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                lastX = downX;
                dragging = false;
                // Keeps the parent from taking over the gesture until up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only after the finger passes the touch slop does the gesture scroll; smaller
                // moves still end as a tap.
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Dragging right raises offset and brings later records in from the left. The
                    // result is clamped to 0..maxOffset.
                    offset = Math.max(0, Math.min(maxOffset(), offset + event.getX() - lastX));
                    lastX = event.getX();
                    invalidate();
                    // If all records fit on screen, maxOffset is 0, so any drag asks for more.
                    if (offset >= maxOffset() && !data.isEmpty() && !loading && dataNeedLoadListener != null) {
                        loading = true;
                        dataNeedLoadListener.onNeedLoad();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (!dragging) {
                    performClick();
                    selectAt(event.getX());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return true;
        }
    }

    /**
     * Picks the first record whose point lies within half a spacing of x, so at an exact midpoint
     * the lower index wins. A tap far from every point leaves the selection unchanged.
     */
    private void selectAt(float x) {
        for (int i = 0; i < data.size(); i++) {
            if (Math.abs(xOf(i) - x) <= spacing() / 2) {
                selectedIndex = i;
                invalidate();
                if (itemListener != null) {
                    itemListener.onItemClick(data.get(i));
                }
                return;
            }
        }
    }
}
