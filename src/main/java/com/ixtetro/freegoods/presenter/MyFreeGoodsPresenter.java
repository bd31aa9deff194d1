/*
 * Drives the "my joined issues" screen. It checks login, loads the joined issues, shows them, and
 * raises a notice for the first unclaimed win. Claiming needs a receipt address, held in the task
 * field: if a cached address exists it is used straight away, otherwise AccountClient fetches it,
 * stores it, and then the claim dialog is shown. Exchanges go through FreeGoodsDataManager, and
 * two return codes send the view to its login prompt. The static helpers let the anonymous
 * callbacks read and write the presenter's fields through an explicit instance.
 */
package com.ixtetro.freegoods.presenter;

import android.content.Intent;
import android.view.View;

import app.callback.DeviceCallback;
import app.callback.TaskCallback;

import com.elnotra.app.IControlApplication;
import com.elnotra.util.NotificationHelper;
import com.elnotra.util.ToastUtil;
import com.elnotra.util.UserDataManager;
import com.ixtetro.client.impl.AccountClient;
import com.ixtetro.freegoods.data.FreeGoodsDataManager;
import com.ixtetro.freegoods.view.FreeGoodsActivity;
import com.ixtetro.freegoods.view.FreeGoodsDetailActivity;
import com.ixtetro.freegoods.view.MyJoinContract;
import com.ixtetro.icontrol.R;
import com.ixtetro.mall.entity.JoinedFreeGoodsIssue;
import com.ixtetro.mall.entity.Order;
import com.ixtetro.task.entity.ReceiptAddress;

import java.util.List;

public class MyFreeGoodsPresenter implements MyJoinContract.MyJoinPresenterApi {


    private MyJoinContract.MyJoinView view;
    private List<JoinedFreeGoodsIssue> duobaoList;
    /**
     * Cached receipt address. setTask, exchangeWithTask and the address lookups set it. Once it is
     * non-null, claims skip the network lookup.
     */
    private ReceiptAddress task;

    public MyFreeGoodsPresenter(MyJoinContract.MyJoinView view) {
        this.view = view;
    }

    @Override
    public void openFreeGoods(View v) {
        Intent intent = new Intent(v.getContext(), FreeGoodsActivity.class);
        v.getContext().startActivity(intent);
    }

    @Override
    public void setTask(ReceiptAddress task) {
        this.task = task;
    }

    @Override
    public void exchangeWithTask(JoinedFreeGoodsIssue issue, ReceiptAddress task) {
        // The address is stored before the exchange, so later claim dialogs reuse it without a
        // lookup.
        this.task = task;
        exchangeByNumber(issue.getNumber());
    }

    private void exchangeByNumber(String number) {
        FreeGoodsDataManager.getInstance().exchange(number, new DeviceCallback.ExchangeCallback() {
            @Override
            public void onExchangeResult(int retCode, Order order) {
                // These two return codes both mean the user is not logged in, so the method stops
                // before the generic failure toast.
                if (retCode == 10704 || retCode == FreeGoodsDataManager.NOT_LOGGED_IN) {
                    getView(MyFreeGoodsPresenter.this).showLoginRequired();
                    return;
                }

                // Any other non-zero code shows a failure toast. No loading dialog was opened for
                // the exchange, so none is hidden here.
                if (retCode != 0) {
                    ToastUtil.show(IControlApplication.getAppContext(), IControlApplication.getAppContext().getString(R.string.TiQiaCloudSuggestActivity_suggest_result_failure));
                    return;
                }
                getView(MyFreeGoodsPresenter.this).onExchangeSuccess();

            }
        });
    }

    // Loads the receipt address first when it is not known yet, then exchanges
    private void exchangeWithAddress(final String number) {
        if (task != null) {
            exchangeByNumber(number);
            return;
        }
        new AccountClient(IControlApplication.getAppContext()).getReceiptAddress(
                UserDataManager.getInstance().getCurrentUser().getId(),
                new TaskCallback.OnAddressLoadedListener() {
                    @Override
                    public void onAddressLoaded(int retCode, ReceiptAddress address) {
                        // Only a null address stops the exchange; retCode is not checked. task
                        // stays null, so the next call tries the lookup again.
                        if (address == null) {
                            getView(MyFreeGoodsPresenter.this).showAddressMissing();
                            return;
                        }
                        assignTask(MyFreeGoodsPresenter.this, address);
                        exchangeByNumber(number);
                    }
                }
        );
    }

