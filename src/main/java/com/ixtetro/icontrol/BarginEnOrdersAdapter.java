/*
 * A RecyclerView adapter that lists mall orders and can show a free-order promotion row. Orders
 * come in through setProducts, which keeps only the displayable ones. addProduct can then put a
 * pinned order at position 0. getItemViewType picks the free layout for orders of type -1 and the
 * order layout otherwise. The free row reads freeOrderItem, so setCategory must be called first.
 * That row runs a countdown and, once it ends, goes through a chain of calls: login check, coin
 * query (clearData), confirmation dialog, activation request. Results are reported back through
 * the OrderActionListener.
 */
package com.ixtetro.icontrol;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnotra.SingleClickListener;
import com.elnotra.app.IControlApplication;
import com.elnotra.entity.CommonDialog;
import com.elnotra.pay.PayManager;
import com.elnotra.util.ImageLoader;
import com.elnotra.util.ToastUtil;
import com.elnotra.util.VariableManager;
import com.ixtetro.client.impl.OrderClient;
import com.ixtetro.mall.entity.FreeActivityItem;
import com.ixtetro.mall.entity.MallOrder;
import com.ixtetro.mall.entity.OrderGoods;

import app.callback.DeviceCallback;

import java.text.SimpleDateFormat;
import java.util.List;

public class BarginEnOrdersAdapter extends MallProductAdapter<RecyclerView.ViewHolder> {
    /**
     * Request code for the login activity started by showLoginDialog; the hosting activity
     * receives the login result under this code.
     */
    public static final int REQUEST_LOGIN = 101;
    /**
     * Backing list, changed in place by setProducts and addProduct rather than replaced.
     */
    private List<MallOrder> orders;
    private Context context;
    OrdersAdapter.OrderActionListener listener;
    /**
     * Formats order and free-item times as yyyy-MM-dd HH:mm:ss.
     */
    SimpleDateFormat dateFormat;

    /**
     * The order currently inserted at index 0 by addProduct, or null when none is pinned;
     * setProducts resets it to null.
     */
    MallOrder pinnedOrder;
    /**
     * Promotion data set by setCategory and read by every free-row binding.
     */
    FreeActivityItem freeOrderItem;
    /**
     * Coin balance from the last successful query in clearData, shown in the activation dialog.
     */
    private int coinCount = 0;

