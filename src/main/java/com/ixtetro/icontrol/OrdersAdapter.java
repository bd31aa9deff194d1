/*
 * Feeds a RecyclerView with mall orders, and the list may begin with one pinned free-activity row.
 * getItemViewType maps an order of type -1 to view type 0, which is inflated as a FreeViewHolder
 * and filled by bindFreeViewHolder from freeOrderItem with a live countdown. Every other order
 * gets view type 2 and a CommonViewHolder, whose status text and buttons follow its comment, pay,
 * express and discard fields. setCategory must run before a free row binds, because the bind reads
 * freeOrderItem and freeOrderBase. User actions go out through OrderActionListener, and free
 * activation runs clearData, then showZeroBuyDialog, then the activation call.
 */
package com.ixtetro.icontrol;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.elnotra.SingleClickListener;
import com.elnotra.app.IControlApplication;
import com.elnotra.entity.CommonDialog;
import com.elnotra.pay.PayManager;
import com.elnotra.util.ImageLoader;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.util.ToastUtil;
import com.elnotra.util.UrlNavigator;
import com.elnotra.util.VariableManager;
import com.ixtetro.client.impl.OrderClient;
import com.ixtetro.mall.entity.FreeActivityItem;
import com.ixtetro.mall.entity.MallOrder;
import com.ixtetro.mall.entity.OrderGoods;
import com.ixtetro.mall.view.MallBrowserActivity;

import app.callback.DeviceCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Keeps the list reference given to the constructor and changes that same list in place in
 * addProduct and setProducts, so the caller sees every insert, remove and clear.
 */
public class OrdersAdapter extends MallProductAdapter<RecyclerView.ViewHolder> {
    /**
     * Request code for the login screen started from showLoginDialog; the hosting Activity
     * receives the login result in onActivityResult under this code.
     */
    public static final int REQUEST_LOGIN = 101;
    /**
     * The order addProduct currently keeps at index 0 of orders, or null when nothing is pinned;
     * setProducts puts it back at the head after clearing the list.
     */
    MallOrder pinnedOrder;
    private List<MallOrder> orders;
    /**
     * Free activity shown by the free row; it is set in setCategory and read on every bind and on
     * every countdown tick.
     */
    FreeActivityItem freeOrderItem;
    /**
     * Elapsed realtime at which freeOrderItem was set. It is the base of the free row countdown.
     */
    private long freeOrderBase;
    private Context context;
    /**
     * Coin balance from the last successful queryCoinCount in clearData; showZeroBuyDialog formats
     * it into its message, so it must be stored before that dialog is built.
     */
    private int coinCount = 0;
    OrderActionListener listener;
    /**
     * Pattern yyyy-MM-dd HH:mm:ss in the default locale and time zone, shared by both row types.
     */
    SimpleDateFormat dateFormat;


