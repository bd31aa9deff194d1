package com.elnotra.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnotra.util.ImageLoader;
import com.elnotra.util.UrlNavigator;
import com.ixtetro.client.bean.Advertisement;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.entity.Language;
import com.shizhefei.view.indicator.IndicatorViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad banner of the service page: one page per ad with its picture, one dot per ad in the
 * indicator. Tapping a page opens the ad, reported as coming from the brand's service page.
 */
public class AdBannerAdapter extends IndicatorViewPager.IndicatorViewPagerAdapter {

    private Context context;
    private List<Advertisement> ads;
    private String brandName;

    public AdBannerAdapter(Context context, List<Advertisement> ads, String brandName) {
        this.context = context;
        this.ads = ads == null ? new ArrayList<Advertisement>() : ads;
        this.brandName = brandName;
    }

    /**
     * Copies the list, so the caller may keep changing its own.
     */
    public void setAds(List<Advertisement> ads) {
        this.ads = ads == null ? new ArrayList<Advertisement>() : new ArrayList<>(ads);
        notifyDataSetChanged();
    }

    public int getAdCount() {
        return ads.size();
    }

    @Override
    public int getCount() {
        return ads.size();
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.tab_line_white_dot, container, false);
        }
        return convertView;
    }

    @Override
    public View getViewForPage(int position, View convertView, ViewGroup container) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        final Advertisement ad = ads.get(position);
        // Chinese pictures for the Chinese UI, the English one elsewhere when the ad has it.
        String img = ad.getImg_url();
        if (Language.getCurrent() != Language.SIMPLIFIED_CHINESE && !TextUtils.isEmpty(ad.getImg_url_en())) {
            img = ad.getImg_url_en();
        }
        ImageLoader.getInstance(context).loadImage(imageView, img, R.drawable.loading_picture);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlNavigator.openAdPage(ad, brandName);
            }
        });
        return imageView;
    }
}