    @Override
    public void loadMyDuobao() {
        // The app must be ready and a current user with a token must exist. Otherwise the view
        // shows the login prompt and nothing is loaded.
        if (!UserDataManager.getInstance().isAppReady() || UserDataManager.getInstance().getCurrentUser() == null ||
                UserDataManager.getInstance().getCurrentUser().getToken() == null) {
            view.showLoginRequired();
            return;
        }
        view.showLoading(IControlApplication.getAppContext().getString(R.string.public_loading));
        FreeGoodsDataManager.getInstance().loadJoinedIssues(new DeviceCallback.FreeGoodsListCallback() {
            @Override
            public void onFreeGoodsListLoaded(int retCode, List<JoinedFreeGoodsIssue> goods) {
                // retCode is not checked, so a failed load that yields a null list shows the empty
                // state.
                if (goods == null || goods.size() == 0) {
                    getView(MyFreeGoodsPresenter.this).showEmpty();
                } else {
                    // The callback's own list is stored, and onDuobaoItemClick later indexes it by
                    // the row tag.
                    assignDuobaoList(MyFreeGoodsPresenter.this, goods);
                    getView(MyFreeGoodsPresenter.this).showDuobaoList(getDuobaoList(MyFreeGoodsPresenter.this));
                    // At most one win notice is raised per load, after the list is shown.
                    dispatchFirstUnclaimedWin(MyFreeGoodsPresenter.this, goods);
                }
                getView(MyFreeGoodsPresenter.this).hideLoading();
            }
        });
    }

    @Override
    public void claimPrize(JoinedFreeGoodsIssue issue) {
        // An already accepted issue only gets a toast and never reaches the claim dialog.
        if (issue.isAccepted()) {
            ToastUtil.show(IControlApplication.getAppContext(), IControlApplication.getAppContext().getString(R.string.freegoods_is_recieve));
            return;
        }
        if (task != null) {
            view.showClaimDialog(issue, task);
            return;
        }
        new AccountClient(IControlApplication.getAppContext()).getReceiptAddress(
                UserDataManager.getInstance().getCurrentUser().getId(),
                new TaskCallback.OnAddressLoadedListener() {
                    @Override
                    public void onAddressLoaded(int retCode, ReceiptAddress address) {
                        // Unlike exchangeWithAddress, the address is stored and the dialog is
                        // opened whatever retCode and address are, so the dialog can receive null.
                        assignTask(MyFreeGoodsPresenter.this,address);
                        getView(MyFreeGoodsPresenter.this).showClaimDialog(issue, getTask(MyFreeGoodsPresenter.this));
                    }
                }
        );
    }


    @Override
    public void onDuobaoItemClick(View v) {
        // The row view's tag must be an Integer index into duobaoList. The cast unboxes it.
        int index = (int) v.getTag();
        // Accepted rows ignore the tap. Winning rows go to the claim dialog, and all other rows
        // open the goods detail page.
        if (duobaoList.get(index).isAccepted()) {
            return;
        }
        if (duobaoList.get(index).isWin()) {
            if (task != null) {
                view.showClaimDialog(duobaoList.get(index), task);
                return;
            }
            new AccountClient(IControlApplication.getAppContext()).getReceiptAddress(
                    UserDataManager.getInstance().getCurrentUser().getId(),
                    new TaskCallback.OnAddressLoadedListener() {
                        @Override
                        public void onAddressLoaded(int retCode, ReceiptAddress address) {
                            assignTask(MyFreeGoodsPresenter.this,address);
                            // The list and the address are re-read when the callback runs, so
                            // whatever list is current at that moment is indexed.
                            getView(MyFreeGoodsPresenter.this).showClaimDialog((JoinedFreeGoodsIssue) getDuobaoList(MyFreeGoodsPresenter.this).get(index), getTask(MyFreeGoodsPresenter.this));
                        }

                    }
            );
            return;
        }
        // The goods id is passed to the detail page as a string extra under "productNum".
        Intent intent = new Intent(v.getContext(), FreeGoodsDetailActivity.class);
        intent.putExtra("productNum", String.valueOf(duobaoList.get(index).getGoods_id()));
        v.getContext().startActivity(intent);
        // The event is recorded after the detail page has been started.
        NotificationHelper.recordEvent("我的夺宝页面“再次购买”");
    }


    static ReceiptAddress getTask(MyFreeGoodsPresenter arg) {
        return arg.task;
    }


    static List getDuobaoList(MyFreeGoodsPresenter arg) {
        return arg.duobaoList;
    }


    static MyJoinContract.MyJoinView getView(MyFreeGoodsPresenter arg) {
        return arg.view;
    }


    static void assignTask(MyFreeGoodsPresenter arg,ReceiptAddress temp) {
        arg.task = temp;
    }


    static void assignDuobaoList(MyFreeGoodsPresenter arg,List temp) {
        arg.duobaoList = temp;
    }


    static void dispatchFirstUnclaimedWin(MyFreeGoodsPresenter arg,List temp) {
        arg.notifyFirstUnclaimedWin(temp);
    }


    /**
     * Issues are scanned in list order, and only the first one that is won and not yet accepted
     * gets a notice; if none matches, nothing is shown.
     */
    private void notifyFirstUnclaimedWin(List<JoinedFreeGoodsIssue> issues) {
        for (JoinedFreeGoodsIssue issue : issues) {
            if (issue.isWin() && !issue.isAccepted()) {
                view.showWinNotice(issue);
                break;
            }
        }
    }

}
