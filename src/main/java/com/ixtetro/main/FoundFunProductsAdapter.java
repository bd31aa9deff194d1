/*
 * Shows free-block items as fixed-width product tiles in a RecyclerView. Each bind sets the tile
 * to the shared itemWidth, passes the adapter's action listener to the item's own listener, loads
 * a remote icon or a local drawable, and forwards row clicks to the item. The adapter keeps the
 * list it was given and changes it in place, so replaceItems also changes the caller's list.
 */
package com.ixtetro.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnotra.util.ImageLoader;
import com.elnotra.util.ScreenUtil;
import com.ixtetro.freeblocks.FreeBlockAction;
import com.ixtetro.freeblocks.FreeBlockItem;
import com.ixtetro.icontrol.R;

import java.util.List;

public class FoundFunProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    List<FreeBlockItem> items;
    FreeBlockAction.ActionListener listener;
    int itemWidth;

    public FoundFunProductsAdapter(List<FreeBlockItem> items, Context context, FreeBlockAction.ActionListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;

        // The default tile width is 100dp converted to pixels for the device density. setItemWidth
        // replaces it.
        itemWidth = ScreenUtil.dpToPx(context, 100.0F);
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        // A full refresh is needed because every bound tile has to take the new width.
        notifyDataSetChanged();
    }

    public void replaceItems(List<FreeBlockItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProductViewHolder viewHolder = (ProductViewHolder) holder;
        final FreeBlockItem item = items.get(position);

        ViewGroup.LayoutParams params;
        // The width is set again on every bind because a recycled holder keeps the layout params
        // from its last bind.
        params = viewHolder.rlayoutItem.getLayoutParams();
        params.width = itemWidth;
        viewHolder.rlayoutItem.setLayoutParams(params);

        // This runs on every bind, so the item's click handling always calls back into the
        // listener given to this adapter.
        item.getListener().setListener(listener);
        // An item with a server block shows that block's text icon, with a loading picture until
        // it arrives. Other items show their local icon resource.
        if (item.getFreeBlock() != null) {
            ImageLoader.with(context).loadWithPlaceholder(viewHolder.imgProduct, item.getFreeBlock().getTextIcon(), R.drawable.loading_picture);
        } else {
            viewHolder.imgProduct.setImageResource(item.getIconId());
        }

        viewHolder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.getListener().onBlockClick(v);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.layout_item_found_product, null);
        return new ProductViewHolder(view);
    }

    static class ProductViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.img_product)
        ImageView imgProduct;
        @BindView(R.id.item)
        LinearLayout item;
        @BindView(R.id.rlayoutItem)
        RelativeLayout rlayoutItem;

        public ProductViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
