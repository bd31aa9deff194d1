/*
 * Stand-in for bigkoo Android-PickerView's custom-layout listener (not on Maven Central): gets
 * the picker's custom layout once it is inflated.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void onCustomLayout(View v);
}
