/*
 * ListView adapter for free-goods rows. Each row shows a picture, a name, and a progress bar with
 * a percentage of raised money against price. Views are recycled through a ButterKnife-bound
 * ViewHolder kept in the row's tag. Each row's two buttons carry the row position as their tag and
 * forward taps to OnItemActionListener, which reads that position from the clicked view.
 */
package com.ixtetro.freegoods.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnotra.util.ImageLoader;
import com.ixtetro.icontrol.R;
import com.ixtetro.mall.entity.DuobaoItem;

import java.util.List;

public class FreeGoodsAdapter extends BaseAdapter {

    private Context context;
    private List<DuobaoItem> items;
    private OnItemActionListener callback;

    public FreeGoodsAdapter(Context context, List<DuobaoItem> items, OnItemActionListener callback) {
        this.context = context;
        this.items = items;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows no rows instead of failing.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if (items == null) {
            return null;
        }
        // The position is not range-checked; it must be within 0 to getCount() minus 1.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart; listeners must use positions.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The view is inflated only when there is no recycled view. The holder is stored in the
        // tag so later binds skip the ButterKnife lookup.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.free_goods_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageLoader.with(context).display(holder.mGoodsPic, items.get(position).getGoods_pic());
        holder.mGoodsName.setText(items.get(position).getGoods_name());
        // The raised amount is truncated before multiplying, then divided by the price and the
        // result truncated. Example: 37.9 raised of 120 gives 37*100/120 = 30.83, set as
        // 30.
        holder.mProgressBarHorizon.setProgress((int) (((int) items.get(position).getRaised_money() * 100) / items.get(position).getPrice()));
        // The label does not truncate the raised amount first, so it can differ from the bar. With
        // 37.9 raised of 120 it computes 3790.0/120 = 31.58, shown as 31, while the bar is set to
        // 30.
        holder.mTxtOfProgress.setText(context.getString(R.string.percent, (int) ((items.get(position).getRaised_money() * 100.0) / (items.get(position).getPrice()))));

        // The tag is reset on every bind because recycled views would otherwise keep an earlier
        // row's position.
        holder.mRightBtn.setTag(position);
        holder.mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // callback must be non-null. It receives the button, whose tag holds the row
                // position.
                callback.onRightClick(v);
            }
        });

        holder.mBtnExchange.setTag(position);
        holder.mBtnExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onExchangeClick(v);
            }
        });
        return convertView;
    }


    static OnItemActionListener getCallback(FreeGoodsAdapter arg) {
        return arg.callback;
    }

    /**
     * Holds one row's views, bound once for each inflated layout.
     */
    static class ViewHolder {
        @BindView(R.id.goodsPic)
        ImageView mGoodsPic;
        @BindView(R.id.rightBtn)
        Button mRightBtn;
        @BindView(R.id.goodsName)
        TextView mGoodsName;
        @BindView(R.id.progressBar_horizon)
        ProgressBar mProgressBarHorizon;
        @BindView(R.id.btnExchange)
        Button mBtnExchange;
        @BindView(R.id.txtOfProgress)
        TextView mTxtOfProgress;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Both methods receive the clicked button. Its tag is the Integer row position set in getView.
     */
    public interface OnItemActionListener {

        void onRightClick(View v);

        void onExchangeClick(View v);
    }
}
