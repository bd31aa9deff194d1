/*
 * Runs a decode loop between the camera and ZXing. The constructor sets the reader's hints, starts
 * a thread named "decode" and asks CameraManager for one preview frame, which arrives on that
 * thread. Each frame is decoded there. A hit is posted to this handler on the main looper and
 * handed to the callback; a miss is posted as R.id.decode_failed, which requests the next one-shot
 * frame. Only a miss asks for another frame, so the loop ends on the first result or once
 * quitSynchronously clears running.
 */
package com.elnotra.app.zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.elnotra.app.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ixtetro.icontrol.R;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Decodes camera preview frames with ZXing on its own thread, one frame at a time, until a code is
 * read; the result goes to the callback on the main thread. A message R.id.decode_failed asks for
 * the next frame again.
 */
public class DecodeHandler extends Handler {

    /**
     * DECODE is sent with frames to decodeHandler on the decode thread, while DECODE_SUCCEEDED and
     * R.id.decode_failed go to this handler on the main thread, so the two sets of codes are never
     * read by the same handleMessage.
     */
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;

    public interface DecodeCallback {
        void onScanResult(Result result);
    }

    private final DecodeCallback callback;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private boolean running = true;

    public DecodeHandler(DecodeCallback callback, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.callback = callback;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // No format vector, or an empty one, means QR codes only; otherwise exactly the given
        // formats are tried.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats == null || decodeFormats.isEmpty()
                ? java.util.EnumSet.of(BarcodeFormat.QR_CODE) : decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DECODE) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
        // Starts the loop; without this first request no frame would ever reach decodeHandler.
        requestFrame();
    }

    private void requestFrame() {
        // Before CameraManager.init, or while the preview is not running, nothing is requested and
        // the loop stops quietly.
        if (running && CameraManager.get() != null) {
            CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            // The whole frame is the scan area (offset 0,0, full width and height), not only the
            // viewfinder square; the luminance source takes the first width x height bytes, the Y
            // plane of NV21.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            // no code in this frame
        } finally {
            // reset clears the reader's state between frames, on success and on failure alike.
            reader.reset();
        }
        if (result != null) {
            obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
        } else {
            obtainMessage(R.id.decode_failed).sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Once running is false, queued messages are dropped, so no callback fires and no frame is
        // requested after quitSynchronously.
        if (!running) {
            return;
        }
        if (msg.what == DECODE_SUCCEEDED) {
            callback.onScanResult((Result) msg.obj);
        } else if (msg.what == R.id.decode_failed) {
            requestFrame();
        }
    }

    /**
     * Stops decoding and waits for the decode thread to end.
     */
    public void quitSynchronously() {
        running = false;
        decodeThread.quit();
        try {
            // Waits at most 500 ms for the decode thread; an interrupt is passed on by restoring
            // the thread's interrupt flag.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(R.id.decode_failed);
    }
}
