package com.elnotra.qrcode;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.elnotra.util.AppConstants;
import com.ixtetro.icontrol.BaseWebActivity;

/**
 * Opens a scanned web address: the app's own pages (URL_PREFIX, signed-in user needed) in the
 * app's web screen, others in the browser.
 */
class OpenUrlTask extends QrCodeTask {

    OpenUrlTask(Activity activity, String content, QrCodeScanListener listener) {
        super(activity, content, listener);
    }

    @Override
    protected boolean needsUser() {
        return content.startsWith(AppConstants.URL_PREFIX);
    }

    @Override
    protected void run() {
        Intent intent;
        if (content.startsWith(AppConstants.URL_PREFIX)) {
            intent = new Intent(activity, BaseWebActivity.class);
            intent.putExtra("intent_param_url", content);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(content));
        }
        try {
            activity.startActivity(intent);
            activity.finish();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
