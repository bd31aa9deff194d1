/*
 * Chrome client for MallBrowserActivity's WebView that writes straight into the activity's package
 * fields. For full-screen video it attaches the page's view to the window's decor view in
 * landscape and records it in customView; exitFullScreenVideo undoes this. Page titles that
 * UrlNavigator treats as errors show the error layout, and load progress drives mMyProgressBar.
 * File choosing stores the WebView's callback in filePathCallback. That callback is then answered
 * from the photo picker on Android 13+, from the GET_CONTENT result in the activity, or with null
 * when storage permission is refused.
 */
package com.ixtetro.mall.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import com.elnotra.util.UrlNavigator;
import com.ixtetro.icontrol.BaseWebChromeClient;

class MallChromeClient extends BaseWebChromeClient {
    final MallBrowserActivity mallActivity;

    /**
     * webViewActivity goes to BaseWebChromeClient; MallBrowserActivity passes itself for both
     * arguments.
     */
    MallChromeClient(final MallBrowserActivity mallActivity, Activity webViewActivity) {
        super(webViewActivity);
        this.mallActivity = mallActivity;
    }


    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one full-screen view is allowed at a time: a second request is declined at once
        // through its own callback.
        if (mallActivity.customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        // Switches to landscape, sets FLAG_FULLSCREEN and hides the page before the video view
        // covers the decor view.
        mallActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mallActivity.applyWindowFlags(false);
        mallActivity.mWebView.setVisibility(View.INVISIBLE);

        FrameLayout decor = (FrameLayout) mallActivity.getWindow().getDecorView();
        decor.addView(view, MallBrowserActivity.FULL_SCREEN_PARAMS);

        // These fields let exitFullScreenVideo remove the view and notify the WebView later.
        mallActivity.customView = view;
        mallActivity.customViewCallback = callback;
        mallActivity.handler.postDelayed(new CustomViewShownTask(this), 300);
    }

    @Override
    public void onHideCustomView() {
        mallActivity.exitFullScreenVideo();
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);

        if (UrlNavigator.isErrorPage(title)) {
            mallActivity.showLoadError();
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);


        // The bar hides at 100. Any lower value shows it again and sets it, so a new navigation
        // reopens it.
        if (newProgress == 100) {
            mallActivity.mMyProgressBar.setVisibility(View.GONE);
        } else {
            if (View.VISIBLE != mallActivity.mMyProgressBar.getVisibility()) {
                mallActivity.mMyProgressBar.setVisibility(View.VISIBLE);
            }

            mallActivity.mMyProgressBar.setProgress(newProgress);
        }
    }

    private void openFileChooser(boolean hasPermission, FileChooserParams params) {
        if (hasPermission) {
            String[] acceptTypes = params.getAcceptTypes();
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            if (acceptTypes.length > 0) {
                if (acceptTypes[0].contains("image")) {
                    i.setType("image/*");
                } else if (acceptTypes[0].contains("video")) {
                    i.setType("video/*");
                } else {
                    i.setType("*/*");
                }
            } else {
                i.setType("image/*");
            }
            mallActivity.startActivityForResult(Intent.createChooser(i, "File Chooser"),
                    MallBrowserActivity.REQUEST_CODE_FILE_CHOOSER);
        } else {
            // Without permission, the WebView's pending callback is answered with null and cleared
            // before the toast.
            if (mallActivity.filePathCallback != null) {
                mallActivity.filePathCallback.onReceiveValue(null);
                mallActivity.filePathCallback = null;
            }
            Toast toast = Toast.makeText(mallActivity, "获取权限失败!", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public boolean onShowFileChooser(WebView webView,
            ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
        // Callback used to send a selected file URI to the WebView after
        // a successful file-selection Intent
        mallActivity.filePathCallback = valueCallback;

        // Android 13+ uses the system photo picker, which needs no storage permission; older
        // versions request READ_EXTERNAL_STORAGE first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            ActivityResultLauncher<PickVisualMediaRequest> pickMedia =
                    mallActivity.getActivityResultRegistry().register("mall_pick_visual_media",
                            new ActivityResultContracts.PickVisualMedia(), uri -> {
                        // The picker's result answers and clears filePathCallback, and a null uri
                        // means nothing was picked.
                        if (mallActivity.filePathCallback != null) {
                            if (uri == null) {
                                mallActivity.filePathCallback.onReceiveValue(null);
                            } else {
                                mallActivity.filePathCallback.onReceiveValue(new Uri[]{ uri });
                            }
                            mallActivity.filePathCallback = null;
                        }
                    });

            // Images are the default. A first accept type without "image" gives video only if it
            // mentions video, otherwise images and videos; for example, "application/pdf" offers
            // both.
            ActivityResultContracts.PickVisualMedia.VisualMediaType mediaType = ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE;
            String[] acceptType = fileChooserParams.getAcceptTypes();
            if (acceptType != null && acceptType.length != 0 && !acceptType[0].contains("image")) {
                if (acceptType[0].contains("video")) {
                    mediaType = ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE;
                } else {
                    mediaType = ActivityResultContracts.PickVisualMedia.ImageAndVideo.INSTANCE;
                }
            }
            pickMedia.launch(new PickVisualMediaRequest.Builder().setMediaType(mediaType).build());
        } else {
            // The request emits whether permission was granted, and openFileChooser branches on
            // that value.
            mallActivity.rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(o -> MallChromeClient.this.openFileChooser(o, fileChooserParams));
        }
        // Returning true tells the WebView this client will answer valueCallback.
        return true;
    }
}
