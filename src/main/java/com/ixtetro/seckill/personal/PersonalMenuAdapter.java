package com.ixtetro.seckill.personal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtetro.icontrol.R;

/**
 * The menu of the Mine page: one entry for each type that has no row of its own on the page, with
 * its word and icon. Its screens take the menu's events through MenuItemClickListener.
 */
public class PersonalMenuAdapter extends RecyclerView.Adapter<PersonalMenuAdapter.MenuViewHolder> {

    /**
     * onMenuItemClick gets the tapped entry's type, onItemsChanged the number of entries after a
     * change, onRefresh a request to reload the page.
     */
    public interface MenuItemClickListener {
        void onMenuItemClick(int type);

        void onItemsChanged(int cnt);

        void onRefresh();
    }

    private static final int[] TYPES = {1, 2, 7, 8, 9, 10, 11, 12, 14, 15, 16, 17};

    private static final int[] NAMES = {R.string.mine_menu_tasks, R.string.mine_menu_smart_devices,
            R.string.mine_menu_promotion, R.string.mine_menu_charity, R.string.mine_menu_electrician,
            R.string.free_goods, R.string.mine_menu_vip_mall, R.string.mine_menu_earn_coins,
            R.string.mine_menu_coming_soon, R.string.mine_menu_coupons, R.string.mine_menu_health,
            R.string.mine_menu_free_products};

    private static final int[] ICONS = {R.drawable.placeholder_tasks, R.drawable.btn_tab_intelligent_1,
            R.drawable.placeholder_promotion, R.drawable.placeholder_charity, R.drawable.placeholder_electrician,
            R.drawable.btn_snatch_u, R.drawable.placeholder_vip, R.drawable.placeholder_coins,
            R.drawable.placeholder_coming_soon, R.drawable.placeholder_coupons, R.drawable.placeholder_health,
            R.drawable.btn_free_u};

    private MenuItemClickListener listener;

    /**
     * The entries are fixed, so their count is reported once, here.
     */
    public PersonalMenuAdapter(MenuItemClickListener listener) {
        this.listener = listener;
        listener.onItemsChanged(TYPES.length);
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_personal_menu, parent, false);
        return new MenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        final int type = TYPES[position];
        holder.icon.setImageResource(ICONS[position]);
        holder.name.setText(NAMES[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMenuItemClick(type);
            }
        });
    }

    @Override
    public int getItemCount() {
        return TYPES.length;
    }

    static class MenuViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        MenuViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.img_menu_icon);
            name = itemView.findViewById(R.id.txt_menu_name);
        }
    }
}
