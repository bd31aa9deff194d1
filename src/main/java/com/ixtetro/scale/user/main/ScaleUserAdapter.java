/*
 * Binds members to rows showing portrait, name and stature, and hands the tapped member to one
 * listener. setUsers replaces the whole list and redraws it.
 */
package com.ixtetro.scale.user.main;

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
 * The family members to measure for: portrait, name and stature. Tapping one hands it to the
 * listener.
 */
public class ScaleUserAdapter extends RecyclerView.Adapter<ScaleUserAdapter.UserViewHolder> {

    public interface OnUserClickListener {
        void onUserClick(BalanceMember member);
    }

    private List<BalanceMember> users;
    private OnUserClickListener listener;

    public ScaleUserAdapter(List<BalanceMember> users) {
        // A null list becomes an empty one, so counting and binding never see null.
        this.users = users == null ? new ArrayList<BalanceMember>() : users;
    }

    public void setOnUserClickListener(OnUserClickListener listener) {
        this.listener = listener;
    }

    public void setUsers(List<BalanceMember> users) {
        // Stores the passed list object itself; when called from ScaleUserMainActivity, that is
        // the same list ScaleDataManager caches.
        this.users = users == null ? new ArrayList<BalanceMember>() : users;
        notifyDataSetChanged();
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adapter_row, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        // Captured here, so a tap reports the member bound to this row even if the list is
        // replaced before the row is rebound.
        final BalanceMember user = users.get(position);
        ImageLoader.getInstance(holder.itemView.getContext()).loadImage(holder.portrait, user.getPortrait(), R.drawable.weighing_icon_portrait_31);
        holder.name.setText(user.getName());
        // A stature of 0 or less shows nothing; 172 shows "172 cm".
        holder.stature.setText(user.getStature() > 0 ? user.getStature() + " cm" : "");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUserClick(user);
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
        TextView stature;

        UserViewHolder(View itemView) {
            super(itemView);
            portrait = itemView.findViewById(R.id.img_row_icon);
            name = itemView.findViewById(R.id.txt_row_title);
            stature = itemView.findViewById(R.id.txt_row_subtitle);
            // Member rows don't use the layout's state text or action image, so both are hidden on
            // each row.
            itemView.findViewById(R.id.txt_row_state).setVisibility(View.GONE);
            itemView.findViewById(R.id.img_row_action).setVisibility(View.GONE);
        }
    }
}
