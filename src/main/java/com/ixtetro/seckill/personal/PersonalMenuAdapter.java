package com.ixtetro.seckill.personal;

/**
 * The menu of the Mine page. Its screens take the menu's events through MenuItemClickListener.
 */
public class PersonalMenuAdapter {

    /**
     * onMenuItemClick gets the tapped entry's type, onItemsChanged the number of entries after a
     * change, onRefresh a request to reload the page.
     */
    public interface MenuItemClickListener {
        void onMenuItemClick(int type);

        void onItemsChanged(int cnt);

        void onRefresh();
    }
}
