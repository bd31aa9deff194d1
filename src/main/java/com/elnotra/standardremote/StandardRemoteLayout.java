/*
 * Lays out and paints a standard remote's face. The constructor derives the body rectangle and one
 * KeyPosition per slot from the width alone, then, when a handler is given, posts the preview
 * button's layout and a copy of the slots so the screen can place views over them. onDraw always
 * paints the body; only while previewing does it paint each slot with the name of the key bound to
 * it, looked up in the helper's bindings. A change made through setPreviewing shows on the next
 * draw.
 */
package com.elnotra.standardremote;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnotra.standard.StandardKeys.StandardKeyBinding;
import com.elnotra.util.RemoteNameUtil;
import com.ixtetro.remote.entity.Remote;

import java.util.ArrayList;
import java.util.List;

/**
 * The face of a standard remote, width wide and twice as tall, with its programmable slots. Once
 * made it tells its screen, through the handler, where things go: message 0 carries the
 * RelativeLayout.LayoutParams of the preview button under the slots, message 1 the slots as
 * KeyPositions (slot number, left, top, size in pixels). While previewing it draws the names of
 * the keys bound to the slots, as the remote will look.
 */
public class StandardRemoteLayout extends View {

    /**
     * A slot of the face: its number (key) and its square in pixels.
     */
    public static class KeyPosition {
        /**
         * Slot number from StandardLayoutHelper.slotNumber, which bindingOf compares against each
         * binding's position.
         */
        public int key;
        public int left;
        public int top;
        public int size;
    }

    private final StandardLayoutHelper helper;
    private final List<KeyPosition> slots = new ArrayList<KeyPosition>();
    private final RectF body = new RectF();
    private final Paint bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint slotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean previewing;

    public StandardRemoteLayout(Context context, Handler handler, int width, int height,
                                StandardLayoutHelper helper, Remote remote, int location) {
        super(context);
        this.helper = helper;
        bodyPaint.setColor(Color.rgb(0x3A, 0x3A, 0x3A));
        slotPaint.setColor(Color.rgb(0x60, 0x60, 0x60));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // Every measure scales from size, a sixth of the width: for width 720, size is 120, and
        // the body spans x 90 to 630 and y 60 to 60 + (4 * 1.5 + 3) * 120 = 1140.
        int size = width / 6;
        body.set(width / 8f, size / 2f, width * 7f / 8f, size / 2f + (StandardLayoutHelper.SLOT_ROWS * 1.5f + 3) * size);
        float columnWidth = body.width() / StandardLayoutHelper.SLOT_COLUMNS;
        for (int i = 0; i < StandardLayoutHelper.SLOT_COUNT; i++) {
            int column = i % StandardLayoutHelper.SLOT_COLUMNS;
            int row = i / StandardLayoutHelper.SLOT_COLUMNS;
            KeyPosition slot = new KeyPosition();
            slot.key = helper.slotNumber(i);
            slot.size = size;
            // Centres the slot in its column; rows are 1.5 sizes apart, the first starting one
            // size below the body top. With width 720, slot 0 is at left 90 + 180 * 0.5 - 60 =
            // 120, top 180, and row 3 starts at top 720.
            slot.left = (int) (body.left + columnWidth * (column + 0.5f) - size / 2f);
            slot.top = (int) (body.top + size + row * 1.5f * size);
            slots.add(slot);
        }
        textPaint.setTextSize(size / 4f);

        if (handler != null) {
            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(size, size);
            buttonParams.leftMargin = (width - size) / 2;
            // The button takes the place of a fifth row, centred: with width 720 its top is 60 +
            // 120 + 4 * 180 = 900 and its left margin (720 - 120) / 2 = 300.
            buttonParams.topMargin = (int) (body.top + size + StandardLayoutHelper.SLOT_ROWS * 1.5f * size);
            handler.sendMessage(handler.obtainMessage(0, buttonParams));
            // The receiver gets its own list, separate from the one onDraw walks.
            handler.sendMessage(handler.obtainMessage(1, new ArrayList<KeyPosition>(slots)));
        }
    }

    public void setPreviewing(boolean previewing) {
        this.previewing = previewing;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = body.width() / 6f;
        canvas.drawRoundRect(body, radius, radius, bodyPaint);
        if (!previewing) {
            return;
        }
        for (KeyPosition slot : slots) {
            float cx = slot.left + slot.size / 2f;
            float cy = slot.top + slot.size / 2f;
            canvas.drawCircle(cx, cy, slot.size / 2f, slotPaint);
            StandardKeyBinding binding = bindingOf(slot.key);
            if (binding != null && binding.getKey() != null) {
                // A missing or blank custom name falls back to the name of the key's type.
                String name = binding.getKey().getName() != null && binding.getKey().getName().trim().length() > 0
                        ? binding.getKey().getName().trim() : RemoteNameUtil.getKeyName(binding.getKey().getType());
                // Adding minus half of (ascent + descent) to the centre moves the baseline so the
                // text is centred vertically, since ascent is negative.
                canvas.drawText(name, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
            }
        }
    }

    private StandardKeyBinding bindingOf(int slot) {
        for (StandardKeyBinding binding : helper.getBindings()) {
            // The first binding with this position is used; with none the slot stays an empty
            // circle.
            if (binding.getPositon() == slot) {
                return binding;
            }
        }
        return null;
    }
}
