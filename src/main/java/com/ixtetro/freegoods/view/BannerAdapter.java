/*
 * Feeds an auto-scrolling pager with banner images built from a list of BannerInfo entries.
 * getCount reports the list size. getView inflates or reuses a page view, maps the pager position
 * to a list index, and then either decodes a bundled drawable or asks ImageLoader to fetch the
 * banner's URL. The caller supplies one click listener, and it is attached to every image.
 * setBanners swaps the list and notifies the pager so it asks for pages again.
 */
package com.ixtetro.freegoods.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.autoscrollviewpager.AutoScrollPagerAdapter;
import com.elnotra.app.IControlApplication;
import com.elnotra.util.BitmapUtil;
import com.elnotra.util.ImageLoader;
import com.ixtetro.icontrol.R;
import com.ixtetro.mall.entity.BannerInfo;

import java.util.List;

public class BannerAdapter extends AutoScrollPagerAdapter {
    private Context context;

    private List<BannerInfo> banners;

    private View.OnClickListener clickListener;

    public BannerAdapter(Context context, List<BannerInfo> banners, View.OnClickListener clickListener) {
        this.context = context;
        this.banners = banners;
        this.clickListener = clickListener;
    }


    /**
     * Wraps a pager position into the list range; for example, position 7 with 3 banners gives 1.
     * The list must be non-empty, or the modulo divides by zero.
     */
    private int toBannerIndex(int position) {
        return position % banners.size();
    }

    @Override
    public int getCount() {
        // A null list counts as no pages, so the pager is not asked to draw any.
        if (banners == null)
            return 0;
        return banners.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        BannerHolder bannerHolder;
        // On first use this inflates the layout and caches the ImageView in a holder stored as the
        // view's tag. Reused views fetch that holder back instead of looking the image up again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.banner_layout, null);
            bannerHolder = new BannerHolder();
            convertView.setTag(bannerHolder);
            bannerHolder.bannerImage = convertView.findViewById(R.id.bannerPic);
        } else {
            bannerHolder = (BannerHolder) convertView.getTag();
        }
        // The tag holds the raw pager position, not the wrapped index, and it is what the shared
        // click listener can read from the view it receives.
        bannerHolder.bannerImage.setTag(position);
        // a task id of -1 marks the built-in snatch banner
        if (banners.get(toBannerIndex(position)).getTask_id() == -1) {
            bannerHolder.bannerImage.setImageBitmap(BitmapUtil.decodeResource(R.drawable.banner_snatch, IControlApplication.getAppContext()));
        } else {
            ImageLoader.getInstance(context).loadImage(bannerHolder.bannerImage, banners.get(toBannerIndex(position)).getImg_url());
        }
        bannerHolder.bannerImage.setOnClickListener(clickListener);
        return convertView;
    }

    /**
     * Replaces the list and calls notifyDataSetChanged so getCount and getView are consulted again
     * for the new entries.
     */
    public void setBanners(List<BannerInfo> banners) {
        this.banners = banners;
        notifyDataSetChanged();
    }

    private class BannerHolder {
        ImageView bannerImage;
    }
}