    public BarginEnOrdersAdapter(List<MallOrder> orders, Context context, OrdersAdapter.OrderActionListener listener) {
        this.orders = orders;
        this.context = context;
        this.listener = listener;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Fills an order row with its time, goods list, total item count and money, and a status
     * label.
     */
    private void bindCommonViewHolder(final RecyclerView.ViewHolder holder, int position) {
        CommonViewHolder viewHolder = (CommonViewHolder) holder;
        final MallOrder order = orders.get(position);
        viewHolder.txtviewTime.setText(dateFormat.format(order.getTime()));

        // A new goods adapter is attached on every bind; the layout manager and divider are set
        // once in the CommonViewHolder constructor, so they are not added again here.
        OrderGoodsAdapter orderGoodsAdapter = new OrderGoodsAdapter(order.getGoods(), order.getType());
        orderGoodsAdapter.setClickListener(new OrderGoodsAdapter.OnGoodsClickListener() {
            @Override
            public void onClick() {
                // Taps open the order only when it has shipped (express status not 0) or, if
                // unshipped, when pay status is 1. This is the same rule setProducts uses to
                // filter the list.
                if (order.getExpress_status() == 0) {
                    if (order.getPay_status() == 1) {
                        listener.onOrderClick(order);
                    }
                } else {
                    listener.onOrderClick(order);
                }
            }
        });
        viewHolder.recyclerGoods.setAdapter(orderGoodsAdapter);

        viewHolder.llayoutContent.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (order.getExpress_status() == 0) {
                    if (order.getPay_status() == 1) {
                        listener.onOrderClick(order);
                    }
                } else {
                    listener.onOrderClick(order);
                }
            }
        });
        // Sums quantities across all goods lines, e.g. lines with 2 and 3 items give 5, which is
        // formatted together with the order money.
        int count = 0;
        for (OrderGoods goods : order.getGoods()) {
            count += goods.getNum_of_goods();
        }
        viewHolder.textCountInfo.setText(IControlApplication.getAppContext().getString(R.string.order_count_info, count, order.getMoney()));
        // A nonzero comment id always shows the success label. Otherwise express status 0 shows
        // pay-success or a label looked up by pay status. Express status 1 shows "sent" and 2
        // shows "success". Any other value leaves the text view as it was.
        if (orders.get(position).getComment_id() == 0) {
            if (orders.get(position).getExpress_status() == 0) {
                if (orders.get(position).getPay_status() == 1) {
                    viewHolder.txtviewOrderStatus.setText(context.getResources().getString(R.string.order_status_pay_success));
                    viewHolder.txtviewOrderStatus.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.color_038aff));
                } else {
                    // The label is looked up in PayManager.payStatusStringIds using the pay status
                    // as the array index.
                    viewHolder.txtviewOrderStatus.setText(context.getResources().getString(PayManager.payStatusStringIds[orders.get(position).getPay_status()]));
                    if (orders.get(position).getPay_status() == 0) {
                        viewHolder.txtviewOrderStatus.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.color_038aff));
                    } else {
                        viewHolder.txtviewOrderStatus.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.color_038aff));
                    }
                }
            } else if (orders.get(position).getExpress_status() == 1) {
                viewHolder.txtviewOrderStatus.setText(context.getResources().getString(R.string.order_status_pay_send));
                viewHolder.txtviewOrderStatus.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.color_038aff));
            } else if (orders.get(position).getExpress_status() == 2) {
                viewHolder.txtviewOrderStatus.setText(context.getResources().getString(R.string.order_status_success));
                viewHolder.txtviewOrderStatus.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.color_038aff));
            }
        } else {
            viewHolder.txtviewOrderStatus.setText(context.getResources().getString(R.string.order_status_success));
            viewHolder.txtviewOrderStatus.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.color_038aff));
        }

        // Checked last so a discarded order's label and colour override whatever status text was
        // set above.
        if (order.isDiscard()) {
            viewHolder.txtviewOrderStatus.setText(context.getResources().getString(R.string.order_status_discard));
            viewHolder.txtviewOrderStatus.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.color_ff6723));
        }
    }

    /**
     * Fills the promotion row from freeOrderItem. The position argument is not used for data. The
     * row shows a live countdown while count_down is positive; otherwise it shows an activation
     * button.
     */
    private void bindFreeViewHolder(RecyclerView.ViewHolder holder, int position) {
        FreeViewHolder viewHolder = (FreeViewHolder) holder;
        viewHolder.txtviewTime.setText(dateFormat.format(freeOrderItem.getTime()));
        // Prefixes the currency symbol to the price formatted to two decimals, e.g. 12.5 becomes
        // 12.50. The promotional price is always shown as 0.00.
        viewHolder.txtviewOriginPrice.setText(context.getString(R.string.money_symbol) + String.format("%.2f", freeOrderItem.getOrigin_price()));
        viewHolder.txtviewMoney.setText(context.getString(R.string.money_symbol) + "0.00");
        viewHolder.txtviewTag.setText(freeOrderItem.getDesc());
        viewHolder.txtviewTitle.setText(freeOrderItem.getName());
        ImageLoader.with(context).display(viewHolder.imgviewOrder, freeOrderItem.getPic());
        // setFlags replaces the paint's flags with strike-through only, which is why anti-aliasing
        // is turned back on on the next line.
        viewHolder.txtviewOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.txtviewOriginPrice.getPaint().setAntiAlias(true);//抗锯齿
        viewHolder.txtviewOriginPrice.invalidate();
        if (freeOrderItem.getCount_down() > 0l) {
            viewHolder.llayout_day_hour_minute_second.setVisibility(View.VISIBLE);
            viewHolder.leftTimeState.setVisibility(View.VISIBLE);
            viewHolder.noTime.setVisibility(View.GONE);
            viewHolder.btnFree.setEnabled(true);
            viewHolder.btnFree.setText(R.string.get_now);
            // The base is the moment of binding, so elapsed time in the tick callback counts from
            // this bind and not from when the data was loaded.
            viewHolder.leftTimeState.setBase(SystemClock.elapsedRealtime());
            viewHolder.leftTimeState.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    // remaining seconds of the countdown since the chronometer started
                    long costSecond = (SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000;
                    // Example: count_down 90061 seconds with no time elapsed gives hours 25, day
                    // 1, hour 1, minutes 1, seconds 1, displayed as 01 01 01 01.
                    long diff = freeOrderItem.getCount_down() - costSecond;
                    if (diff > 0l) {
                        long hours = diff / 3600l;
                        int day = (int) (hours / 24l);
                        int hour = (int) (hours % 24l);
                        int minutes = (int) ((diff / 60l) % 60l);
                        int seconds = (int) (diff % 60);
                        String dayStr = (day < 10) ? "0" + day : day + "";
                        String hourStr = (hour < 10) ? "0" + hour : hour + "";
                        String minutesStr = (minutes < 10) ? "0" + minutes : minutes + "";
                        String secondsStr = (seconds < 10) ? "0" + seconds : seconds + "";
                        // With less than a full day left, the day number and its divider are
                        // hidden.
                        if (day == 0) {
                            viewHolder.text_day.setVisibility(View.GONE);
                            viewHolder.text_day_divider.setVisibility(View.GONE);
                        } else {
                            viewHolder.text_day.setText(dayStr);
                            viewHolder.text_day.setVisibility(View.VISIBLE);
                            viewHolder.text_day_divider.setVisibility(View.VISIBLE);
                        }
                        viewHolder.text_hour.setText(hourStr);
                        viewHolder.text_minutes.setText(minutesStr);
                        viewHolder.text_seconds.setText(secondsStr);
                    } else {
                        // The chronometer is stopped here, so this runs once when diff reaches
                        // zero.
                        chronometer.stop();
                        listener.onFreeTimeEnded();
                    }
                    // The free button's click handler is installed from inside the tick callback,
                    // so it is set on the first tick and replaced on every later one.
                    viewHolder.btnFree.setOnClickListener(new SingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            listener.onFreeItemClick(freeOrderItem);
                        }
                    });

                }
            });
            viewHolder.leftTimeState.start();
        } else {
            // Countdown finished or never started: the timer is stopped and hidden, and the button
            // switches to the activate action.
            viewHolder.leftTimeState.setVisibility(View.GONE);
            viewHolder.noTime.setVisibility(View.VISIBLE);
            viewHolder.btnFree.setEnabled(true);
            viewHolder.btnFree.setText(R.string.public_active);
            viewHolder.leftTimeState.stop();
            viewHolder.llayout_day_hour_minute_second.setVisibility(View.GONE);
            viewHolder.btnFree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // clearData reads the current user's id, so a signed-out user is sent to the
                    // login dialog instead.
                    if (VariableManager.getInstance().getCurrentUser() == null) {
                        showLoginDialog();
                        return;
                    }
                    clearData();
                }
            });
        }
    }

    /**
     * Asks the server for the current user's coin count, so a logged-in user is required. Code 0
     * stores the count and opens the activation dialog, 17000 shows the activity-ended message,
     * and any other code shows the generic error.
     */
    @Override
    public void clearData() {
        new OrderClient(context).queryCoinCount(VariableManager.getInstance().getCurrentUser().getId(), new DeviceCallback.LongResult() {
            @Override
            public void onResult(int i, int coins) {
                if (i == 0) {
                    coinCount = coins;
                    showActivateDialog();
                } else if (i == 17000) {
                    ToastUtil.show(context, context.getString(R.string.activity_has_end));
                } else {
                    ToastUtil.show(context, context.getString(R.string.server_error_or_network_error));
                }
            }
        });
    }

    @Override
    public void setCategory(FreeActivityItem freeOrder) {
        this.freeOrderItem = freeOrder;
    }

    /**
     * Keeps at most one pinned order at index 0. For example, with [A,B] and nothing pinned,
     * addProduct(P) gives [P,A,B] and a later addProduct(Q) gives [Q,A,B]. addProduct(null) then
     * removes index 0, giving [A,B].
     */
    @Override
    public void addProduct(MallOrder order) {
        // the pinned order always occupies position 0
        if (orders != null && orders.size() > 0) {
            if (order == null) {
                if (pinnedOrder != null) {
                    orders.remove(0);
                }
            } else {
                if (pinnedOrder == null) {
                    orders.add(0, order);
                } else {
                    orders.set(0, order);
                }
            }
            pinnedOrder = order;
        } else {
            // On an empty list only a non-null order is inserted, but pinnedOrder is updated
            // either way.
            if (order != null) {
                orders.add(0, order);
            }
            pinnedOrder = order;
        }
        notifyDataSetChanged();
    }

    @Override
    public void setProducts(List<MallOrder> entities) {
        orders.clear();
        pinnedOrder = null;
        for (MallOrder order : entities) {
            if (order.getExpress_status() == 0) {
                if (order.getPay_status() == 1)
                    orders.add(order);
            } else {
                orders.add(order);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return orders == null ? 0 : orders.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // type -1 marks the free order item
        if (orders.get(position).getType() == -1) {
            return 0;
        }
        return 2;
    }

    /**
     * The positive button casts context to Activity, so this adapter must be built with an
     * Activity context for login to start.
     */
    public void showLoginDialog() {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(context);
        builder.setTitle(R.string.public_login);
        builder.setMessage(R.string.active_free_order_nee_login);
        builder.setNegativeButton(R.string.public_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(R.string.public_login,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, TiQiaLoginActivity.class);
                        intent.putExtra("where_going_after_login", TiQiaLoginActivity.WHERE_RESULT_OK_G);
                        ((Activity) context).startActivityForResult(intent, REQUEST_LOGIN);
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Shows coinCount from the preceding clearData call. Confirming sends the activation request,
     * and code 0 notifies the listener. Codes 10901, 16003 and 17000 map to the not-enough-coins,
     * already-claimed and activity-ended messages, and anything else to the generic error.
     */
    private void showActivateDialog() {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(context);
        builder.setTitle(R.string.active_zero_buy);
        builder.setMessage(context.getString(R.string.user_coin_to_active_zero_buy, coinCount));
        builder.setNegativeButton(R.string.public_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(R.string.public_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new OrderClient(IControlApplication.getAppContext()).activateFreeOrder(VariableManager.getInstance().getCurrentUser().getId(), new DeviceCallback.VoidResult() {

                            @Override
                            public void onResult(int errorCode) {
                                if (errorCode == 0) {
                                    listener.onCoinsActivated();
                                } else if (errorCode == 10901) {
                                    ToastUtil.show(context, context.getString(R.string.coin_is_not_enough));
                                } else if (errorCode == 16003) {
                                    ToastUtil.show(context, context.getString(R.string.has_get_the_free_order));
                                } else if (errorCode == 17000) {
                                    ToastUtil.show(context, context.getString(R.string.activity_has_end));
                                } else {
                                    ToastUtil.show(context, context.getString(R.string.server_error_or_network_error));
                                }

                            }
                        });
                    }
                });
        builder.create().show();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The instanceof checks skip binding when the recycled holder does not match the computed
        // view type.
        int itemViewType = getItemViewType(position);
        if (itemViewType == 0) {
            if (holder instanceof FreeViewHolder)
                bindFreeViewHolder(holder, position);
        } else if (itemViewType == 2) {
            if (holder instanceof CommonViewHolder)
                bindCommonViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View viewFree = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_info_0_free, parent, false);
            return new FreeViewHolder(viewFree);
        } else if (viewType == 2) {
            View viewCommon = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_info_en, parent, false);
            return new CommonViewHolder(viewCommon);
        }
        return null;
    }

    /**
     * View references for the promotion row, bound by ButterKnife in the constructor.
     */
    static class FreeViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.txtview_time)
        TextView txtviewTime;
        @BindView(R.id.rlayout_time)
        RelativeLayout rlayoutTime;
        @BindView(R.id.text_left_time)
        TextView textLeftTime;
        @BindView(R.id.left_time_state)
        Chronometer leftTimeState;
        @BindView(R.id.text_day)
        TextView text_day;
        @BindView(R.id.text_day_divider)
        TextView text_day_divider;
        @BindView(R.id.text_hour)
        TextView text_hour;
        @BindView(R.id.text_minutes)
        TextView text_minutes;
        @BindView(R.id.text_seconds)
        TextView text_seconds;
        @BindView(R.id.imgview_duobao)
        ImageView imgviewDuobao;
        @BindView(R.id.imgview_order)
        ImageView imgviewOrder;
        @BindView(R.id.txtview_title)
        TextView txtviewTitle;
        @BindView(R.id.txtview_tag)
        TextView txtviewTag;
        @BindView(R.id.txtview_origin_price)
        TextView txtviewOriginPrice;
        @BindView(R.id.txtview_money)
        TextView txtviewMoney;
        @BindView(R.id.btn_free)
        Button btnFree;
        @BindView(R.id.no_time)
        TextView noTime;
        @BindView(R.id.llayout_day_hour_minute_second)
        LinearLayout llayout_day_hour_minute_second;

        public FreeViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * View references for an order row.
     */
    static class CommonViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.txtview_time)
        TextView txtviewTime;
        @BindView(R.id.recycler_goods)
        RecyclerView recyclerGoods;
        @BindView(R.id.text_count_info)
        TextView textCountInfo;
        @BindView(R.id.txtview_order_status)
        TextView txtviewOrderStatus;
        @BindView(R.id.rlayout_time)
        RelativeLayout rlayoutTime;
        @BindView(R.id.llayout_content)
        LinearLayout llayoutContent;

        public CommonViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // The nested goods list gets its linear layout and white divider once per holder, so
            // rebinding with a new goods adapter does not stack extra dividers.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
            recyclerGoods.setLayoutManager(linearLayoutManager);
            com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration dividerItemDecoration = new com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
                    .Builder(view.getContext())
                    .color(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.white))
                    .sizeResId(R.dimen.lead_point_height)
                    .build();
            recyclerGoods.addItemDecoration(dividerItemDecoration);
        }
    }

}
