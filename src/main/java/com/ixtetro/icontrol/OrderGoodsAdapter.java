/*
 * Shows the goods of one order as a RecyclerView list, one inflated row per item, each with its
 * name, tag, quantity, original and paid price and a rounded picture. The adapter reads rows
 * straight from the list it is handed, and refreshGoods swaps in new contents together with the
 * order mode, which decides on every bind whether the price fields or the lucky-draw tag are
 * shown. Row taps go to the single registered OnGoodsClickListener.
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

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.elnotra.SingleClickListener;
import com.elnotra.app.IControlApplication;
import com.elnotra.app.ImageLoader;
import com.elnotra.util.ScreenUtil;
import com.elnotra.widget.RoundedCornersTransformation;
import com.ixtetro.mall.entity.OrderGoods;

import java.util.List;

public class OrderGoodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list object is kept as is, not copied, so refreshGoods clears and refills that
     * same list and the caller sees the change.
     */
    List<OrderGoods> goods;
    OnGoodsClickListener clickListener;
    MultiTransformation imageOptions;
    /**
     * Read again on each bind, so a new value set by refreshGoods reaches every row once
     * notifyDataSetChanged rebinds them.
     */
    int mode;

    public OrderGoodsAdapter(List<OrderGoods> list, int mode) {
        this.goods = list;
        this.mode = mode;

        // Built once and reused for every row: the center crop runs first, then the corners are
        // rounded with a 2dp radius and margin 0.
        imageOptions = new MultiTransformation<>(new CenterCrop(),
                new RoundedCornersTransformation(ScreenUtil.dpToPx(IControlApplication.getAppContext(), 2.0F), 0));
    }

    /**
     * Items and mode are replaced together before notifyDataSetChanged, so no row is bound with
     * the new goods and the old mode.
     */
    public void refreshGoods(List<OrderGoods> orderGoods, int orderMode) {
        this.mode = orderMode;

        goods.clear();
        goods.addAll(orderGoods);

        notifyDataSetChanged();
    }

    public void setClickListener(OnGoodsClickListener clickListener) {
        this.clickListener = clickListener;
    }


    @Override
    public int getItemCount() {
        return goods.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {

        GoodsViewHolder vh = (GoodsViewHolder) holder;
        OrderGoods order = goods.get(pos);

        // The original price uses two decimals after the money symbol, so an origin price of 12.5
        // is shown as the symbol followed by 12.50.
        vh.txtviewMoney.setText(IControlApplication.getInstance().getString(R.string.money_symbol) + String.format("%.2f", order.getOrigin_price()));
        // setFlags replaces the whole flag set with strike-through plus anti-aliasing, so the
        // original price is always drawn struck out next to the paid price.
        vh.txtviewMoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        vh.textPay.setText(IControlApplication.getAppContext().getString(R.string.money_with_dot_2, order.getPrice()));

        vh.txtviewNum.setText(IControlApplication.getAppContext().getString(R.string.what_num_goods, order.getNum_of_goods()));

        vh.txtviewTitle.setText(order.getGoods_name());
        vh.txtviewTag.setText(IControlApplication.getAppContext().getString(R.string.goods_tag, order.getGoods_tag()));
        // 16: lucky draw order, prices are hidden
        if (mode == 16) {
            vh.luckyDrawTag.setVisibility(View.VISIBLE);
            vh.txtviewMoney.setVisibility(View.GONE);
            vh.textPay.setVisibility(View.GONE);
        } else {
            vh.luckyDrawTag.setVisibility(View.GONE);
            vh.txtviewMoney.setVisibility(View.VISIBLE);
            vh.textPay.setVisibility(View.VISIBLE);
        }
        // The shared transformation is applied to every picture, so each thumbnail is
        // center-cropped and then given rounded corners.
        ImageLoader.with(vh.imgviewOrder).load(order.getGoods_pic()).apply(RequestOptions.bitmapTransform(imageOptions))
                .into(vh.imgviewOrder);
        // A new listener is attached on each bind, replacing the one from the row's earlier use;
        // it passes no position, so the callback cannot tell which item was tapped.
        vh.rlayoutConent.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                clickListener.onClick();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is passed only so the layout params are resolved.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_order_goods_info,parent,false);
        return new GoodsViewHolder(view);
    }


    /**
     * Carries no arguments, so a receiver learns only that some goods row was tapped.
     */
    interface OnGoodsClickListener {
        void onClick();
    }

    /**
     * Each annotated field is filled by ButterKnife.bind from the inflated row, so every id must
     * exist in item_order_goods_info.
     */
    static class GoodsViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.imgview_order)
        ImageView imgviewOrder;
        @BindView(R.id.txtview_title)
        TextView txtviewTitle;
        @BindView(R.id.txtview_tag)
        TextView txtviewTag;
        @BindView(R.id.txtview_num)
        TextView txtviewNum;
        @BindView(R.id.txtview_money)
        TextView txtviewMoney;
        @BindView(R.id.text_pay)
        TextView textPay;
        @BindView(R.id.rlayout_content)
        RelativeLayout rlayoutConent;
        @BindView(R.id.luckyDrawTag)
        TextView luckyDrawTag;

        public GoodsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }
}
