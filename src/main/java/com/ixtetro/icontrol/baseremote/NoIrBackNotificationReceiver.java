/*
 * Handles a broadcast that carries an Advertisement as JSON in the "tqmessage" extra. When the ad
 * names no app page, it opens the ad's link, chosen by the current language, through
 * AdClickHandler. Otherwise it starts the named activity with the ad's page params.
 */
package com.ixtetro.icontrol.baseremote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.IControlApplication;
import com.elnotra.util.AdClickHandler;
import com.elnotra.util.AppLauncher;
import com.ixtetro.client.bean.Advertisement;
import com.ixtetro.icontrol.entity.Language;

public class NoIrBackNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String message = intent.getStringExtra("tqmessage");

        // A missing or empty extra ends the handling quietly.
        if (message == null || TextUtils.isEmpty(message)) {
            return;
        }

        Advertisement ad = JSON.parseObject(message, Advertisement.class);

        if (ad == null) {
            return;
        }

        // 检查是否需要启动App原生页面，如果是则startActivity
        if (ad.getApp_page() == null || TextUtils.isEmpty(ad.getApp_page())) {
            // 检查Link字段，如果有就处理该Link
            if ((ad.getLink() != null && !TextUtils.isEmpty(ad.getLink()))
                    || (ad.getLink_en() != null)
                    && !TextUtils.isEmpty(ad.getLink_en())) {
                String url = null;
                // Chinese languages prefer link and fall back to link_en; all others prefer
                // link_en and fall back to link, e.g. English with an empty link_en uses link.
                if (Language.getCurrent() == Language.SIMPLIFIED_CHINESE
                        || Language.getCurrent() == Language.TRADITIONAL_CHINESE) {
                    url = ad.getLink();
                    if (url == null || url.equals("")) {
                        url = ad.getLink_en();
                    }
                } else {
                    url = ad.getLink_en();
                    if (url == null || url.equals("")) {
                        url = ad.getLink();
                    }
                }

                // Uses the application instance rather than the receiver's context.
                AdClickHandler.handleClick(IControlApplication.getInstance(), url);
            }

            // With no app page the receiver stops here, whether or not a link was opened.
            return;
        }

        Intent intentGo = new Intent();
        // app_page is a class name in this app's package, resolved against the context.
        intentGo.setClassName(context, ad.getApp_page());
        Intent resultIntent = AppLauncher.withPageParams(intentGo, ad.getPage_params());
        // NEW_TASK is needed because a receiver's context is not an activity; setFlags replaces
        // any flags that withPageParams set.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(resultIntent);
    }

}
