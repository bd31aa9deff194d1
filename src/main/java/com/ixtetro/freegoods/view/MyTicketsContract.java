/*
 * Pairs the ticket list screen with its presenter, which also serves as the list's item click
 * listener.
 */
package com.ixtetro.freegoods.view;

import android.view.View;
import android.widget.AdapterView;

import com.ixtetro.mall.entity.Ticket;

import java.util.List;

/**
 * The user's free-goods tickets.
 */
public interface MyTicketsContract {

    /**
     * The presenter calls showTicketList; the screen shows the list in showTickets.
     */
    interface MyTicketsView extends LoadingView {
        void showTickets(List<Ticket> tickets);

        void showEmpty();

        void goToLogin();

        default void showTicketList(List<Ticket> tickets) {
            showTickets(tickets);
        }
    }

    /**
     * Extending OnItemClickListener lets the presenter be set directly on an AdapterView;
     * onItemClick is declared again from that interface.
     */
    interface MyTicketsPresenterApi extends AdapterView.OnItemClickListener {
        void loadTickets();

        void onHelpClick(View v);

        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }
}
