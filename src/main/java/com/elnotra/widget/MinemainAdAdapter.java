/*
 * Shows a list of ad entities as rows built from a shared row layout, each with the ad's picture
 * (a loading placeholder until it arrives) and its name, and opens the ad's link on tap. The list
 * is held by reference and swapped whole by setData, which redraws every row. A null list becomes
 * an empty one, so counting and binding never meet null. The holder hides the row layout's
 * subtitle, state and action views, since an ad row uses only the icon and title.
 */
package com.elnotra.widget;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnotra.util.ImageLoader;
import com.elnotra.util.UrlNavigator;
import com.ixtetro.icontrol.R;
import com.ixtetro.support.entity.AdEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The ads of the Mine page, one row each with the ad's picture and name; tapping a row opens the
 * ad's link.
 */
public class MinemainAdAdapter extends RecyclerView.Adapter<MinemainAdAdapter.AdViewHolder> {

    /**
     * The caller's own list, not a copy: edits made to it later show only after setData or another
     * notify call.
     */
    private List<AdEntity> ads;

    public MinemainAdAdapter(List<AdEntity> ads) {
        this.ads = ads == null ? new ArrayList<AdEntity>() : ads;
    }

    public void setData(List<AdEntity> ads) {
        this.ads = ads == null ? new ArrayList<AdEntity>() : ads;
        // Whole-set refresh: every visible row is rebound, with no per-item animation.
        notifyDataSetChanged();
    }

    @Override
    public AdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adapter_row, parent, false);
        return new AdViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdViewHolder holder, int position) {
        // Final so the click listener keeps this row's entity; when a recycled holder is rebound,
        // its listener is replaced with one for the new entity.
        final AdEntity ad = ads.get(position);
        ImageLoader.getInstance(holder.itemView.getContext()).loadImage(holder.picture, ad.getImg(), R.drawable.loading_picture);
        holder.name.setText(ad.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty link makes the tap do nothing.
                if (!TextUtils.isEmpty(ad.getLink())) {
                    UrlNavigator.openWebUrl(ad.getLink());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return ads.size();
    }

    static class AdViewHolder extends RecyclerView.ViewHolder {
        ImageView picture;
        TextView name;

        AdViewHolder(View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.img_row_icon);
            name = itemView.findViewById(R.id.txt_row_title);
            // These views belong to the shared row layout and stay unused for an ad.
            itemView.findViewById(R.id.txt_row_subtitle).setVisibility(View.GONE);
            itemView.findViewById(R.id.txt_row_state).setVisibility(View.GONE);
            itemView.findViewById(R.id.img_row_action).setVisibility(View.GONE);
        }
    }
}
