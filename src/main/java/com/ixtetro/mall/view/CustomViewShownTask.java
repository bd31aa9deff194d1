/*
 * Holds the chrome client that posts this task 300 ms after a full-screen view is shown.
 */
package com.ixtetro.mall.view;

class CustomViewShownTask implements Runnable {
    final MallChromeClient chromeClient;

    CustomViewShownTask(final MallChromeClient chromeClient) {
        this.chromeClient = chromeClient;
    }

    @Override
    public void run() {
    }
}
