/*
 * Feeds an auto-scrolling pager with plain image URLs, one page per string. getView reuses a page
 * view through a holder kept in its tag, wraps the position into the list, and has ImageLoader
 * fetch that URL while a loading picture stands in. Unlike BannerAdapter, it has no click handling
 * and sets no per-page tag. setImages swaps the list and notifies the pager.
 */
package com.ixtetro.freegoods.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.autoscrollviewpager.AutoScrollPagerAdapter;
import com.elnotra.util.ImageLoader;
import com.ixtetro.icontrol.R;

import java.util.List;

public class ImageBannerAdapter extends AutoScrollPagerAdapter {
    private Context context;

    private List<String> images;

    public ImageBannerAdapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
    }


    /**
     * For example, with 4 images, position 9 maps to 1. An empty list would make the modulo divide
     * by zero.
     */
    private int toImageIndex(int position) {
        return position % images.size();
    }

    @Override
    public int getCount() {
        // A null list reports zero pages.
        if (images == null)
            return 0;
        return images.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        ImageHolder imageHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.goods_detail_image, null);
            imageHolder = new ImageHolder();
            convertView.setTag(imageHolder);
            imageHolder.image = convertView.findViewById(R.id.productPic);
        } else {
            imageHolder = (ImageHolder) convertView.getTag();
        }
        ImageLoader.getInstance(context).loadImageWithPlaceholder(context, imageHolder.image, images.get(toImageIndex(position)), R.drawable.loading_picture);
        return convertView;
    }

    public void setImages(List<String> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    private class ImageHolder {
        ImageView image;
    }
}
