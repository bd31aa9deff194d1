/*
 * Routes links and fixed pages to the app's screens. The app's own hosts open in the Cool Play web
 * activity, WeChat links open in an outside-link web activity, and other URLs go to the system
 * browser. It also classifies URLs by prefix, substring or host, and builds the agreement and
 * privacy-policy text whose clickable spans open those pages. Most calls start activities from the
 * application context, so they set FLAG_ACTIVITY_NEW_TASK.
 */
package com.elnotra.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.IControlApplication;
import com.elnotra.entity.CommonDialog;
import com.ixtetro.client.bean.Advertisement;
import com.ixtetro.icontrol.AdActivity;
import com.ixtetro.icontrol.BaseWebActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.WebBrowserWithTitleForOutActivity;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.mall.view.CoolPlayWebBrowserActivity;
import com.ixtetro.mall.view.MallBrowserActivity;

import java.util.Locale;

public class UrlNavigator {
    /**
     * All members are static, so no instance is needed.
     */
    private UrlNavigator() {
    }

    /**
     * Opens the chosen page at once, with no notice dialog.
     */
    static void openPrivacyPolicy(boolean isPrivacyPolicy) {
        openPolicyUrl(isPrivacyPolicy);
    }

    /**
     * isPrivacyPolicy picks the page, and isShowDialog decides whether a confirmation dialog comes
     * first.
     */
    static void openAgreement(Context context, final boolean isPrivacyPolicy, boolean isShowDialog) {
        showAgreementDialog(context, isPrivacyPolicy, isShowDialog);

    }

    private static void openPolicyUrl(final boolean isPrivacyPolicy) {
        String url;
        // Only Simplified Chinese gets the Chinese pages. Every other language gets the English
        // pages.
        if (Language.getCurrent() == Language.SIMPLIFIED_CHINESE) {
            if (isPrivacyPolicy) {
                url = "https://h5.shopzone.example/h5/app/icontrol/privacy/privacy_policy.html";
            } else {
                url = "https://h5.shopzone.example/h5/app/icontrol/privacy/user_agreement.html";
            }
        } else {
            if (isPrivacyPolicy) {
                url = "https://h5.shopzone.example/h5/app/icontrol/privacy/privacy_policy_en.html";
            } else {
                url = "https://h5.shopzone.example/h5/app/icontrol/privacy/user_agreenment_en.html";
            }
        }
        openCoolPlayUrl(url);
    }


    /**
     * 跳转网址
     */
    public static void openUrl(Activity mActivity, String url) {
        // The order of checks matters. A URL that is both on the app's own host and a WeChat link
        // goes to Cool Play, and anything matched by neither leaves the app.
        if (isIxtetroUrl(url)) {
            openCoolPlayUrl(url);
        } else if (UrlNavigator.isWeixinUrl(url)) {
            // Started from the caller's Activity, so no new-task flag is needed here, unlike the
            // overload below.
            Intent intent = new Intent(mActivity, WebBrowserWithTitleForOutActivity.class);
            intent.putExtra("intent_param_url", url);
            mActivity.startActivity(intent);
        } else {
            openInBrowser(url);
        }
    }

    /**
     * Same order as openUrl(Activity, String), from the application context.
     */
    public static void openUrl(String url) {
        if (isIxtetroUrl(url)) {
            openCoolPlayUrl(url);
        } else if (UrlNavigator.isWeixinUrl(url)) {
            Intent intent = new Intent(IControlApplication.getAppContext(), WebBrowserWithTitleForOutActivity.class);
            intent.putExtra("intent_param_url", url);
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context such as the application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            IControlApplication.getAppContext().startActivity(intent);
        } else {
            openInBrowser(url);
        }
    }

    /**
     * A page that is neither the app's own nor a web page leaves the app.
     */
    public static boolean shouldOpenExternally(String url) {
        // url must not be null. Anything starting with "http" (https included) or "file:" stays in
        // the app. Any other scheme, such as "tel:", returns true.
        return !isHttpUrl(url) && !url.startsWith("file:");
    }

    public static void openWebPage(@NonNull String url) {
        openWebUrl(url);
    }

    public static void openBrowserUrl(@NonNull String url) {
        openInBrowser(url);
    }

    /**
     * Pages that need the signed-in user open in the Cool Play browser, which passes the user on.
     */
    public static void openUserUrl(@NonNull String url) {
        openCoolPlayUrl(url);
    }

    /**
     * 打开赚U币页面
     */
    public static void openMakeU() {
        openMoneyTaskPage();
    }

    /**
     * 打开领U币页面
     */
    public static void openGetUCoin() {
        openCoolPlayUrl("https://h5.shop.example/h5/mall/coinandpoint.html");
    }

