/*
 * Stand-in for the phone's back camera with its torch on, as the blood-pressure measurement uses it:
 * a fingertip lies on the lens and the camera hands out preview frames (NV21, as
 * android.hardware.Camera's preview callback gives them) at a fixed rate on the main thread. The
 * frames come from a frame source; the default one films a fingertip whose blood pulses 72 times a
 * minute while its owner breathes 16 times a minute. Tests may set their own source.
 */
package com.ixtetro.bpg.camera;

import android.os.Handler;
import android.os.Looper;

public class CameraDevice {

    public interface FrameCallback {
        void onPreviewFrame(byte[] data, int width, int height);
    }

    /**
     * The pictures the camera sees, one per frame index; null when there are no more.
     */
    public interface FrameSource {
        byte[] frame(int index);

        int getWidth();

        int getHeight();

        double getFps();
    }

    private static FrameSource frameSource;

    private final FrameSource source;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FrameCallback callback;
    private boolean torch;
    private int index;
    private boolean previewing;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (!previewing) {
                return;
            }
            byte[] data = source.frame(index++);
            if (data == null) {
                previewing = false;
                return;
            }
            callback.onPreviewFrame(data, source.getWidth(), source.getHeight());
            if (previewing) {
                handler.postDelayed(this, Math.round(1000 / source.getFps()));
            }
        }
    };

    private CameraDevice(FrameSource source) {
        this.source = source;
    }

    public static void setFrameSource(FrameSource source) {
        frameSource = source;
    }

    public static CameraDevice open() {
        return new CameraDevice(frameSource != null ? frameSource : new FingertipSource());
    }

    public void setTorch(boolean on) {
        torch = on;
    }

    public boolean isTorchOn() {
        return torch;
    }

    public double getPreviewFps() {
        return source.getFps();
    }

    public void startPreview(FrameCallback callback) {
        this.callback = callback;
        previewing = true;
        handler.postDelayed(nextFrame, Math.round(1000 / source.getFps()));
    }

    public void stopPreview() {
        previewing = false;
        handler.removeCallbacks(nextFrame);
    }

    public void release() {
        stopPreview();
        callback = null;
    }

    /**
     * Makes an NV21 frame of one colour; a fixed dither over the pixels keeps the fractions of the
     * colour in the frame's mean.
     */
    public static byte[] solidFrame(double red, double green, double blue, int width, int height) {
        byte[] data = new byte[width * height * 3 / 2];
        double y = 0.299 * red + 0.587 * green + 0.114 * blue;
        double u = -0.169 * red - 0.331 * green + 0.5 * blue + 128;
        double v = 0.5 * red - 0.419 * green - 0.081 * blue + 128;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                data[j * width + i] = (byte) clamp(y + dither(i, j));
            }
        }
        int uv = width * height;
        for (int j = 0; j < height / 2; j++) {
            for (int i = 0; i < width / 2; i++) {
                data[uv++] = (byte) clamp(v + dither(i, j));
                data[uv++] = (byte) clamp(u + dither(j, i));
            }
        }
        return data;
    }

    private static double dither(int i, int j) {
        return ((i * 7 + j * 13) % 16) / 16.0 - 0.5;
    }

    private static int clamp(double value) {
        long v = Math.round(value);
        return (int) (v < 0 ? 0 : v > 255 ? 255 : v);
    }

    /**
     * A fingertip over the lit lens: mostly red; red and blue darken as blood comes in with each
     * beat, red more weakly (well oxygenated blood), and the red level swings with the breath.
     */
    static class FingertipSource implements FrameSource {
        private static final double FPS = 25;
        private static final double BEATS = 72;
        private static final double BREATHS = 16;

        @Override
        public byte[] frame(int index) {
            double t = index / FPS;
            double phase = (t * BEATS / 60) % 1;
            double blood;
            if (phase < 0.25) {
                blood = 0.5 - 0.5 * Math.cos(Math.PI * phase / 0.25);
            } else {
                blood = Math.exp(-(phase - 0.25) * 3.5) + 0.1 * Math.exp(-Math.pow((phase - 0.55) / 0.06, 2));
            }
            double breath = Math.sin(2 * Math.PI * t * BREATHS / 60);
            double red = 210 - 8 * blood + 3 * breath;
            double green = 40 - 1.5 * blood;
            double blue = 35 - 2.56 * blood;
            return solidFrame(red, green, blue, getWidth(), getHeight());
        }

        @Override
        public int getWidth() {
            return 40;
        }

        @Override
        public int getHeight() {
            return 30;
        }

        @Override
        public double getFps() {
            return FPS;
        }
    }
}
