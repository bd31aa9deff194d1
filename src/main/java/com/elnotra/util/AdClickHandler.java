package com.elnotra.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixtetro.client.bean.Advertisement;
import com.ixtetro.icontrol.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The ads and messages the server pushes: which are still valid, which belong to an ad position
 * (the ad's type), and what a tap on one opens.
 */
public class AdClickHandler {

    private static final String TAG = "AdClickHandler";

    /**
     * Drops, in place, the messages that are deleted, that have ended or that have not begun yet.
     * A message without dates stays.
     */
    public static void checkMessages(List<Advertisement> msgs) {
        if (msgs == null) {
            return;
        }
        Date now = new Date();
        Iterator<Advertisement> it = msgs.iterator();
        while (it.hasNext()) {
            Advertisement msg = it.next();
            if (msg == null || msg.isDeleted()
                    || (msg.getEnd() != null && msg.getEnd().before(now))
                    || (msg.getBegin() != null && msg.getBegin().after(now))) {
                it.remove();
            }
        }
    }

    /**
     * A new list of the messages whose type is the given ad position.
     */
    public static List<Advertisement> filterByPosition(List<Advertisement> msgs, int position) {
        List<Advertisement> result = new ArrayList<>();
        if (msgs == null) {
            return result;
        }
        for (Advertisement msg : msgs) {
            if (msg != null && msg.getType() == position) {
                result.add(msg);
            }
        }
        return result;
    }

    /**
     * Opens a link outside the app (browser, or the shop app that handles it). A link nobody can
     * open is only logged.
     */
    public static void handleClick(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e(TAG, "handleClick......no app for " + url);
        }
    }

    /**
     * An ad naming an app page opens that screen with the ad's page parameters; otherwise its link
     * for the current language opens.
     */
    public static void handleClick(Context context, Advertisement ad) {
        if (ad == null) {
            return;
        }
        if (!TextUtils.isEmpty(ad.getApp_page())) {
            Intent intent = new Intent();
            intent.setClassName(context, ad.getApp_page());
            intent = AppLauncher.withPageParams(intent, ad.getPage_params());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.e(TAG, "handleClick......no page " + ad.getApp_page());
            }
            return;
        }
        handleClick(context, ad.getLocalizedLink(context));
    }

    /**
     * The product ad stored for an order type (ad position AppConstants2.toTaskCode(orderType));
     * an empty ad, without links, when the server sent none.
     */
    public static Advertisement getAdvertisement(int orderType) {
        List<Advertisement> msgs = VariableManager.getInstance().getSortedMessages(AppConstants2.toTaskCode(orderType));
        if (msgs != null && !msgs.isEmpty()) {
            return msgs.get(0);
        }
        return new Advertisement();
    }

    /**
     * True when the ad's picture (either language) is a GIF.
     */
    public static boolean isGifAd(Advertisement ad) {
        return ad != null && (isGif(ad.getImg_url()) || isGif(ad.getImg_url_en()));
    }

    private static boolean isGif(String url) {
        return url != null && url.toLowerCase().split("\\?")[0].endsWith(".gif");
    }
}
