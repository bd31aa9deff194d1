/*
 * Wraps SeekBar so callers get one progress callback instead of the three-method SeekBar listener.
 * The constructor installs a forwarder that passes each progress change to whatever value listener
 * is set at that moment; calling setOnSeekBarChangeListener on this view would replace it.
 */
package com.elnotra.widget.material;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar that reports its value (0 to its max) to one listener whenever it changes.
 */
public class Slider extends SeekBar {

    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }

    /**
     * May be null; read at every change, so it can be swapped at any time.
     */
    private OnValueChangedListener onValueChangedListener;

    public Slider(Context context) {
        this(context, null);
    }

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (onValueChangedListener != null) {
                    // fromUser is dropped, so a setValue that changes the progress reaches the
                    // listener too.
                    onValueChangedListener.onValueChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.onValueChangedListener = listener;
    }

    public void setValue(int value) {
        // SeekBar clamps the value to its range.
        setProgress(value);
    }
}
