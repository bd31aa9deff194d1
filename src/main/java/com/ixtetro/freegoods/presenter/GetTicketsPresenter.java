/*
 * Loads the user's tickets through FreeGoodsDataManager and hands them to the view in display
 * order, with usable tickets first and used or overdue ones last. It also handles row taps.
 * ticketList is the shared state: it is rebuilt on each non-empty successful load, and onItemClick
 * indexes into it by the row position. A load must therefore complete before any row click can be
 * served.
 */
package com.ixtetro.freegoods.presenter;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.callback.DeviceCallback;

import com.elnotra.app.IControlApplication;
import com.elnotra.util.ToastUtil;
import com.elnotra.util.UrlNavigator;
import com.ixtetro.freegoods.data.FreeGoodsDataManager;
import com.ixtetro.freegoods.view.FreeGoodsActivity;
import com.ixtetro.freegoods.view.MyTicketsContract;
import com.ixtetro.icontrol.R;
import com.ixtetro.mall.entity.Ticket;

import java.util.ArrayList;
import java.util.List;

public class GetTicketsPresenter implements MyTicketsContract.MyTicketsPresenterApi {


    private MyTicketsContract.MyTicketsView view;
    private List<Ticket> ticketList;

    public GetTicketsPresenter(MyTicketsContract.MyTicketsView view) {
        this.view = view;
    }

    @Override
    public void onHelpClick(View v) {
        UrlNavigator.openMoneyTaskPage();
    }

    @Override
    public void loadTickets() {
        view.showLoading(IControlApplication.getAppContext().getString(R.string.public_loading));
        FreeGoodsDataManager.getInstance().loadTickets(new DeviceCallback.TicketListCallback() {
            @Override
            public void onTicketsLoaded(int retCode, List<Ticket> tickets) {
                // A non-zero retCode only shows a toast, and ticketList keeps whatever an earlier
                // load left in it.
                if (retCode != 0) {
                    ToastUtil.show(IControlApplication.getAppContext(), IControlApplication.getAppContext().getString(R.string.get_something_failed));
                } else {
                    // A null or empty result shows the empty state and leaves ticketList
                    // untouched.
                    if (tickets == null || tickets.size() == 0) {
                        view.showEmpty();
                    } else {
                        // A fresh list replaces the previous one, so tickets from an earlier load
                        // are not kept.
                        assignTicketList(GetTicketsPresenter.this, new ArrayList<Ticket>());
                        for (Ticket ticket : tickets) {
                            // Used or overdue tickets are appended in arrival order, and usable
                            // ones are pushed to the front, which reverses their order. Example: A
                            // usable, B used, C usable gives [C, A, B].
                            if (ticket.isOverdue() || ticket.isUsed()) {
                                getTicketList(GetTicketsPresenter.this).add(ticket);
                            } else {
                                getTicketList(GetTicketsPresenter.this).add(0, ticket);
                            }
                        }
                        // The view receives the same list object that onItemClick later indexes,
                        // so positions match only while the view keeps this order.
                        view.showTicketList(ticketList);
                    }
                }
                view.hideLoading();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The view parameter shadows the field and is the tapped row. Precondition: a non-empty
        // load has set ticketList. Only tickets that are neither used nor overdue open
        // FreeGoodsActivity.
        if (!ticketList.get(position).isUsed() && !ticketList.get(position).isOverdue()) {
            Intent intent = new Intent(view.getContext(), FreeGoodsActivity.class);
            view.getContext().startActivity(intent);
        }
    }


    static List getTicketList(GetTicketsPresenter arg) {
        return arg.ticketList;
    }


    static MyTicketsContract.MyTicketsView getView(GetTicketsPresenter arg) {
        return arg.view;
    }


    static void assignTicketList(GetTicketsPresenter arg,List temp) {
        arg.ticketList = temp;
    }

}
