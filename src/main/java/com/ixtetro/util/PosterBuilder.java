/*
 * Builds share posters as bitmaps exactly as wide as the screen. Their height and every drawing
 * rectangle are fixed fractions of that width, so the layout scales with the display. Each builder
 * decodes its drawable resources, creates an ARGB_8888 result and draws layers in order, so later
 * layers cover earlier ones. Two builders place a caller-supplied QR bitmap with a small icon near
 * its middle. The long-press one draws on white and adds a centred caption with the current user's
 * name.
 */
package com.ixtetro.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.elnotra.app.IControlApplication;
import com.elnotra.util.UserDataManager;
import com.elnotra.widget.material.MaterialUtils;
import com.ixtetro.icontrol.R;

public class PosterBuilder {

    /**
     * Rounds up so that fractional edges never shrink a rectangle; for example, 1399.85 becomes
     * 1400.
     */
    public static int ceilToInt(double d) {
        return (int) Math.ceil(d);
    }

    public interface PosterCallback {
        void onPosterCreated(Bitmap bitmap);

        void onPosterFailed();
    }


    private static Bitmap createAppDownloadPoster() {
        Bitmap defaultBitmap = BitmapFactory.decodeResource(IControlApplication.getApp().getResources(), R.drawable.spo2_bg);
        Bitmap downloadBitmap = BitmapFactory.decodeResource(IControlApplication.getApp().getResources(), R.drawable.app_dload);
        int width = IControlApplication.getApp().getResources().getDisplayMetrics().widthPixels;
        // Example for a 1080-pixel-wide screen: 1.2961538461538462 × 1080 ≈ 1399.85, so the poster
        // is 1080 × 1400.
        double height = (1.2961538461538462) * width;
        Bitmap result = Bitmap.createBitmap(width, ceilToInt(height), Bitmap.Config.ARGB_8888);
        Rect rect = new Rect(0, 0, width, ceilToInt(height));
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(defaultBitmap, null, rect, null);


        // At width 1080 this box is left 221, top 540, right 860, bottom 1180, a nearly square 639
        // × 640 area. drawBitmap scales the whole source image into it.
        Rect qrRect = new Rect(ceilToInt(0.20384615384615384 * width), ceilToInt(0.5 * width), ceilToInt(0.7961538461538462 * width), ceilToInt(1.0923076923076922 * width));
        canvas.drawBitmap(downloadBitmap, null, qrRect, null);

        Rect imgRect = new Rect(ceilToInt(0.4326923076923077 * width), ceilToInt(0.7230769230769231 * width), ceilToInt(0.5673076923076923 * width), ceilToInt(0.8653846153846154 * width));
        canvas.save();
        return result;
    }

    private static Bitmap createRedPacketPoster(Bitmap qrBitmap) {
        Bitmap defaultBitmap = BitmapFactory.decodeResource(IControlApplication.getApp().getResources(), R.drawable.icon_wechat_redpacket_2);
        Bitmap packetBitmap = BitmapFactory.decodeResource(IControlApplication.getApp().getResources(), R.drawable.icon_wechat_redpacket_1);
        Bitmap img = qrBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = IControlApplication.getApp().getResources().getDisplayMetrics().widthPixels;
        double height = (1.2961538461538462) * width;
        Bitmap result = Bitmap.createBitmap(width, ceilToInt(height), Bitmap.Config.ARGB_8888);
        Rect rect = new Rect(0, 0, width, ceilToInt(height));
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(defaultBitmap, null, rect, null);
        Rect qrRect = new Rect(ceilToInt(0.20384615384615384 * width), ceilToInt(0.5 * width), ceilToInt(0.7961538461538462 * width), ceilToInt(1.0923076923076922 * width));
        canvas.drawBitmap(img, null, qrRect, null);
        // At width 1080 the icon box runs from 468,781 to 613,935. Its horizontal centre, 540.5,
        // matches the QR box's, so the icon sits over the middle of the code.
        Rect imgRect = new Rect(ceilToInt(0.4326923076923077 * width), ceilToInt(0.7230769230769231 * width), ceilToInt(0.5673076923076923 * width), ceilToInt(0.8653846153846154 * width));
        canvas.drawBitmap(packetBitmap, null, imgRect, null);

        canvas.save();
        return result;
    }