    /**
     * Opens the help page on remotes the library has no match for.
     */
    public static void openHelpPage() {
        openCoolPlayUrl("https://h5.shop.example/h5/mall/diy_not_work_help.html");
    }

    /**
     * 打开多加任务页面
     */
    public static void openMoneyTaskPage() {
        openCoolPlayUrl("https://h5.shopzone.example/h5/playmoney/ttqian_easy_task/remotevendor_and_mew_tasks.html");
    }

    /**
     * 打开商城链接
     */
    public static void openMallUrl(String url) {
        Intent intent = new Intent(IControlApplication.getAppContext(), MallBrowserActivity.class);
        intent.putExtra("intent_param_url", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IControlApplication.getAppContext().startActivity(intent);
    }

    /**
     * 打开广告页面
     */
    public static void openAdPage(@NonNull Advertisement ad, String from) {
        // With an empty link nothing opens. The whole ad is passed as JSON so AdActivity receives
        // its data as well as its URL.
        if (!TextUtils.isEmpty(ad.getAd_link())) {
            Intent intent = new Intent(IControlApplication.getAppContext(), AdActivity.class);
            intent.putExtra("intent_param_url", ad.getAd_link());
            intent.putExtra("intent_param_ad_data", JSON.toJSONString(ad));
            intent.putExtra("intent_param_from", from);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            IControlApplication.getAppContext().startActivity(intent);
        }
    }

    public static void openAdPageWithType(@NonNull Advertisement ad, String from, int type) {
        if (!TextUtils.isEmpty(ad.getAd_link())) {
            Intent intent = new Intent(IControlApplication.getAppContext(), AdActivity.class);
            intent.putExtra("intent_param_url", ad.getAd_link());
            intent.putExtra("intent_param_ad_data", JSON.toJSONString(ad));
            intent.putExtra("intent_param_from", from);
            // This is the only extra openAdPage does not set.
            intent.putExtra("intent_url_type", type);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            IControlApplication.getAppContext().startActivity(intent);
        }
    }

    /**
     * 打开Cool Play网址
     */
    public static void openCoolPlayUrl(@NonNull String url) {
        Intent intent = new Intent(IControlApplication.getAppContext(), CoolPlayWebBrowserActivity.class);
        // Every in-app browser here reads its address from the same "intent_param_url" extra.
        intent.putExtra("intent_param_url", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IControlApplication.getAppContext().startActivity(intent);
    }

    public static void openCoolPlayUrlWithButton(@NonNull String url, boolean btnShow) {
        Intent intent = new Intent(IControlApplication.getAppContext(), CoolPlayWebBrowserActivity.class);
        intent.putExtra("intent_param_url", url);
        intent.putExtra("intent_param_right_btn_show", btnShow);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IControlApplication.getAppContext().startActivity(intent);
    }

    /**
     * 打开普通Web网页
     */
    public static void openWebUrl(@NonNull String url) {
        Intent intent = new Intent(IControlApplication.getAppContext(), BaseWebActivity.class);
        intent.putExtra("intent_param_url", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IControlApplication.getAppContext().startActivity(intent);
    }

    public static void openInBrowser(@NonNull String url) {
        // ACTION_VIEW lets the system choose the app for the scheme. If no installed app handles
        // it, startActivity throws ActivityNotFoundException to the caller.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        IControlApplication.getAppContext().startActivity(intent);
    }

    public static boolean isHttpUrl(String url) {
        // This is a case-sensitive prefix test, so "https" matches and "HTTP" does not. A null url
        // throws.
        return url.startsWith("http");
    }

    public static boolean isJdUrl(String url) {
        // The substring may appear anywhere, including in the path or query.
        return url.contains("jd.com");
    }

    /**
     * 是否为外部网址url, 本项目内跳转不算
     */
    public static boolean isExternalUrl(String url) {
        // Returns true for any non-http URL, or for an http URL in which none of the listed
        // markers appear anywhere. A marker found only in a query string still counts as internal.
        return !url.startsWith("http") ||
                !(url.contains("shopzone") ||
                        url.contains("pubctoken") ||
                        url.contains("baozhao.remotevendor.example") ||
                        url.contains("baozhaocdn.remotevendor.example") ||
                        url.contains("www.dhpay.com") ||
                        url.contains("https://wx.tenpay.com"));
    }

    /**
     * 是否为出错页面
     */
    public static boolean isErrorPage(String url) {
        if (TextUtils.isEmpty(url)) return false;
        // Lower-casing lets "Error" or "Bad Gateway" match. "500" and "502" must be the whole
        // trimmed text, so " 502 " gives true and "code 502" gives false.
        url = url.trim().toLowerCase();
        if (url.contains("error") ||
                url.contains("错误") ||
                url.contains("出错了") ||
                url.contains("网页无法打开") ||
                url.contains("bad gateway") ||
                url.equals("500") ||
                url.equals("502")
                ) {
            return true;
        }
        return false;
    }

    public static boolean isMediaUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        url = url.toLowerCase();
        // Only the text's ending is checked, so "a.JPG" matches but "a.mp4?t=1" does not.
        return url.endsWith(".mp4") ||
                url.endsWith(".png") ||
                url.endsWith(".gif") ||
                url.endsWith(".jpg");
    }

    public static boolean isTaobaoUrl(String url) {
        return url.contains("tb.cn") || url.contains("taobao.com");
    }

    public static boolean isIxtetroUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Text with no scheme, such as "foo/bar", parses with a null host and returns false.
        String host = Uri.parse(url.trim()).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        // The leading dot makes only true subdomains match, not hosts that merely end in the same
        // letters.
        if (host.equals("remotevendor.example") || host.endsWith(".remotevendor.example")) {
            return true;
        }
        // Example: host "m.x.example" splits into [m, x, example], so name is "x" and the last
        // label is "example". Hosts with fewer than two labels are rejected first so the index
        // stays in range.
        String[] labels = host.split("\\.");
        if (labels.length < 2) {
            return false;
        }
        String name = labels[labels.length - 2];
        return labels[labels.length - 1].equals("example")
                && (name.equals("shopzone") || name.equals("pubctoken"));
    }

    public static boolean isTmallUrl(String url) {
        return url.contains("tmall");
    }

    public static boolean isWeixinUrl(String url) {
        return url.contains("weixin.qq.com");
    }


    private static void showAgreementDialog(Context context, final boolean isPrivacyPolicy, boolean isShowDialog) {
        // OK dismisses the dialog and then opens the page, while Cancel only dismisses it.
        if (isShowDialog) {
            CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(context);
            builder.setTitle(R.string.public_dialog_tittle_notice);
            builder.setMessage(R.string.permission_privacy_policy);
            builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Despite the name, openPrivacyPolicy opens either page, as isPrivacyPolicy
                    // selects.
                    openPrivacyPolicy(isPrivacyPolicy);
                }
            });

