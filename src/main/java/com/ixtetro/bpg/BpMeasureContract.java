/*
 * Contracts for the camera-based measurement screen: a view that is driven through preparation,
 * finger-detection, measuring, error and result states, and a camera callback that delivers
 * readiness, bitmaps and raw preview frames with their size.
 */
package com.ixtetro.bpg;

import android.graphics.Bitmap;

import com.ixtetro.bp.bean.BpMeasureResult;

public interface BpMeasureContract {

    interface BpMeasureView {
        void showPreparing();

        void showPulseWave();

        void showFingerPrompt();

        void showMeasuring();

        void showFingerOff();

        void showError();

        void showResult(BpMeasureResult result, float[] waves, double rate);

        void showMeasureResult(BpMeasureResult result, float[] waves, double rate, int type);

        void onMeasureComplete();
    }

    interface CameraCallback {
        void onCameraReady();

        void onBitmap(Bitmap bitmap);

        void onPreviewFrame(byte[] data, int width, int height);

    }
}
