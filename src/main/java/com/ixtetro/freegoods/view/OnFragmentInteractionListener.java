package com.ixtetro.freegoods.view;

/**
 * Implemented by the activity hosting the free-goods detail fragments.
 */
public interface OnFragmentInteractionListener {

    void loadByProductNum(long productNum);

    /**
     * The goods of a drawn issue whose next issue the user asked for.
     */
    default void onCountdown(long goodsId) {
        loadByProductNum(goodsId);
    }
}
