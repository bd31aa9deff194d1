/*
 * Lists the signed-in user's mall orders and carries out the actions that order rows request
 * through the OrdersAdapter.OrderActionListener callbacks. onCreate picks the adapter and the row
 * spacing by the current language. onResume reloads the list through loadOrders, so it is
 * refreshed whenever the user comes back from the pay, comment or detail screens. Each server
 * action shows the shared loading dialog and sends its request; on success it calls loadOrders,
 * which keeps that dialog up until the reload ends, and on failure it dismisses the dialog and
 * shows a toast. Free-order activity data can also add an extra row and be written back to the
 * cached free-order info.
 */
package com.ixtetro.icontrol;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnotra.app.IControlApplication;
import com.elnotra.entity.dialog.CustomAlertDialog;
import com.elnotra.pay.PayManager;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.util.ToastUtil;
import com.elnotra.util.VariableManager;
import com.elnotra.view.LoadingDialog;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.client.impl.OrderClient;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.mall.entity.FreeActivityItem;
import com.ixtetro.mall.entity.MallOrder;
import com.ixtetro.mall.view.MallBrowserActivity;
import com.ixtetro.zoreorder.data.FreeOrder;

import app.callback.DeviceCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyOrdersActivity extends BaseActivity implements OrdersAdapter.OrderActionListener {


    @BindView(R.id.txtview_title)
    TextView txtviewTitle;
    @BindView(R.id.rlayout_left_btn)
    RelativeLayout rlayoutLeftBtn;
    @BindView(R.id.listview_myorders)
    RecyclerView listviewMyorders;
    @BindView(R.id.layout_no_order)
    LinearLayout mLayoutNoOrder;

    /**
     * Holds the last list returned by the order query. It is written on the callback's thread and
     * then read inside the runOnUiThread block in loadOrders.
     */
    List<MallOrder> orders;
    /**
     * Declared as MallProductAdapter, but onCreate sets it to an OrdersAdapter or a
     * BarginEnOrdersAdapter depending on the language.
     */
    MallProductAdapter adapter;
    RecyclerView.LayoutManager layoutManager;

    LoadingDialog loadingDialog;

    /**
     * Created on first use and reused for every later invalid order.
     */
    private Dialog orderInvalidDialog;

    /**
     * Builds the dialog and its dismiss button once. On every call after that it only swaps in the
     * given order's reason text and then shows the dialog.
     */
    private void showOrderInvalidDialog(MallOrder order) {

        if (orderInvalidDialog == null) {
            orderInvalidDialog = new Dialog(MyOrdersActivity.this, R.style.Dialog_No_Bg);
            orderInvalidDialog.setContentView(R.layout.dialog_layout_order_invalid);
            TextView textIKnow = (TextView) orderInvalidDialog.findViewById(R.id.text_i_know);

            textIKnow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderInvalidDialog.dismiss();
                }
            });

        }
        TextView textReason = (TextView) orderInvalidDialog.findViewById(R.id.text_reason);
        textReason.setText(order.getReason());

        orderInvalidDialog.show();

    }

    /**
     * Creates the dialog lazily and returns early if it is already showing. An action shows it and
     * then calls loadOrders, which shows it again, and this check means only one dialog appears.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
        if (loadingDialog.isShowing())
            return;

        loadingDialog.show();
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);
        StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white));
        ButterKnife.bind(this);
        txtviewTitle.setText(R.string.my_order);
        layoutManager = new LinearLayoutManager(this);


        // Simplified Chinese gets OrdersAdapter and every other language gets
        // BarginEnOrdersAdapter. Both start with an empty list and take this activity as their
        // context and as their action listener.
        if (Language.getCurrentLanguage() == Language.SIMPLIFIED_CHINESE) {
            adapter = new OrdersAdapter(new ArrayList<MallOrder>(), this, this);
        } else {
            adapter = new BarginEnOrdersAdapter(new ArrayList<MallOrder>(), this, this);
        }

        listviewMyorders.setLayoutManager(layoutManager);
        listviewMyorders.setAdapter(adapter);

        rlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // The divider colour is transparent, so it only adds space between rows: divider_height_3
        // for Simplified Chinese and divider_height_20 for every other language.
        if (Language.getCurrentLanguage() == Language.SIMPLIFIED_CHINESE) {
            com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration divider = new com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration.Builder(this)
                    .color(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.transparent))
                    .sizeResId(R.dimen.divider_height_3).build();
            listviewMyorders.addItemDecoration(divider);
        } else {
            com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration divider = new com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration.Builder(this)
                    .color(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.transparent))
                    .sizeResId(R.dimen.divider_height_20).build();
            listviewMyorders.addItemDecoration(divider);
        }


        // Opening this screen marks the free-order tip as already shown.
        VariableManager.getInstance().setFreeOrderTipShown(true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate refreshes the list after every return to this
        // screen. That includes the return after onActivityResult, which Android calls before
        // onResume.
        loadOrders();
    }

    private void loadOrders() {
        // Without a signed-in user no query is made. The dialog is dismissed, and the empty view
        // is shown only if the adapter has no rows, so rows that are already there stay visible.
        if (!VariableManager.getInstance().hasLoggedInUser()) {
            dismissLoadingDialog();
            if (adapter.getItemCount() > 0) {
                mLayoutNoOrder.setVisibility(View.GONE);
                listviewMyorders.setVisibility(View.VISIBLE);
            } else {
                mLayoutNoOrder.setVisibility(View.VISIBLE);
                listviewMyorders.setVisibility(View.GONE);
            }
            return;
        }
        showLoadingDialog();
        PayManager.getInstance().queryOrders(VariableManager.getInstance().getCurrentUser().getId(), new DeviceCallback.OrderListCallback() {
            @Override
            public void onOrdersLoaded(int retCode, final List<MallOrder> items) {
                // retCode 0 means success. Any other code shows a failure toast and leaves the
                // current rows as they are.
                if (retCode == 0) {
                    orders = items;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                            // The empty view is shown only when the server list is null or empty
                            // and the adapter also has no rows. If the adapter already has rows,
                            // such as a free-order entry, the list stays visible and setProducts
                            // still receives the empty or null list.
                            if (orders == null || orders.size() == 0) {
                                if (adapter.getItemCount() == 0) {
                                    mLayoutNoOrder.setVisibility(View.VISIBLE);
                                    listviewMyorders.setVisibility(View.GONE);
                                    return;
                                }
                            }
                            mLayoutNoOrder.setVisibility(View.GONE);
                            listviewMyorders.setVisibility(View.VISIBLE);
                            adapter.setProducts(orders);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                            ToastUtil.showToast(MyOrdersActivity.this, getString(R.string.get_order_info_failed));
                        }
                    });

                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a successful login that was started with REQUEST_LOGIN, the old rows are cleared,
        // and the onResume that follows reloads them for the new user.
        if (resultCode == TiQiaLoginActivity.RESULT_LOGIN_SUCCESS && requestCode == OrdersAdapter.REQUEST_LOGIN) {
            if (adapter != null) {
                adapter.clearData();
            }
        }
    }

    @Override
    public void deleteOrder(final MallOrder order) {

        // Requires a signed-in user, because getCurrentUser().getId() is read here without a
        // hasLoggedInUser check.
        showLoadingDialog();
        OrderClient client = new OrderClient(IControlApplication.getAppContext());
        client.deleteOrder(VariableManager.getInstance().getCurrentUser().getId(), order.getOrder_id(), new DeviceCallback.VoidResult() {
            @Override
            public void onResult(int retCode) {
                if (retCode == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On success the loading dialog stays up. loadOrders reuses it and
                            // dismisses it when the reload finishes.
                            loadOrders();
                            Toast.makeText(MyOrdersActivity.this, getString(R.string.order_delete_ok), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                            Toast.makeText(MyOrdersActivity.this, getString(R.string.order_delete_error), Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        });
    }

    @Override
    public void cancelOrder(final MallOrder order) {

        // Follows the same flow as deleteOrder: show the loading dialog, send the user id and
        // order id, then reload on success, or dismiss the dialog and show a toast on failure.
        showLoadingDialog();
        OrderClient client = new OrderClient(IControlApplication.getAppContext());
        client.cancelOrder(VariableManager.getInstance().getCurrentUser().getId(), order.getOrder_id(), new DeviceCallback.CancelOrderCallback() {

            @Override
            public void onResult(int retCode) {
                if (retCode == 0) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadOrders();
                            Toast.makeText(MyOrdersActivity.this, getString(R.string.ixtetro_cancel_order_ok), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                            Toast.makeText(MyOrdersActivity.this, getString(R.string.ixtetro_cancel_order_error), Toast.LENGTH_SHORT).show();
                        }
                    });

                }

            }
        });
    }


    @Override
    public void confirmReceipt(final MallOrder order) {
        // Asks the user to confirm first. The request is sent only from the positive button, and
        // it passes only the order id, not the user id.
        CustomAlertDialog dialog = new CustomAlertDialog(MyOrdersActivity.this);
        dialog.setTitle(R.string.order_info_confirm);
        dialog.setMessage(R.string.confirm_getting_goods_question);
        dialog.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                showLoadingDialog();
                new OrderClient(IControlApplication.getAppContext()).confirmReceipt(order.getOrder_id(), new DeviceCallback.ConfirmOrderCallback() {
                    @Override
                    public void onConfirmResult(int retCode) {
                        // Success reloads the list under the same loading dialog. Failure
                        // dismisses the dialog and shows a toast.
                        if (retCode == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadOrders();
                                    Toast.makeText(MyOrdersActivity.this, getString(R.string.order_confirm_ok), Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoadingDialog();
                                    Toast.makeText(MyOrdersActivity.this, getString(R.string.order_confirm_error), Toast.LENGTH_SHORT).show();
                                }
                            });

                        }

                    }
                });
            }
        });


        dialog.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog alertDialog = dialog.create();
        alertDialog.show();
    }

    @Override
    public void remarkOrder(MallOrder order) {
        // Passes both the order id and the whole order as a fastjson string. The list is refreshed
        // by onResume when this screen comes back.
        Intent intent = new Intent(this, CommentActivity.class);
        intent.putExtra("order_id", order.getOrder_id());
        intent.putExtra("intent_param_orderinfo", JSON.toJSONString(order));
        startActivityForResult(intent, 1);
    }

    @Override
    public void payOrder(MallOrder order) {
        // The order goes to the pay screen as a fastjson string under order_info. This activity is
        // registered with the application's stopped-activity list before the pay screen starts.
        Intent intent = new Intent(this, PayInfoActivity.class);
        intent.putExtra("order_info", JSON.toJSONString(order));
        IControlApplication.getInstance().addStoppedActivity(this);
        startActivity(intent);
    }

    @Override
    public void onOrderClick(MallOrder order) {
        // Opens the order detail screen with the same order_info JSON extra that payOrder uses.
        Intent intent = new Intent(this, GeneratedOrderInfoActivity.class);
        intent.putExtra("order_info", JSON.toJSONString(order));
        startActivity(intent);
    }

    @Override
    public void onOrderInvalid(MallOrder order) {
        showOrderInvalidDialog(order);
    }

    @Override
    public void onBackPressed() {
        // The super call runs first, so back navigation goes ahead before the statistics event.
        // The event is logged only when free-order info exists and supports free orders.
        super.onBackPressed();
        FreeOrder freeOrderInfo = VariableManager.getInstance().getFreeOrderInfo();
        if (freeOrderInfo != null && freeOrderInfo.isFreeSupport()) {
            StatisticsUtil.onEventZeroFreeOrderMyOrderBack("返回");
        }
    }

    @Override
    public void onCoinsActivated() {
        // Runs only when cached free-order info exists and supports free orders; otherwise the
        // list is left unchanged.
        final FreeOrder freeOrderInfo = VariableManager.getInstance().getFreeOrderInfo();
        if (freeOrderInfo == null || !freeOrderInfo.isFreeSupport()) {
            return;
        }
        // A user who is not signed in is queried with id 0.
        long userId = 0;
        if (VariableManager.getInstance().hasLoggedInUser()) {
            userId = VariableManager.getInstance().getCurrentUser().getId();
        }
        PayManager.getInstance().queryFreeActivity(userId, freeOrderInfo.getProduct_type(), new DeviceCallback.FreeActivityCallback() {
            @Override
            public void onFreeActivityLoaded(final int retCode, FreeActivityItem item) {
                // The result is used only for retCode 0 or 16003 with a non-null item. Anything
                // else clears the category and passes null to addProduct.
                if ((retCode == 0 || retCode == 16003) && item != null) {
                    // an order of type -1 stands for the free-order entry
                    MallOrder mallOrder = new MallOrder();
                    mallOrder.setType(-1);

                    // The item is set as the adapter's category before the type -1 row is added.
                    adapter.setCategory(item);
                    adapter.addProduct(mallOrder);

                    // Updates the count_down in the cached free-order JSON with the server's
                    // value. The data field may hold a nested JSON string or an object: getString
                    // reads both, and the field is written back in the same form it had. lastTime
                    // records the current time in milliseconds, and then the info is saved. Any
                    // error, such as missing or malformed cached JSON, is swallowed; the saved
                    // info stays as it was, and the row added above remains.
                    try {
                        JSONObject jsonObject = JSON.parseObject(freeOrderInfo.getZeroGoodsData());
                        if (jsonObject.containsKey("data")) {
                            JSONObject data = JSON.parseObject(jsonObject.getString("data"));
                            // Nothing is changed or saved when data has no count_down key.
                            if (data.containsKey("count_down")) {
                                data.put("count_down", item.getCount_down());
                                jsonObject.put("data", jsonObject.get("data") instanceof String ? data.toJSONString() : data);
                                jsonObject.put("lastTime", new Date().getTime());
                                freeOrderInfo.setZeroGoodsData(JSON.toJSONString(jsonObject));
                                VariableManager.getInstance().saveFreeOrderInfo(freeOrderInfo);
                            }
                        }
                    } catch (Exception e) {
                    }
                } else {
                    adapter.setCategory(null);
                    adapter.addProduct(null);
                }
            }
        });
    }

    @Override
    public void onFreeItemClick(FreeActivityItem item) {
        // Logs the claim event, then opens the free-order page in the in-app mall browser.
        StatisticsUtil.onEventZeroFreeOrderMyOrderBack("立即领取");
        Intent intent = new Intent(MyOrdersActivity.this, MallBrowserActivity.class);
        intent.putExtra("intent_param_url", "https://h5.shop.example/h5/FreeOrder/orderfree.html");
        startActivity(intent);
    }

    @Override
    public void onFreeTimeEnded() {
    }
}
