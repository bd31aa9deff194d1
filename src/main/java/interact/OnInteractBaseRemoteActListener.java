package interact;

/**
 * Lets the tabs of the main screen talk to it: switch tab, show loading, enable the menu.
 * setMenuEnabled and onPageVisible have empty defaults; the main screen overrides what it uses.
 */
public interface OnInteractBaseRemoteActListener {

    void onTabRemoteRequested();

    void onTabMineRequested();

    void showNoneDevicesTab();

    void onLoadStarted();

    void onLoadFinished();

    void onFreeGoodsChecked(boolean isFreeGoods);

    default void setMenuEnabled(boolean enabled) {
    }

    default void onPageVisible() {
    }
}
