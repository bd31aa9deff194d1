/*
 * Shows each goods item of the order as one row and keeps a reference to the list it was given, so
 * a caller's later change to that list shows after a redraw. Every row comes from one layout whose
 * original-price field is hidden, and every row shows a quantity of x1 and a price with two
 * decimals.
 */
package com.ixtetro.mall.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnotra.util.ImageLoader;
import com.ixtetro.icontrol.R;
import com.ixtetro.mall.entity.MallGoods;

import java.util.ArrayList;
import java.util.List;

/**
 * The products of the order being paid: picture, name, the chosen variant and the price.
 */
public class OrderProductsAdapter extends RecyclerView.Adapter<OrderProductsAdapter.ProductViewHolder> {

    private List<MallGoods> goodsList;

    public OrderProductsAdapter(List<MallGoods> goodsList) {
        // A null list becomes an empty one, so getItemCount and binding never meet null.
        this.goodsList = goodsList == null ? new ArrayList<MallGoods>() : goodsList;
    }

    /**
     * Keeps the caller's list and redraws.
     */
    public void updateData(List<MallGoods> goodsList) {
        this.goodsList = goodsList == null ? new ArrayList<MallGoods>() : goodsList;
        // All rows are redrawn, since the whole list may have been replaced.
        notifyDataSetChanged();
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_detail_goods, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        MallGoods goods = goodsList.get(position);
        // The loading picture shows until the image at getPic has loaded.
        ImageLoader.getInstance(holder.itemView.getContext()).loadImage(holder.picture, goods.getPic(), R.drawable.loading_picture);
        holder.title.setText(goods.getName());
        // Goods without a tag show an empty tag.
        holder.tag.setText(goods.getTag() == null ? "" : goods.getTag());
        // Uses the device locale, so 12.5 shows as 12.50, or as 12,50 where a comma is the decimal
        // mark.
        holder.money.setText(String.format(java.util.Locale.getDefault(), "%.2f", goods.getPrice()));
        // The quantity is fixed text, not read from the goods.
        holder.num.setText("x1");
    }

    @Override
    public int getItemCount() {
        return goodsList.size();
    }

    static class ProductViewHolder extends RecyclerView.ViewHolder {
        ImageView picture;
        TextView title;
        TextView tag;
        TextView money;
        TextView num;

        ProductViewHolder(View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.imgview_good);
            title = itemView.findViewById(R.id.txtview_goods_title);
            tag = itemView.findViewById(R.id.txtview_goods_tag);
            money = itemView.findViewById(R.id.txtview_money);
            num = itemView.findViewById(R.id.txtview_num);
            // The adapter has no original price to show, so that view of the shared layout is
            // hidden once for each holder.
            itemView.findViewById(R.id.txtview_origin_price).setVisibility(View.GONE);
        }
    }
}
