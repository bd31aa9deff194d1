/*
 * Shows free-block items in two row styles. One is a plain banner row. The other is a large row
 * for the free-order and lucky-draw blocks, which also shows a participant count and three random
 * avatar pictures. getItemViewType picks the style for each item, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder branches on the holder class. A tap on the banner in
 * either style calls the item's own listener.
 */
package com.ixtetro.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnotra.app.IControlApplication;
import com.elnotra.util.ImageLoader;
import com.elnotra.widget.CircleImageView;
import com.ixtetro.freeblocks.FreeBlockAction;
import com.ixtetro.freeblocks.FreeBlockItem;
import com.ixtetro.freeblocks.FreeBlockManager;
import com.ixtetro.icontrol.R;

import java.util.List;
import java.util.Random;

public class FreeMainProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    List<FreeBlockItem> items;
    FreeBlockAction.ActionListener listener;
    /**
     * An avatar URL is this prefix, a number from 1 to 25, and .jpg.
     */
    private final static String portraitUrlPrefix = "http://images.example/app/portrait/default/snatch_icon_portrait_";


    public FreeMainProductAdapter(List<FreeBlockItem> items, Context context, FreeBlockAction.ActionListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Clears and refills the list given to the constructor in place, then redraws every row.
     */
    public void replaceItems(List<FreeBlockItem> items) {
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        if (items == null) return 0;
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;

        // Type 1 picks the large layout. It must match the viewType check in onCreateViewHolder,
        // and every other id gets type 0.
        if (items.get(position).getId() == FreeBlockManager.FREE_ORDER) type = 1;
        else if (items.get(position).getId() == FreeBlockManager.FREE_BLOCK_ID_LUCKY_DRAW) type = 1;

        return type;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        final FreeBlockItem item = items.get(position);
        // This branches on the holder class, not the view type. Both come from getItemViewType, so
        // they match.
        if (holder instanceof FreeProductViewHoder) {

            FreeProductViewHoder viewHolder = (FreeProductViewHoder) holder;
            if (item.getFreeBlock() != null) {
                ImageLoader.with(context).load(viewHolder.imgProduct
                        , item.getFreeBlock().getBanner());
            } else {
                viewHolder.imgProduct.setImageResource(item.getBannerId());
            }

            // Only this branch passes the adapter's listener to the item.
            item.getListener().setListener(listener);

            viewHolder.imgProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.getListener().onBlockClick(v);
                }
            });

        } else {

            BigFreeProductViewHoder viewHolder = (BigFreeProductViewHoder) holder;
            if (item.getFreeBlock() != null) {
                ImageLoader.with(context).load(viewHolder.imgProduct
                        , item.getFreeBlock().getBanner());
                // The count shown is join_count plus 3000. For example, a join_count of 120 shows
                // 3120.
                viewHolder.numOfUserTxtView.setText(IControlApplication.getAppContext().getString(R.string.num_of_user_join,
                        item.getFreeBlock().getJoin_count() + 3000));
            } else {
                viewHolder.imgProduct.setImageResource(item.getBannerId());
            }

            // nextInt(25) returns 0 to 24, so adding 1 gives avatar numbers 1 to 25. New numbers
            // are drawn on every bind, so the avatars change when a row is bound again.
            Random r = new Random();
            int a = r.nextInt(25) + 1;
            String url = portraitUrlPrefix + a + ".jpg";
            ImageLoader.with(viewHolder.userImgView1).load(url).into(viewHolder.userImgView1);
            a = r.nextInt(25) + 1;
            url = portraitUrlPrefix + a + ".jpg";
            ImageLoader.with(viewHolder.userImgView2).load(url).into(viewHolder.userImgView2);
            a = r.nextInt(25) + 1;
            url = portraitUrlPrefix + a + ".jpg";
            ImageLoader.with(viewHolder.userImgView2).load(url).into(viewHolder.userImgView3);

            viewHolder.imgProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.getListener().onBlockClick(v);
                }
            });

        }


    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {


        // viewType 1 inflates the large layout. Passing the parent with attach set to false
        // applies the parent's layout params without adding the view to it.
        if (viewType == 1) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_item_free_big_product, viewGroup, false);
            return new BigFreeProductViewHoder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_item_free_product, viewGroup, false);
            return new FreeProductViewHoder(view);
        }

    }

    static class FreeProductViewHoder extends RecyclerView.ViewHolder {

        @BindView(R.id.img_product)
        ImageView imgProduct;
        @BindView(R.id.text_title)
        TextView textTitle;

        public FreeProductViewHoder(@NonNull View view) {
            super(view);

            ButterKnife.bind(this, view);
        }
    }

    static class BigFreeProductViewHoder extends RecyclerView.ViewHolder {

        @BindView(R.id.img_product)
        ImageView imgProduct;
        @BindView(R.id.numOfUserTxtView)
        TextView numOfUserTxtView;
        @BindView(R.id.userImgView1)
        CircleImageView userImgView1;
        @BindView(R.id.userImgView2)
        CircleImageView userImgView2;
        @BindView(R.id.userImgView3)
        CircleImageView userImgView3;

        BigFreeProductViewHoder(@NonNull View view) {
            super(view);

            ButterKnife.bind(this, view);
        }
    }

}