    /**
     * Views of the free-activity row; the day, hour, minute and second texts are written by the
     * tick listener in bindFreeViewHolder.
     */
    static class FreeViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.txtview_time)
        TextView txtviewTime;
        @BindView(R.id.txtview_origin_price)
        TextView txtviewOriginPrice;
        @BindView(R.id.txtview_tag)
        TextView txtviewTag;
        @BindView(R.id.txtview_title)
        TextView txtviewTitle;
        @BindView(R.id.txtview_money)
        TextView txtviewMoney;
        @BindView(R.id.imgview_order)
        ImageView imgviewOrder;
        @BindView(R.id.rlayout_time)
        RelativeLayout rlayoutTime;
        @BindView(R.id.left_time_state)
        Chronometer leftTimeState;
        @BindView(R.id.btn_free)
        Button btnFree;
        @BindView(R.id.text_left_time)
        TextView textLeftTime;
        @BindView(R.id.no_time)
        TextView noTime;
        @BindView(R.id.text_hour)
        TextView text_hour;
        @BindView(R.id.text_minutes)
        TextView text_minutes;
        @BindView(R.id.text_seconds)
        TextView text_seconds;
        @BindView(R.id.text_day)
        TextView text_day;
        @BindView(R.id.text_day_divider)
        TextView text_day_divider;
        @BindView(R.id.llayout_day_hour_minute_second)
        LinearLayout llayout_day_hour_minute_second;

        public FreeViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public OrdersAdapter(List<MallOrder> orders, Context context, OrderActionListener l) {
        this.orders = orders;
        this.context = context;
        this.listener = l;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Static accessor that the anonymous listeners below use to reach the adapter's context.
     */
    static Context getContext(OrdersAdapter adapter) {
        return adapter.context;
    }

    static class CommonViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.txtview_time)
        TextView txtviewTime;
        @BindView(R.id.recycler_goods)
        RecyclerView recyclerGoods;
        @BindView(R.id.txtview_order_status)
        TextView txtviewOrderStatus;
        @BindView(R.id.text_count_info)
        TextView textCountInfo;
        @BindView(R.id.btn_buy_again)
        Button btnAgain;
        @BindView(R.id.btn_order_status_cancel)
        Button btnCancel;
        @BindView(R.id.btn_check_express)
        Button btnCheckExpress;
        @BindView(R.id.btn_confirm)
        Button btnConfirm;
        @BindView(R.id.btn_remark)
        Button btnRemark;
        @BindView(R.id.btn_delete)
        Button btnDelete;
        @BindView(R.id.btn_go_pay)
        Button btnPay;
        @BindView(R.id.rlayout_time)
        RelativeLayout rlayoutTime;
        @BindView(R.id.llayout_content)
        LinearLayout llayoutContent;
        @BindView(R.id.layout_btns)
        LinearLayout layout_btns;
        @BindView(R.id.btn_modify_address)
        Button btnModifyAddress;
        @BindView(R.id.btn_invalid)
        Button btnInvalid;
        @BindView(R.id.txtview_order_done)
        TextView txtviewOrderDone;
        @BindView(R.id.btn_help)
        Button btnHelp;
        @BindView(R.id.btn_order_status_remind)
        Button btnOrderStatusRemind;
        @BindView(R.id.txtview_remind_done)
        TextView txtviewRemindDone;

        /**
         * Binds the fields from the common order layout, whose ids must all be present.
         */
        public CommonViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // The layout manager is attached once per holder, since one manager cannot serve two
            // RecyclerViews; only the goods adapter is replaced on each bind.
            RecyclerView.LayoutManager manager = new LinearLayoutManager(view.getContext());
            recyclerGoods.setLayoutManager(manager);
        }
    }

    private void bindCommonViewHolder(RecyclerView.ViewHolder holder, final int position) {
        //普通订单
        final CommonViewHolder holderCommon = (CommonViewHolder) holder;
        // Listeners below capture this order object, so a tap acts on the order that was bound
        // when the listener was set.
        final MallOrder order = orders.get(position);
        holderCommon.txtviewTime.setText(dateFormat.format(order.getTime()));

        // A new goods adapter is built on each bind; a tap on any goods row reports the whole
        // order through onOrderClick.
        final OrderGoodsAdapter adapter = new OrderGoodsAdapter(order.getGoods(), order.getType());
        adapter.setClickListener(() -> OrdersAdapter.this.listener.onOrderClick(order));
        holderCommon.recyclerGoods.setAdapter(adapter);

        // Sums the quantities of all goods; for example, goods with quantities 2 and 3 give 5,
        // which is shown together with the order money.
        int countGoods = 0;
        for (OrderGoods goods : order.getGoods()) {
            countGoods += goods.getNum_of_goods();
        }
        holderCommon.textCountInfo.setText(IControlApplication.getAppContext().getString(R.string.order_count_info, countGoods, order.getMoney()));

        // Status text precedence: a non-zero comment id always shows the success text.
        // Otherwise
        // express_status 0, 1, 2 or 3 picks the text, with 3 shown like 1. A discarded order then
        // overrides both below, so that check must stay after this block.
        if (orders.get(position).getComment_id() == 0) {
            if (orders.get(position).getExpress_status() == 0) { //待发货

                if (orders.get(position).getPay_status() == 1) {
                    holderCommon.txtviewOrderStatus.setText(context.getResources().getString(R.string.order_status_pay_success));
                    holderCommon.txtviewOrderStatus.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.color_ed7731));

                } else {
                    // The pay status is used directly as an index into payStatusStringIds, so it
                    // must be a valid index of that array.
                    holderCommon.txtviewOrderStatus.setText(context.getResources().getString(PayManager.payStatusStringIds[orders.get(position).getPay_status()]));
                    if (orders.get(position).getPay_status() == 0) {
                        holderCommon.txtviewOrderStatus.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.color_ed7731));
                    } else {
                        holderCommon.txtviewOrderStatus.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.color_ed7731));
                    }
                }
            } else if (orders.get(position).getExpress_status() == 1 || orders.get(position).getExpress_status() == 3) { //待收货
                holderCommon.txtviewOrderStatus.setText(context.getResources().getString(R.string.order_status_pay_send));
                holderCommon.txtviewOrderStatus.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.color_ed7731));
            } else if (orders.get(position).getExpress_status() == 2) { //已完成
                holderCommon.txtviewOrderStatus.setText(context.getResources().getString(R.string.order_status_success));
                holderCommon.txtviewOrderStatus.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.color_ed7731));
            }
        } else {
            holderCommon.txtviewOrderStatus.setText(context.getResources().getString(R.string.order_status_success));
            holderCommon.txtviewOrderStatus.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.color_ed7731));
        }

        if (order.isDiscard()) {
            holderCommon.txtviewOrderStatus.setText(context.getResources().getString(R.string.order_status_discard));
            holderCommon.txtviewOrderStatus.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.color_ff6723));
        }

        // Buttons are reset and shown for this order before the listeners are attached; the
        // listeners are set on every button whether it is visible or not.
        updateOrderButtons(holderCommon, order);

        holderCommon.btnCheckExpress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtil.reportEvent("我的订单", "页面事件", "查看物流");
                // Builds a web search address from the raw express number, and ACTION_VIEW lets
                // the system pick an app to open it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.baidu.com/s?wd=" + order.getExpress_no()));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getContext(OrdersAdapter.this).startActivity(intent);
            }
        });
        // Runs after updateOrderButtons, which already shows buy-again only when the type is not
        // 6.
        if (order.getType() == 6) {
            holderCommon.btnAgain.setVisibility(View.GONE);
        }
        holderCommon.btnAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads only the first goods entry, so the order needs at least one goods item or
                // get(0) throws.
                StatisticsUtil.reportEvent("我的订单", "页面事件", "再次购买" + order.getGoods().get(0).getGoods_name());
                Intent intent = new Intent(getContext(OrdersAdapter.this), MallBrowserActivity.class);
                intent.putExtra("intent_param_url", "https://h5.shop.example"
                        + "/h5/mall/product.html?goods_id=" + order.getGoods().get(0).getGoods_id());
                getContext(OrdersAdapter.this).startActivity(intent);
            }
        });
        holderCommon.btnRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.remarkOrder(order);
            }
        });
        holderCommon.btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtil.reportEvent("我的订单", "页面事件", "确认收货");
                listener.confirmReceipt(order);
            }
        });
        holderCommon.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.cancelOrder(order);
            }
        });
        holderCommon.btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.payOrder(order);
            }
        });

        holderCommon.llayoutContent.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                listener.onOrderClick(order);
            }
        });

        holderCommon.btnDelete.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                listener.deleteOrder(order);
            }
        });

        holderCommon.btnInvalid.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                listener.onOrderInvalid(order);
            }
        });


        holderCommon.btnModifyAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only orders with express status 0 may change their address; taps on any other
                // order do nothing.
                if (order.getExpress_status() != 0) {
                    return;
                }

                // compare is today at 15:30:00 local time, and it keeps the current milliseconds.
                // A tap at 15:29:59 opens the address screen, and a tap at 15:30:01 shows the tip
                // toast instead.
                Calendar now = Calendar.getInstance();
                Calendar compare = Calendar.getInstance();
                compare.set(Calendar.HOUR_OF_DAY, 15);
                compare.set(Calendar.MINUTE, 30);
                compare.set(Calendar.SECOND, 0);
                // The address tip flag is recorded on every tap that reaches this point, before
                // the time check decides anything.
                VariableManager.getInstance().setOrderAddressImgTip();
                if (now.before(compare)) {
                    Intent intent = new Intent(getContext(OrdersAdapter.this), ReceiptInformationActivity.class);
                    // The express address goes over as a JSON string, together with the order id,
                    // for ReceiptInformationActivity to read back.
                    intent.putExtra(ReceiptInformationActivity.EXTRA_ADDRESS, JSON.toJSONString(order.getExpress()));
                    intent.putExtra(ReceiptInformationActivity.EXTRA_ORDER_ID, order.getOrder_id());
                    getContext(OrdersAdapter.this).startActivity(intent);
                } else {
                    Toast.makeText(getContext(OrdersAdapter.this), getContext(OrdersAdapter.this).getString(R.string.modify_address_tip), Toast.LENGTH_SHORT).show();
                }
            }
        });

        holderCommon.btnOrderStatusRemind.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The remind time is saved first, then notifyDataSetChanged rebinds every row, so
                // updateOrderButtons reads isOrderRemindToday again for this order.
                VariableManager.getInstance().saveOrderRemindTime(order.getOrder_id());
                notifyDataSetChanged();
                Toast.makeText(getContext(OrdersAdapter.this), "已提醒发货", Toast.LENGTH_SHORT).show();

            }
        });
        holderCommon.btnHelp.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                UrlNavigator.openMallUrl("https://mp.weixin.qq.com/mp/homepage?__biz=YOUR_BIZ_ID&hid=1&sn=YOUR_SN");
            }
        });
    }

    private void bindFreeViewHolder(RecyclerView.ViewHolder holder, int position) {
        //0元秒购
        final FreeViewHolder holderFree = (FreeViewHolder) holder;
        // The free row takes all its data from freeOrderItem and not from the order at this
        // position.
        holderFree.txtviewTime.setText(dateFormat.format(freeOrderItem.getTime()));
        // Formats the origin price to two decimals; for example, 59.9 is shown as the money symbol
        // followed by 59.90.
        holderFree.txtviewOriginPrice.setText(context.getString(R.string.money_symbol) + String.format("%.2f", freeOrderItem.getOrigin_price()));
        holderFree.txtviewMoney.setText(context.getString(R.string.money_symbol) + "0.00");
        holderFree.txtviewTag.setText(freeOrderItem.getDesc());
        holderFree.txtviewTitle.setText(freeOrderItem.getName());

        ImageLoader.with(context).display(holderFree.imgviewOrder, freeOrderItem.getPic());

        // setFlags replaces the paint's whole flag set, so anti-aliasing has to be switched back
        // on in the next call.
        holderFree.txtviewOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        holderFree.txtviewOriginPrice.getPaint().setAntiAlias(true);//抗锯齿
        holderFree.txtviewOriginPrice.invalidate();

        // A count_down of zero or less means there is no countdown: the button then starts the
        // login or activation flow instead of claiming a free item.
        if (freeOrderItem.getCount_down() <= 0) {
            holderFree.leftTimeState.setVisibility(View.GONE);
            holderFree.noTime.setVisibility(View.VISIBLE);
            holderFree.btnFree.setEnabled(true);
            holderFree.btnFree.setText(R.string.public_active);
            // Stopping here matters when a recycled holder was still ticking from an earlier bind.
            holderFree.leftTimeState.stop();
            holderFree.llayout_day_hour_minute_second.setVisibility(View.GONE);
            holderFree.btnFree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a current user the login dialog appears; otherwise clearData queries
                    // coins, and that leads on to the activation dialog.
                    if (VariableManager.getInstance().getCurrentUser() == null) {
                        showLoginDialog();
                    } else {
                        clearData();
                    }
                }
            });
        } else {
            holderFree.llayout_day_hour_minute_second.setVisibility(View.VISIBLE);
            holderFree.leftTimeState.setVisibility(View.VISIBLE);
            holderFree.noTime.setVisibility(View.GONE);
            holderFree.btnFree.setEnabled(true);
            holderFree.btnFree.setText(R.string.get_now);

            // The countdown base is the moment the free item was set, not a server timestamp. A
            // rebind of this row keeps counting from that moment.
            holderFree.leftTimeState.setBase(freeOrderBase);
            // The listener computes the time left on every tick, from freeOrderBase and
            // freeOrderItem.
            holderFree.leftTimeState.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer cArg) {
                    // Milliseconds since freeOrderBase, turned into whole seconds left. For
                    // example, count_down 90061 after 1 s leaves 90060, which is hour 25, so day
                    // 1, tempHour 1, minute 1501 % 60 = 1 and second 0.
                    long time = SystemClock.elapsedRealtime() - cArg.getBase();
                    long lefttime = freeOrderItem.getCount_down() - time / 1000;

                    if (lefttime > 0) {
                        long hour = lefttime / 3600; // 小时数
                        int day = (int) (hour / 24); // 小时化成天数
                        int tempHour = (int) (hour % 24); //剩余小时数
                        int minute = (int) ((lefttime / 60) % 60); //剩余分钟数
                        int second = (int) (lefttime % 60); //剩余秒数
                        // Each part gets a leading zero below 10, and values of 10 or more are
                        // shown as they are, so 123 days shows as 123.
                        String dayString = "";
                        if (day < 10) {
                            dayString = "0" + day;
                        } else {
                            dayString = day + "";
                        }
                        String hourString = "";
                        if (tempHour < 10) {
                            hourString = "0" + tempHour;
                        } else {
                            hourString = tempHour + "";
                        }
                        String minutes = "";
                        if (minute < 10) {
                            minutes = "0" + minute;
                        } else {
                            minutes = minute + "";
                        }
                        String seconds = "";
                        if (second < 10) {
                            seconds = "0" + second;
                        } else {
                            seconds = second + "";
                        }

                        // With less than one full day left, the day text and its divider are
                        // hidden and only hours, minutes and seconds show.
                        if (day == 0) {
                            holderFree.text_day.setVisibility(View.GONE);
                            holderFree.text_day_divider.setVisibility(View.GONE);
                        } else {
                            holderFree.text_day.setText(dayString);
                            holderFree.text_day.setVisibility(View.VISIBLE);
                            holderFree.text_day_divider.setVisibility(View.VISIBLE);
                        }
                        holderFree.text_hour.setText(hourString);
                        holderFree.text_minutes.setText(minutes);
                        holderFree.text_seconds.setText(seconds);

                    } else {
                        // The chronometer is stopped here, so this callback fires once on
                        // expiry.
                        cArg.stop();
                        listener.onFreeTimeEnded();
                    }

                    // The claim handler is attached inside the tick, on the final tick as well, so
                    // it is in place only after the chronometer has ticked at least once.
                    holderFree.btnFree.setOnClickListener(new SingleClickListener() {
                        @Override
                        public void onSingleClick(View view) {
                            listener.onFreeItemClick(freeOrderItem);
                        }
                    });
                }
            });
            // Starting the chronometer begins the ticks that fill the countdown texts.
            holderFree.leftTimeState.start();
        }
    }

    /**
     * 根据订单状态，调整界面按钮
     */
    private void updateOrderButtons(CommonViewHolder holder, MallOrder order) {
        // A non-zero comment id counts as rated, the same test bindCommonViewHolder uses for the
        // status text.
        boolean isRated = order.getComment_id() != 0;

        int payStatus = order.getPay_status();
        int expressStatus = order.getExpress_status();
        // Every button and done text goes to GONE first, because holders are recycled and would
        // otherwise keep buttons from an earlier order.
        holder.btnOrderStatusRemind.setVisibility(View.GONE);
        holder.btnModifyAddress.setVisibility(View.GONE);
        holder.btnAgain.setVisibility(View.GONE);
        holder.btnDelete.setVisibility(View.GONE);
        holder.btnCheckExpress.setVisibility(View.GONE);
        holder.btnConfirm.setVisibility(View.GONE);
        holder.btnPay.setVisibility(View.GONE);
        holder.btnCancel.setVisibility(View.GONE);
        holder.btnRemark.setVisibility(View.GONE);
        holder.btnInvalid.setVisibility(View.GONE);
        holder.btnHelp.setVisibility(View.GONE);

        holder.txtviewOrderDone.setVisibility(View.GONE);
        holder.txtviewRemindDone.setVisibility(View.GONE);
        // Rated or discarded orders skip the pay and express branches. A rated order shows the
        // done text and help, a discarded one shows invalid and delete, and an order that is both
        // shows all four.
        if (isRated || order.isDiscard()) {
            if (isRated) {
                holder.txtviewOrderDone.setVisibility(View.VISIBLE);
                holder.btnHelp.setVisibility(View.VISIBLE);
            }

            if (order.isDiscard()) {
                holder.btnInvalid.setVisibility(View.VISIBLE);
                holder.btnDelete.setVisibility(View.VISIBLE);
                holder.btnInvalid.setBackgroundResource(R.drawable.shape_rect_494c5a);
                holder.btnInvalid.setTextColor(ContextCompat.getColor(context, R.color.white));
            }
        } else {
            // Pay status 0 or 2 shows help, cancel and pay, then breaks out of this outer switch
            // without looking at express status. Status 1 goes on to the express switch, 3 or 4
            // shows delete and buy-again, and any other value keeps the reset state.
            switch (payStatus) {
                case 0://未支付
                case 1://已支付
                case 2:
                    if (payStatus == 0 || payStatus == 2){
                        holder.btnHelp.setVisibility(View.VISIBLE);
                        holder.btnCancel.setVisibility(View.VISIBLE);
                        holder.btnPay.setVisibility(View.VISIBLE);
                        holder.btnPay.setBackgroundResource(R.drawable.shape_rect_494c5a);
                        holder.btnPay.setTextColor(ContextCompat.getColor(context, R.color.white));
                        break;
                    }
                    switch (expressStatus) {
                        case 0://未发货
                            holder.btnModifyAddress.setVisibility(View.VISIBLE);
                            // For an unshipped order, the reminder button is replaced by the
                            // reminded text once isOrderRemindToday reports a reminder for this
                            // order id.
                            if (VariableManager.getInstance().isOrderRemindToday(order.getOrder_id())){
                                holder.txtviewRemindDone.setVisibility(View.VISIBLE);
                            }else{
                                holder.btnOrderStatusRemind.setVisibility(View.VISIBLE);
                            }
                            holder.btnHelp.setVisibility(View.VISIBLE);
                            holder.btnHelp.setBackgroundResource(R.drawable.shape_rect_494c5a);
                            holder.btnHelp.setTextColor(ContextCompat.getColor(context, R.color.white));
                            break;
                        // The shipped states 1 and 3 show help and check express.
                        case 1://已发货
                        case 3:
                            holder.btnConfirm.setVisibility(View.GONE);
                            holder.btnHelp.setVisibility(View.VISIBLE);
                            holder.btnCheckExpress.setVisibility(View.VISIBLE);
                            holder.btnConfirm.setBackgroundResource(R.drawable.shape_rect_494c5a);
                            holder.btnConfirm.setTextColor(ContextCompat.getColor(context, R.color.white));
                            break;
                        // Express status 2 shows check express, help and remark, and remark is
                        // styled as the main action.
                        case 2://已完成
                            holder.btnCheckExpress.setVisibility(View.VISIBLE);
                            holder.btnHelp.setVisibility(View.VISIBLE);
                            holder.btnRemark.setVisibility(View.VISIBLE);
                            holder.btnRemark.setBackgroundResource(R.drawable.shape_rect_494c5a);
                            holder.btnRemark.setTextColor(ContextCompat.getColor(context, R.color.white));
                            break;
                        default:
                            break;
                    }
                    break;
                case 3:
                case 4:
                    // Delete always shows for pay status 3 or 4; buy-again also shows, with the
                    // filled style, unless the order type is 6.
                    holder.btnDelete.setVisibility(View.VISIBLE);
                    if (order.getType() != 6) {
                        holder.btnAgain.setVisibility(View.VISIBLE);
                        holder.btnAgain.setBackgroundResource(R.drawable.shape_rect_494c5a);
                        holder.btnAgain.setTextColor(ContextCompat.getColor(context, R.color.white));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Asks whether to spend coins to activate the free purchase. OK closes the dialog and then
     * calls activeZeroBuy with the current user's id, so a user must be logged in when it is
     * tapped.
     */
    private void showZeroBuyDialog() {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(context);
        builder.setTitle(R.string.active_zero_buy);
        builder.setMessage(context.getString(R.string.user_coin_to_active_zero_buy, coinCount));
        builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                //激活秒购
                OrderClient client = new OrderClient(IControlApplication.getAppContext());
                client.activeZeroBuy(VariableManager.getInstance().getCurrentUser().getId(), new DeviceCallback.VoidResult() {
                    @Override
                    public void onResult(int resultCode) {
                        // Result 0 hands off to onCoinsActivated, each listed non-zero code shows
                        // its own toast, and any other code shows the generic server or network
                        // error.
                        if (resultCode == 0) { //激活成功
                            listener.onCoinsActivated();
                        } else if (resultCode == 10901) { //钱币不足
                            ToastUtil.showToast(getContext(OrdersAdapter.this), getContext(OrdersAdapter.this).getString(R.string.coin_is_not_enough));
                        } else if (resultCode == 16003) {//已领过次免费商品
                            ToastUtil.showToast(getContext(OrdersAdapter.this), getContext(OrdersAdapter.this).getString(R.string.has_get_the_free_order));
                        } else if (resultCode == 17000) {//秒购活动已经结束
                            ToastUtil.showToast(getContext(OrdersAdapter.this), getContext(OrdersAdapter.this).getString(R.string.activity_has_end));
                        } else {//失败
                            ToastUtil.showToast(getContext(OrdersAdapter.this), getContext(OrdersAdapter.this).getString(R.string.server_error_or_network_error));
                        }
                    }
                });
            }
        });
        builder.create().show();
    }

    /**
     * Starts free activation by querying the current user's coin count, so it needs a logged-in
     * user, which bindFreeViewHolder checks before calling it.
     */
    @Override
    public void clearData() {
        OrderClient client = new OrderClient(context);
        client.queryCoinCount(VariableManager.getInstance().getCurrentUser().getId(), new DeviceCallback.LongResult() {
            @Override
            public void onResult(int resultCode, int value) {
                // On success the count is stored before showZeroBuyDialog runs, because the dialog
                // formats coinCount into its message; 17000 shows the same activity-ended text as
                // in the activation result.
                if (resultCode == 0) {
                    coinCount = value;
                    showZeroBuyDialog();
                } else if (resultCode == 17000) {
                    ToastUtil.showToast(getContext(OrdersAdapter.this), getContext(OrdersAdapter.this).getString(R.string.activity_has_end));
                } else {
                    ToastUtil.showToast(getContext(OrdersAdapter.this), getContext(OrdersAdapter.this).getString(R.string.server_error_or_network_error));
                }
            }
        });
    }

    /**
     * Stores the free item and sets the countdown base to the current elapsedRealtime, so each
     * call restarts the countdown from the item's count_down; it does not call
     * notifyDataSetChanged.
     */
    @Override
    public void setCategory(FreeActivityItem item) {
        this.freeOrderItem = item;
        this.freeOrderBase = SystemClock.elapsedRealtime();
    }

    /**
     * Keeps at most one pinned order at index 0. For example, [A,B] with nothing pinned and
     * product P becomes [P,A,B]; a later P2 replaces P at index 0, and a later null removes it and
     * leaves [A,B].
     */
    @Override
    public void addProduct(MallOrder product) {
        if (orders == null || orders.size() <= 0) { //第一次加载数据
            if (product != null) {
                orders.add(0, product);
            }
            // On first load the pinned reference follows product even when product is null, which
            // records that no order is pinned.
            pinnedOrder = product;
        } else { //加载更多，前面已经有值了
            if (product == null) { //0元秒购为空
                if (pinnedOrder != null) { //之前已经有0元秒购订单，则将0元秒购订单删除；若之前无值则不做操作
                    orders.remove(0);
                }
            } else {
                if (pinnedOrder == null) { //之前无0元秒购订单，添加到第一项；若之前有值，则覆盖最新的
                    orders.add(0, product);
                } else {
                    orders.set(0, product);
                }
            }
            pinnedOrder = product;
        }

        notifyDataSetChanged();
    }

    @Override
    public void setProducts(List<MallOrder> data) {
        orders.clear();
        if (pinnedOrder != null) {
            orders.add(pinnedOrder);
        }
        orders.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView asks for no rows.
        return orders == null ? 0 : orders.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (orders.get(position).getType() == -1) {
            return 0;
        }
        return 2;
    }

    /**
     * Casts the adapter's context to Activity for startActivityForResult, so the adapter must be
     * built with an Activity context; the result comes back with REQUEST_LOGIN.
     */
    public void showLoginDialog() {
        CommonDialog.DialogBuilder builder = new com.elnotra.entity.CommonDialog.DialogBuilder(context);
        builder.setTitle(R.string.public_login);
        builder.setMessage(R.string.active_free_order_nee_login);
        builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.public_login, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getContext(OrdersAdapter.this), TiQiaLoginActivity.class);
                intent.putExtra("where_going_after_login", TiQiaLoginActivity.WHERE_RESULT_OK_G);
                ((Activity) (getContext(OrdersAdapter.this))).startActivityForResult(intent, REQUEST_LOGIN);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == 0 && holder instanceof FreeViewHolder) {
            bindFreeViewHolder(holder, position);
        } else if (type == 2 && holder instanceof CommonViewHolder) {
            bindCommonViewHolder(holder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, so the row gets layout params from the parent while
        // RecyclerView attaches the view itself.
        if (viewType == 0) { //0元秒购
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_info_0_free, parent, false);
            return new FreeViewHolder(view);
        } else if (viewType == 2) {//普通订单
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_info, parent, false);
            return new CommonViewHolder(view);
        } else {
            return null;
        }
    }

    /**
     * Callbacks the adapter raises for row taps, order actions, countdown expiry and coin
     * activation; the hosting screen carries out the actual work.
     */
    public interface OrderActionListener {
        void onFreeTimeEnded();

        void onOrderClick(MallOrder order);

        void onFreeItemClick(FreeActivityItem freeOrderItem);

        void onOrderInvalid(MallOrder order);

        void cancelOrder(MallOrder order);

        void payOrder(MallOrder order);

        void remarkOrder(MallOrder order);

        void deleteOrder(MallOrder order);

        void confirmReceipt(MallOrder order);

        void onCoinsActivated();
    }
}