    private static Bitmap createLongPressPoster(Bitmap qrBitmap) {
        Bitmap defaultBitmap = BitmapFactory.decodeResource(IControlApplication.getApp().getResources(), R.drawable.icon_wechat_redpacket_2);
        Bitmap packetBitmap = BitmapFactory.decodeResource(IControlApplication.getApp().getResources(), R.drawable.icon_wechat_redpacket_1);
        Bitmap img = qrBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = IControlApplication.getApp().getResources().getDisplayMetrics().widthPixels;
        float f = 1.24f;
        // The float ratio gives a shorter poster than the other builders: about 1339.2, rounded up
        // to 1340, at width 1080.
        double height = f * width;
        Bitmap result = Bitmap.createBitmap(width, ceilToInt(height), Bitmap.Config.ARGB_8888);
        Rect rect = new Rect(0, 0, width, ceilToInt(height));
        Canvas canvas = new Canvas(result);
        canvas.drawColor(IControlApplication.getApp().getResources().getColor(R.color.white));

        // The packet image spans 0.135 to 0.865 of the width across and runs from 0.05 of the
        // width down to exactly one width. This leaves the lower band free for the caption.
        Rect pkRect = new Rect(ceilToInt(0.135f * width), ceilToInt(0.05f * width), ceilToInt(0.865 * width), width);
        canvas.drawBitmap(defaultBitmap, null, pkRect, null);

        Rect qrRect = new Rect(ceilToInt(0.274f * width), ceilToInt(0.376f * width), ceilToInt(0.728 * width), ceilToInt(0.83 * width));
        canvas.drawBitmap(img, null, qrRect, null);
        Rect imgRect = new Rect(ceilToInt(0.449f * width), ceilToInt(0.550f * width), ceilToInt(0.552f * width), ceilToInt(0.663f * width));
        canvas.drawBitmap(packetBitmap, null, imgRect, null);

        Paint paint = new Paint();
        paint.setColor(IControlApplication.getApp().getResources().getColor(R.color.color_464646));
        paint.setTextSize(MaterialUtils.sp2px(16, IControlApplication.getApp().getResources()));
        paint.setFakeBoldText(true);
        // The name comes from getUwx() when that is present, otherwise from the current user.
        // Names longer than three characters are cut to three plus an ellipsis, so "abcdef"
        // becomes "abc...".
        String userName = "";
        if (UserDataManager.getInstance().getCurrentUser().getUwx() != null) {
            userName = UserDataManager.getInstance().getCurrentUser().getUwx().getName();
        } else {
            userName = UserDataManager.getInstance().getCurrentUser().getName();
        }
        if (userName.length() > 3) {
            userName = userName.substring(0, 3) + "...";
        }

        // The whole caption is measured once, with the final text size and bold setting. Half the
        // leftover width becomes the left margin, which centres the line.
        float padding = (width - paint.measureText("长按扫描领“" + userName + "”的红包")) / 2f;
        canvas.drawText("长按扫描领", padding, 1.06f * width, paint);
        paint.setColor(IControlApplication.getApp().getResources().getColor(R.color.color_c0304a));
        // Each later piece starts at the margin plus the width of everything already drawn. Colour
        // does not affect measured width, so the three pieces join without gaps on one baseline at
        // 1.06 of the width, just below the packet image.
        float paddingFirst = paint.measureText("长按扫描领");
        canvas.drawText("“" + userName + "”", paddingFirst + padding, 1.06f * width, paint);
        paddingFirst = paint.measureText("长按扫描领“" + userName + "”");
        paint.setColor(IControlApplication.getApp().getResources().getColor(R.color.color_464646));
        canvas.drawText("的红包", paddingFirst + padding, 1.06f * width, paint);
        canvas.save();
        return result;
    }

}