            CommonDialog commonDialog = builder.create();
            commonDialog.show();
        } else {
            openPolicyUrl(isPrivacyPolicy);
        }
    }

    public static void setAgreementText(final Context context, TextView tv) {
        // These links open their pages without the notice dialog.
        setAgreementLinks(context, tv, false);
    }


    public static void setAgreementLinks(final Context context, TextView tv, final boolean isShowNoticeDialog) {
        // ClickableSpan receives taps only when the TextView has LinkMovementMethod.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder agreementBuilder = new SpannableStringBuilder(context.getString(R.string.agree_tips1));

        //协议
        final String agreement1Str = context.getString(R.string.agree_tips1);
        final String agreement11Str = context.getString(R.string.user_agreement);
        final int color = ContextCompat.getColor(context, R.color.color_f0486a);
        // Span ranges come from indexOf on the same agree_tips1 text the builder holds. Only the
        // first occurrence is linked. If a translation lacks the user_agreement text, indexOf
        // gives -1 and setSpan throws.
        int indexMemprotocol1 = agreement1Str.indexOf(agreement11Str);
        int indexMemprotocol2 = indexMemprotocol1 + context.getString(R.string.user_agreement).length();
        agreementBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // false selects the user agreement, and isShowNoticeDialog is passed through to
                // the dialog choice.
                UrlNavigator.openAgreement(context, false, isShowNoticeDialog);
            }
        }, indexMemprotocol1, indexMemprotocol2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementBuilder.setSpan(new ForegroundColorSpan(color), indexMemprotocol1, indexMemprotocol2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //隐私政策
        final String privacyPolicyStr = context.getString(R.string.privacy_policy);
        // This follows the same rule as the agreement link: privacy_policy must appear inside
        // agree_tips1.
        int indexMemprotocol3 = agreement1Str.indexOf(privacyPolicyStr);
        int indexMemprotocol4 = indexMemprotocol3 + context.getString(R.string.privacy_policy).length();

        agreementBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                UrlNavigator.openAgreement(context, true, isShowNoticeDialog);
            }
        }, indexMemprotocol3, indexMemprotocol4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementBuilder.setSpan(new ForegroundColorSpan(color), indexMemprotocol3, indexMemprotocol4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        // The text is set only after both spans are attached, so both links appear at once.
        tv.setText(agreementBuilder);
    }


}
