package com.elnotra.Shareipl;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Share and third-party sign-in. Sign-in goes through the share service (a stand-in here, see
 * README), which answers every authorization as cancelled. A share hands the title, text and link
 * (or the picture) to the system share sheet and tells the listener once the sheet is open.
 */
public class ShareHelper {

    private Context context;

    public ShareHelper(Context context) {
        this.context = context;
    }

    public static boolean isQQInstalled(Activity activity) {
        return UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ);
    }

    public static boolean isWeChatInstalled(Activity activity) {
        return UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN);
    }

    public void authorize(Activity activity, UMAuthListener listener) {
        authorize(activity, SHARE_MEDIA.WEIXIN, listener);
    }

    public void authWeixin(Activity activity, UMAuthListener listener) {
        authorize(activity, SHARE_MEDIA.WEIXIN, listener);
    }

    public void authorizeWechat(Activity activity, UMAuthListener listener) {
        authorize(activity, SHARE_MEDIA.WEIXIN, listener);
    }

    public void loginWithWeixin(Activity activity, UMAuthListener listener) {
        authorize(activity, SHARE_MEDIA.WEIXIN, listener);
    }

    public void authFacebook(Activity activity, UMAuthListener listener) {
        authorize(activity, SHARE_MEDIA.FACEBOOK, listener);
    }

    /**
     * No platform client is installed for the share service, so the authorization ends as
     * cancelled.
     */
    private void authorize(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        listener.onCancel(platform, 0);
    }

    /**
     * Drops the stored authorization of the share service; the stand-in keeps none, so it answers
     * at once as done.
     */
    public void clearShareData(Activity activity, UMAuthListener listener) {
        if (listener != null) {
            listener.onComplete(SHARE_MEDIA.WEIXIN, 1, null);
        }
    }

    public void share(Activity activity, ShareContent content, int platform, OnShareListener listener) {
        share(activity, content.getTitle(), content.getContent(), content.getUrl(), content.getImageUrl(),
                content.getIconRes(), listener);
    }

    public void share(Activity activity, String title, String content, String url, String imageUrl, int iconRes,
                      OnShareListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(content)) {
            text.append(content);
        }
        if (!TextUtils.isEmpty(url)) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(url);
        }
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        startShare(activity, intent, title, listener);
    }

    /**
     * Shares a picture, e.g. a snapshot of a result screen. It is put in the picture gallery first
     * so that the receiving app can read it.
     */
    public void share(Activity activity, int platform, Bitmap bitmap, OnShareListener listener) {
        String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "share", null);
        if (path == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
        startShare(activity, intent, null, listener);
    }

    private void startShare(Activity activity, Intent intent, String title, OnShareListener listener) {
        try {
            activity.startActivity(Intent.createChooser(intent, title));
        } catch (ActivityNotFoundException e) {
            return;
        }
        if (listener != null) {
            listener.onShareSuccess(activity);
        }
    }
}
