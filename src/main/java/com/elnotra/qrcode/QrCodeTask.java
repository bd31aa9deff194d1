package com.elnotra.qrcode;

import android.app.Activity;

import com.elnotra.util.VariableManager;

/**
 * The work a scanned or typed code asks for. The listener first sees the code (a screen opens the
 * login there when the code needs a signed-in user); the work itself runs only when it doesn't,
 * or when a user is signed in.
 */
public abstract class QrCodeTask {

    protected final Activity activity;
    protected final String content;
    private final QrCodeScanListener listener;

    protected QrCodeTask(Activity activity, String content, QrCodeScanListener listener) {
        this.activity = activity;
        this.content = content;
        this.listener = listener;
    }

    public void execute() {
        if (listener != null) {
            listener.onCodeScanned(content);
        }
        if (needsUser() && (!VariableManager.getInstance().isAppReady() || VariableManager.getInstance().getCurrentUser() == null)) {
            return;
        }
        run();
    }

    protected abstract boolean needsUser();

    protected abstract void run();
}
