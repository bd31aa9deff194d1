/*
 * Maps animation progress so the output stays 0 for the first nine tenths and then rises linearly
 * over the last tenth. When the scaled value equals exactly 1.0f, it fires the supplied listener.
 */
package com.elnotra.widget;

import android.view.animation.Interpolator;

import com.elnotra.SingleClickListener;

public class ProgressEndInterpolator implements Interpolator {
    SingleClickListener callback;
    public ProgressEndInterpolator(SingleClickListener callback){

        this.callback = callback;
        if (this.callback != null){
            // Sets the listener's interval to 1000 ms once, at construction.
            this.callback.setInterval(1000L);
        }
    }
    @Override
    public float getInterpolation(float input) {
        // Example: input 0.95 becomes 0.05, then 0.5 after scaling; input 0.5 goes negative and
        // returns 0.
        input = (float) (input -0.9);
        if (input < 0)
            return 0;
        input = input*10;
        if (input == 1.0f){
            if (this.callback != null){
                callback.onClick(null);
            }
        }
        return  input;
    }
}
