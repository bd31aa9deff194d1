/*
 * Base for scanning screens that show a camera preview on a SurfaceView, decode frames through
 * DecodeHandler and confirm a hit with a beep and a vibration. onResume starts the camera at once
 * if the surface already exists; otherwise it registers for surfaceCreated, which starts it. Both
 * paths go through initCamera, which checks the camera permission. If the permission is granted,
 * the PermissionsDispatcher helper runs startCamera, which opens the driver, builds the decode
 * handler and clears the grey viewfinder. If it is refused, a rationale dialog appears whose Allow
 * button retries the same path. onPause tears down the handler and stops the preview, so each
 * resume rebuilds them. viewfinderView must be non-null whenever initCamera runs.
 */
package com.ixtetro.icontrol;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;

import com.google.zxing.BarcodeFormat;
import com.elnotra.app.IControlApplication;
import com.elnotra.app.zxing.camera.CameraManager;
import com.elnotra.app.zxing.decoding.DecodeHandler;
import com.elnotra.app.zxing.decoding.InactivityTimer;
import com.elnotra.app.zxing.view.ViewfinderView;
import com.elnotra.entity.CommonDialog;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import java.io.IOException;
import java.util.Vector;

@RuntimePermissions
public abstract class BaseScanActivity extends BaseFragmentActivity implements
        SurfaceHolder.Callback, DecodeHandler.DecodeCallback {
    /**
     * True between surfaceCreated and surfaceDestroyed; it decides whether onResume can start the
     * camera directly.
     */
    private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
    public String characterSet;
    public InactivityTimer inactivityTimer;
    public MediaPlayer mediaPlayer;
    public boolean playBeepEnabled;
    private boolean vibrateEnabled;
    public ViewfinderView viewfinderView;
    public DecodeHandler decodeHandler;

    private SurfaceHolder surfaceHolder;

    /**
     * Per-channel volume passed to MediaPlayer.setVolume, on its 0 to 1 scale.
     */
    private static final float BEEP_VOLUME = 0.10f;
    /**
     * Vibration length in milliseconds.
     */
    private static final long VIBRATE_DURATION = 200L;
    /**
     * Set on the first initCamera call and reset only in onCreate, so the rationale dialog shows
     * at most once per activity instance.
     */
    private boolean permissionRequested;
	
    protected abstract void initViews();

	private void initCamera() {

        // Captured before the flag is set below, so it tells whether an earlier initCamera call
        // already ran.
        boolean requestedBefore = permissionRequested;

        // The grey stays until startCamera succeeds and resetViewfinder makes the background
        // transparent, so a failed start leaves it grey.
        viewfinderView.setBackgroundColor(Color.GRAY);

        boolean permissionDenied = PermissionChecker.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_DENIED;
        permissionRequested = true;
        // When the permission is denied, the dispatcher is not called here; the rationale gets a
        // null request and its Allow button starts the permission check instead.
        if (permissionDenied) {
            // Only explain the first time; later calls stay silent
            if (!requestedBefore) {
                showRationale(null);
            }
        } else {
            BaseScanActivityPermissionsDispatcher.startCameraWithPermissionCheck(this);
        }
	}

	private void initBeepSound() {
		// Builds the player only once and only when beeping is allowed; after an IOException the
		// player stays null and playBeepAndVibrate skips the sound.
		if (playBeepEnabled && mediaPlayer == null) {
			// The beep plays on the music stream.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepCompletionListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

    @OnShowRationale(Manifest.permission.CAMERA)
    void showRationale(final PermissionRequest request) {

        // Dialogs need a live window, so nothing is shown for an activity that is already
        // destroyed.
        if (isDestroyed()) {
            return;
        }

        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        builder.setTitle(R.string.public_dialog_tittle_notice);
        builder.setMessage(R.string.permission_camera_rationale);

        builder.setNegativeButton(R.string.button_deny, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // request is null when initCamera calls this directly, and then there is no
                // pending request to cancel.
                if (null != request) {
                    request.cancel();
                }

                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // With a dispatcher request the system prompt continues; with null the full
                // permission check starts from scratch.
                if (null != request) {
                    request.proceed();
                } else {
                    BaseScanActivityPermissionsDispatcher.startCameraWithPermissionCheck(BaseScanActivity.this);
                }
                dialog.dismiss();
            }
        });
        CommonDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasSurface = false;
        permissionRequested = false;
        // Runs before onResume, which is the first place that can reach startCamera and
        // CameraManager.get().
        CameraManager.init(getApplication());
        inactivityTimer = new InactivityTimer(this);
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (decodeHandler != null) {
            // The handler is stopped and dropped so that startCamera builds a fresh one on the
            // next resume.
            decodeHandler.quitSynchronously();
            decodeHandler = null;
        }

        CameraManager.get().stopPreview();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Shows a toast when the camera was among the requested permissions and the first grant
        // result is not PERMISSION_GRANTED. It then lets the dispatcher route the result to
        // startCamera or to the denied or never-ask handlers.
        for (String per: permissions) {
            if (per.equals(Manifest.permission.CAMERA)) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getText(R.string.permission_camera_denied), Toast.LENGTH_SHORT).show();
                }
            }
        }

        BaseScanActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        surfaceHolder = surfaceView.getHolder();

        // With a live surface the camera starts now; otherwise surfaceCreated calls initCamera
        // once the surface appears.
        if (hasSurface) {
            initCamera();
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
		
		decodeFormats = null;
        characterSet = null;

        playBeepEnabled = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Silent and vibrate ringer modes both turn off the beep for this resume, while vibration
        // stays enabled.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeepEnabled = false;
        }

        initBeepSound();
        vibrateEnabled = true;

    }

    public void resetViewfinder() {
        viewfinderView.setBackgroundColor(Color.TRANSPARENT);
        viewfinderView.drawViewfinder();
    }

	public DecodeHandler getDecodeHandler() {
		return decodeHandler;
	}

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

        // The guard stops a second callback from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            this.surfaceHolder = surfaceHolder;
            initCamera();
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Forces the next onResume to wait for surfaceCreated again.
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }
	
	private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mPlayer) {
			// Rewinds after each play so the next start replays the beep from its beginning.
			mPlayer.seekTo(0);
		}
	};

    @NeedsPermission(Manifest.permission.CAMERA)
    void startCamera() {

        //Initialize the Camera...
        try {
            // An IOException or RuntimeException from opening the driver ends the start silently:
            // no decode handler is created and the viewfinder stays grey.
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException e) {
            return;
        } catch (RuntimeException e) {
            return;
        }

        // An existing handler is reused; onPause nulls it, so a new one is built after every
        // pause.
        if (decodeHandler == null) {
            decodeHandler = new DecodeHandler(this, decodeFormats, characterSet);
        }
        resetViewfinder();
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    void showDeniedDialog() {

        if (isDestroyed()) {
            return;
        }
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        builder.setTitle(R.string.public_dialog_tittle_notice);
        builder.setMessage(R.string.permission_camera_denied);

        builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system settings page for this app's package so the user can grant the
                // camera permission by hand.
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + IControlApplication.getPackageNameCached()));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        CommonDialog dialog = builder.create();
        dialog.show();
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void showNeverAskAgainToast() {
        Toast.makeText(this, R.string.permission_camera_never_askagain, Toast.LENGTH_SHORT).show();
    }

	/**
	 * The beep needs both the ringer check and a prepared player; vibration runs whenever
	 * vibrateEnabled is set, which onResume always does.
	 */
	public void playBeepAndVibrate() {
		if (playBeepEnabled && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrateEnabled) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}
	
}
