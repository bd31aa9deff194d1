/*
 * Pairs a ticket screen's four display callbacks with a presenter that requests a ticket by code
 * and pages through tickets by token.
 */
package com.ixtetro.freegoods.view;

public interface TicketContract {
    interface TicketView {
        void showTicketLogin();
        void showEmpty();
        void showToast(String message);
        void showTicketError(String msg);

    }
    interface TicketPresenter {
        void requestTicket(String code);
        void loadTicketsPage(long pageToken);
    }
}
