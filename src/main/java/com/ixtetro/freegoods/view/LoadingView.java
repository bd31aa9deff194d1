/*
 * Contract for screens that show a progress message and hide it later.
 */
package com.ixtetro.freegoods.view;

public interface LoadingView {
    void showLoading(String message);

    void hideLoading();
}
