package com.ixtetro.freegoods.view;

/**
 * Implemented by the activity hosting the free-goods detail fragments.
 */
public interface OnFragmentInteractionListener {

    void loadByProductNum(long productNum);

    /**
     * The countdown of the shown issue, in milliseconds. The host may ignore it.
     */
    default void onCountdown(long millis) {
    }
}
