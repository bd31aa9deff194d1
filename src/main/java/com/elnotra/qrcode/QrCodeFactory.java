package com.elnotra.qrcode;

import android.app.Activity;

import com.elnotra.util.AppConstants;
import com.elnotra.util.AppLauncher;

/**
 * Picks the task for a code: a configuration share code (eight digits, as shown beside the share
 * QR code, or the same behind the app's QR_CODE_PREFIX) imports that configuration; a web address
 * opens it. Anything else gives null.
 */
public class QrCodeFactory {

    public static QrCodeTask create(Activity activity, String content, QrCodeScanListener listener) {
        if (!AppLauncher.isValidCode(content)) {
            return null;
        }
        String code = content.trim();
        if (code.startsWith(AppConstants.QR_CODE_PREFIX)) {
            String shareCode = code.substring(AppConstants.QR_CODE_PREFIX.length());
            return ImportConfigTask.isShareCode(shareCode) ? new ImportConfigTask(activity, code, shareCode, true, listener) : null;
        }
        if (ImportConfigTask.isShareCode(code)) {
            return new ImportConfigTask(activity, code, code, false, listener);
        }
        if (AppLauncher.isUrl(code)) {
            return new OpenUrlTask(activity, code, listener);
        }
        return null;
    }
}
