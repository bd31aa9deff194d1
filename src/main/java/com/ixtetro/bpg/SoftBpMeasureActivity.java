/*
 * Control runs from onCreate, which reads the member and asks for camera access, to openCamera,
 * which sizes the sample buffers to the frame rate and starts the preview. Every frame then goes
 * through onPreviewFrame, which shares samples, fingerOn and finished with the display methods and
 * fills red and blue until the window is full. A full window goes to BpUtils.measure; a result
 * flows through showResult to showMeasureResult, which opens the result screen and finishes, while
 * a null result restarts the window. Pausing closes the camera and resuming reopens it, which
 * always begins a new window.
 */
package com.ixtetro.bpg;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.elnotra.entity.CommonDialog;
import com.elnotra.util.ToastUtil;
import com.elnotra.util.VariableManager;
import com.ixtetro.balance.bean.BalanceMember;
import com.ixtetro.bp.bean.BpMeasureResult;
import com.ixtetro.bpg.camera.CameraDevice;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.BaseActivity;
import com.ixtetro.network.service.ScaleNetworkService;
import com.ixtetro.scale.data.ScaleDataManager;

import health.BpUtils;

import java.util.Date;

import permissions.dispatcher.PermissionRequest;

/**
 * Measures beats, SpO2 and breath from the camera: the fingertip lies on the lens with the torch
 * on, and the mean colour of each preview frame is sampled for MEASURE_SECONDS. The member comes
 * as JSON under "intentMember"; the record is stored for a real member (id not 0) and the result
 * screen gets it under "softBpResult", with the pulse wave and the sampling rate.
 */
public class SoftBpMeasureActivity extends BaseActivity implements BpMeasureContract.BpMeasureView, BpMeasureContract.CameraCallback {

    /**
     * How long the finger has to stay on the lens.
     */
    private static final int MEASURE_SECONDS = 20;

    RelativeLayout mRlayoutLeftBtn;
    TextView mTxtviewTitle;
    TextView mTxtMeasureState;
    ProgressBar mProgressMeasure;
    TextView mTxtMeasureBeats;

