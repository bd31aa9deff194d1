/*
 * Binds members to portrait-and-name cells for a horizontal strip and reports each tap to one
 * listener, with the tapped position and member. setData swaps the whole list and redraws every
 * cell.
 */
package com.ixtetro.scale.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnotra.util.ImageLoader;
import com.ixtetro.balance.bean.BalanceMember;
import com.ixtetro.icontrol.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The family members in the horizontal user strip of the measuring screen: portrait and name.
 * Tapping one tells the listener its position and the member.
 */
public class WeightUserAdapter extends RecyclerView.Adapter<WeightUserAdapter.UserViewHolder> {

    public interface UserSelectListener {
        void onUserSelected(int position, BalanceMember user);
    }

    private List<BalanceMember> users;
    private UserSelectListener listener;

    public WeightUserAdapter(List<BalanceMember> users) {
        // A null list becomes an empty one, so getItemCount and binding never see null.
        this.users = users == null ? new ArrayList<BalanceMember>() : users;
    }

    public void setOnUserSelectListener(UserSelectListener listener) {
        this.listener = listener;
    }

    public void setData(List<BalanceMember> users) {
        // Keeps the caller's list object itself, so the adapter shares that list with whoever
        // passed it in.
        this.users = users == null ? new ArrayList<BalanceMember>() : users;
        notifyDataSetChanged();
    }

    public BalanceMember getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return users.get(position);
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adapter_cell, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final UserViewHolder holder, int position) {
        final BalanceMember user = users.get(position);
        ImageLoader.getInstance(holder.itemView.getContext()).loadImage(holder.portrait, user.getPortrait(), R.drawable.weighing_icon_portrait_31);
        holder.name.setText(user.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not bind time, so it matches the current data
                // after items move. While the cell is being removed or the list awaits a layout,
                // the position is NO_POSITION and the tap is ignored.
                int index = holder.getAdapterPosition();
                if (listener != null && index != RecyclerView.NO_POSITION) {
                    listener.onUserSelected(index, users.get(index));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class UserViewHolder extends RecyclerView.ViewHolder {
        ImageView portrait;
        TextView name;

        UserViewHolder(View itemView) {
            super(itemView);
            portrait = itemView.findViewById(R.id.img_cell_icon);
            name = itemView.findViewById(R.id.txt_cell_title);
            // The cell layout has a mark image that this strip doesn't use, so it is hidden on
            // every cell.
            itemView.findViewById(R.id.img_cell_mark).setVisibility(View.GONE);
        }
    }
}
