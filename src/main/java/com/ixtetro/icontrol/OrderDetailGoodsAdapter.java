/*
 * Binds the goods of one order into detail rows, each showing one OrderGoods entry's picture,
 * name, price and count. It works on the same list object that was passed to the constructor, and
 * replaceGoods refills that list in place before redrawing every row. All rows use one layout and
 * one view type, and every image shares a single center-crop and rounded-corner transform built in
 * the constructor.
 */
package com.ixtetro.icontrol;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnotra.app.ImageLoader;
import com.elnotra.app.IControlApplication;
import com.elnotra.util.ScreenUtil;
import com.elnotra.widget.RoundedCornersTransformation;
import com.ixtetro.mall.entity.OrderGoods;

import java.util.List;

public class OrderDetailGoodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<OrderGoods> goods;
    com.bumptech.glide.load.MultiTransformation imageTransform;

    /**
     * Keeps the caller's list itself rather than a copy, so replaceGoods changes that list too. A
     * null list gives zero rows, but replaceGoods needs a non-null one.
     */
    public OrderDetailGoodsAdapter(List<OrderGoods> goods) {
        this.goods = goods;
        // Crops the image to fill the view, then rounds its corners with a 12 dp radius that is
        // converted to pixels once for the screen density.
        imageTransform = new com.bumptech.glide.load.MultiTransformation<>(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCornersTransformation(ScreenUtil.dp2px(IControlApplication.getAppContext(), 12.0F), 0));
    }

    /**
     * Clears the list before adding, so passing the adapter's own list back in leaves it empty.
     */
    public void replaceGoods(List<OrderGoods> goods) {
        this.goods.clear();
        this.goods.addAll(goods);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (goods == null) {
            return 0;
        }
        return goods.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GoodsViewHolder goodsViewHolder = (GoodsViewHolder) holder;
        OrderGoods good = goods.get(position);

        // Prints the price with two decimals after the currency symbol; for example, 12.5 becomes
        // 12.50. String.format uses the default locale, so the decimal mark follows that locale.
        goodsViewHolder.txtviewMoney.setText(IControlApplication.getInstance().getString(R.string.money_symbol) + String.format("%.2f", good.getPrice()));
        goodsViewHolder.txtviewNum.setText(IControlApplication.getAppContext().getString(R.string.what_num_goods, good.getNum_of_goods()));

        // setFlags replaces the paint's whole flag set with strike-through only, so the next line
        // turns anti-aliasing back on and the view is then redrawn.
        goodsViewHolder.txtviewOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        goodsViewHolder.txtviewOriginPrice.getPaint().setAntiAlias(true);
        goodsViewHolder.txtviewOriginPrice.invalidate();

        goodsViewHolder.txtviewGoodsTitle.setText(good.getGoods_name());


        // Each row's image is loaded with the shared transform, so the crop and the corner radius
        // are not rebuilt on every bind.
        ImageLoader.with(goodsViewHolder.imgviewGood).load(good.getGoods_pic()).apply(
                com.bumptech.glide.request.RequestOptions.bitmapTransform(imageTransform)).into(goodsViewHolder.imgviewGood);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_detail_goods, parent, false);
        GoodsViewHolder goodsViewHolder = new GoodsViewHolder(view);
        return goodsViewHolder;
    }

    static class GoodsViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.imgview_good)
        ImageView imgviewGood;
        @BindView(R.id.txtview_goods_tag)
        TextView txtviewGoodsTag;
        @BindView(R.id.txtview_goods_title)
        TextView txtviewGoodsTitle;
        @BindView(R.id.txtview_origin_price)
        TextView txtviewOriginPrice;
        @BindView(R.id.txtview_money)
        TextView txtviewMoney;
        @BindView(R.id.txtview_num)
        TextView txtviewNum;
        @BindView(R.id.rlayout_content)
        RelativeLayout rlayoutContent;

        public GoodsViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }

}