    /**
     * Never null after onCreate; its id decides in showResult whether the record is uploaded.
     */
    BalanceMember member;
    CameraDevice camera;
    /**
     * Preview frames per second, used both to size the buffers and as the sampling rate handed to
     * the result screen.
     */
    double fps;
    /**
     * One slot per frame over MEASURE_SECONDS: at 30 fps that is ceil(30 * 20) = 600 slots, and at
     * 29.97 fps ceil(599.4) = 600.
     */
    double[] red;
    double[] blue;
    /**
     * Number of filled slots and the next index to write; reset to 0 when the finger lifts, the
     * analysis fails or the camera reopens.
     */
    int samples;
    /**
     * Finger state of the last frame, so prompts change only on a transition instead of on every
     * frame.
     */
    boolean fingerOn;
    /**
     * Set when the window is full so later frames are dropped while the result is handled; cleared
     * again only when the analysis fails.
     */
    boolean finished;
    /**
     * Marks a camera closed by onPause, so onResume reopens only that one; the first open goes
     * through the permission request.
     */
    private boolean cameraPaused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soft_bp_measure);
        mRlayoutLeftBtn = findViewById(R.id.rlayout_left_btn);
        mTxtviewTitle = findViewById(R.id.txtview_title);
        mTxtMeasureState = findViewById(R.id.txtview_measure_state);
        mProgressMeasure = findViewById(R.id.progress_measure);
        mTxtMeasureBeats = findViewById(R.id.txtview_measure_beats);

        mTxtviewTitle.setText(R.string.measure_bp);
        mRlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        String strMember = getIntent().getStringExtra("intentMember");
        if (strMember != null) {
            member = JSON.parseObject(strMember, BalanceMember.class);
        }
        // A missing or unparsable extra falls back to a new BalanceMember, whose id is then
        // checked in showResult.
        if (member == null) {
            member = new BalanceMember();
        }
        showPreparing();
        // Answers come back through onRequestPermissionsResult, which hands them to the same
        // helper.
        CameraPermission.requestCameraPermission(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A finishing screen simply releases the camera; otherwise fingerOn is cleared so the
        // first covered frame after resuming shows the measuring prompt again.
        if (isFinishing()) {
            closeCamera();
        } else if (camera != null) {
            cameraPaused = true;
            fingerOn = false;
            closeCamera();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cameraPaused) {
            cameraPaused = false;
            openCamera();
        }
    }

    @Override
    protected void onDestroy() {
        // closeCamera does nothing when onPause already released the camera.
        closeCamera();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CameraPermission.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    void openCamera() {
        // A second open would drop the running camera without releasing it and wipe the samples.
        if (camera != null) {
            return;
        }
        camera = CameraDevice.open();
        // The torch stays on for the whole capture; closeCamera turns it off before releasing.
        camera.setTorch(true);
        fps = camera.getPreviewFps();
        red = new double[(int) Math.ceil(fps * MEASURE_SECONDS)];
        blue = new double[red.length];
        // A reopened camera gets new buffers, so any window cut short by a pause starts over from
        // zero.
        samples = 0;
        camera.startPreview(new CameraDevice.FrameCallback() {
            @Override
            public void onPreviewFrame(byte[] data, int width, int height) {
                SoftBpMeasureActivity.this.onPreviewFrame(data, width, height);
            }
        });
        onCameraReady();
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setTorch(false);
            camera.release();
            camera = null;
        }
    }

    /**
     * Measuring needs the camera, so either kind of denial ends the screen.
     */
    void onCameraDenied() {
        ToastUtil.show(this, getString(R.string.permission_camera_denied));
        finish();
    }

    void onCameraNeverAskAgain() {
        ToastUtil.show(this, getString(R.string.permission_camera_never_askagain));
        finish();
    }

    /**
     * Allow continues the pending request and Deny cancels it; either button closes the dialog.
     */
    void showCameraRationale(final PermissionRequest request) {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        builder.setTitle(R.string.permission_notice);
        builder.setMessage(R.string.permission_camera_rationale);
        builder.setNegativeButton(R.string.button_deny, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.cancel();
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.proceed();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onCameraReady() {
        showFingerPrompt();
    }

    @Override
    public void onBitmap(Bitmap bitmap) {
    }

    /**
     * Each frame with the finger on adds a sample; lifting the finger starts over.
     */
    @Override
    public void onPreviewFrame(byte[] data, int width, int height) {
        // Frames arriving after the window filled are ignored.
        if (finished) {
            return;
        }
        // Indices 0 and 2 of the mean colour are kept as the red and blue samples.
        double[] rgb = BpUtils.averageRgb(data, width, height);
        if (!BpUtils.isFingerOn(rgb)) {
            // Only the first uncovered frame resets the window and updates the screen; further
            // uncovered frames return at once.
            if (fingerOn) {
                fingerOn = false;
                samples = 0;
                showFingerOff();
            }
            return;
        }
        if (!fingerOn) {
            fingerOn = true;
            showMeasuring();
        }
        red[samples] = rgb[0];
        blue[samples] = rgb[2];
        samples++;
        // The display refreshes about once a second: at 30 fps, on samples 30, 60, 90 and so on.
        if (samples % Math.round(fps) == 0) {
            showPulseWave();
        }
        if (samples == red.length) {
            finished = true;
            BpMeasureResult result = BpUtils.measure(red, blue, fps);
            // With no pulse found the state resets while the camera stays open, so the next
            // covered frames start a fresh window.
            if (result == null) {
                samples = 0;
                fingerOn = false;
                finished = false;
                showError();
                return;
            }
            // The camera is closed before the result screen opens, and the time is stamped at the
            // end of the window.
            closeCamera();
            result.setMeasure_time(new Date());
            showResult(result, BpUtils.getWaves(red, fps), fps);
        }
    }

    @Override
    public void showPreparing() {
        mTxtMeasureState.setText("Opening the camera...");
        mProgressMeasure.setProgress(0);
    }

    @Override
    public void showPulseWave() {
        // Integer percentage of the window: 300 of 600 samples gives 50.
        mProgressMeasure.setProgress(samples * 100 / red.length);
        // The beats found so far.
        double[] r = new double[samples];
        double[] b = new double[samples];
        System.arraycopy(red, 0, r, 0, samples);
        System.arraycopy(blue, 0, b, 0, samples);
        // Analysis waits for three seconds of samples (90 at 30 fps) and runs only on copies of
        // the filled prefix, because the rest of each buffer holds zeros or values from an earlier
        // window.
        BpMeasureResult partial = samples >= fps * 3 ? BpUtils.measure(r, b, fps) : null;
        mTxtMeasureBeats.setText(partial == null ? "--" : String.format("%d", partial.getBeats()));
    }

    @Override
    public void showFingerPrompt() {
        mTxtMeasureState.setText("Cover the camera and the flash with a fingertip");
    }

    @Override
    public void showMeasuring() {
        mTxtMeasureState.setText("Measuring, keep still...");
    }

    @Override
    public void showFingerOff() {
        mTxtMeasureState.setText("Finger lifted, cover the camera again");
        mProgressMeasure.setProgress(0);
        mTxtMeasureBeats.setText("--");
    }

    @Override
    public void showError() {
        mTxtMeasureState.setText("No pulse found, please measure again");
    }

    @Override
    public void showResult(BpMeasureResult result, float[] waves, double rate) {
        // A real member's record is kept on the server; the guest's is only shown.
        if (member.getId() != 0 && VariableManager.getInstance().getCurrentUser() != null) {
            // The upload runs on its own; the result screen opens below without waiting for this
            // callback.
            ScaleDataManager.getInstance().addBpRecord(member.getId(), result, new ScaleNetworkService.BpRecordCallback() {
                @Override
                public void onBpRecord(int code) {
                }
            });
        }
        showMeasureResult(result, waves, rate, 0);
    }

    @Override
    public void showMeasureResult(BpMeasureResult result, float[] waves, double rate, int type) {
        mProgressMeasure.setProgress(100);
        mTxtMeasureBeats.setText(String.format("%d", result.getBeats()));
        Intent intent = new Intent(this, SoftBpResultActivity.class);
        // The result screen receives the result and the member as JSON, the pulse wave as a float
        // array and the sampling rate as a double.
        intent.putExtra("softBpResult", JSON.toJSONString(result));
        intent.putExtra("intentMember", JSON.toJSONString(member));
        intent.putExtra("softBpWave", waves);
        intent.putExtra("softBpFreq", rate);
        startActivity(intent);
        // Finishing after starting the result screen keeps Back from returning to a measurement
        // that is already done.
        onMeasureComplete();
    }

    @Override
    public void onMeasureComplete() {
        finish();
    }
}
