/*
 * Presents one HelpItem as a list whose row 0 is a header built from the item's ApplianceInfo and
 * whose rows 1..n are the entries of its responses list. Row count and view type are both derived
 * from the row position, and response rows map back to the list by subtracting one. Taps on the
 * header and on each test button are forwarded to an OnResponseActionListener that is set after
 * construction; until then taps do nothing. updateHelpItem swaps the whole item and rebinds every
 * row.
 */
package com.ixtetro.perfect.irhelp.response.other;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnotra.util.BrandUtil;
import com.elnotra.util.ImageLoader;
import com.elnotra.util.RemoteNameUtil;
import com.ixtetro.database.DatabaseManager;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.baseremote.RemoteIconLoader;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.remote.entity.Remote;

import java.util.ArrayList;
import java.util.List;

import model.ApplianceInfo;
import model.HelpItem;
import model.RemoteTestItem;

/**
 * Another user's request for a remote, with the answers it got. The first row describes the
 * request: its picture (pictures from the rewarded users on tap), the reward with its rules, and
 * the button to make the remote by learning. Each answer below can be tested.
 */
public class OtherResponseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Callbacks receive the data the row was bound from; a response test gets the whole HelpItem
     * plus the zero-based index into its responses, not the adapter position.
     */
    public interface OnResponseActionListener {
        void onPicturesClick(ApplianceInfo helpInfo);

        void onRemoteTestClick(HelpItem response, int position);

        void onDiyClick(View view, ApplianceInfo helpInfo);

        void onRewardClick(HelpItem response);

        void onRewardRulesClick();
    }

    /**
     * Only position 0 gets the header type; every other row is a response.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_RESPONSE = 1;

    private HelpItem helpItem;
    private OnResponseActionListener listener;

    public OtherResponseAdapter(HelpItem helpItem) {
        this.helpItem = helpItem;
    }

    public void setOnResponseActionListener(OnResponseActionListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the item without diffing, so every row is rebound, including the header.
     */
    public void updateHelpItem(HelpItem helpItem) {
        this.helpItem = helpItem;
        notifyDataSetChanged();
    }

    /**
     * A null item or null responses list yields a new empty list, so counting and binding still
     * work with only the header.
     */
    private List<RemoteTestItem> getResponses() {
        if (helpItem == null || helpItem.getResponses() == null) {
            return new ArrayList<>();
        }
        return helpItem.getResponses();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_RESPONSE;
    }

    @Override
    public int getItemCount() {
        // A null item shows nothing, not even the header; otherwise the header adds one, so 3
        // responses give 4 rows.
        return helpItem == null ? 0 : 1 + getResponses().size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(inflater.inflate(R.layout.item_irhelp_response_header, parent, false));
        }
        return new ResponseViewHolder(inflater.inflate(R.layout.item_adapter_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position 1 binds response index 0, because the header occupies position 0.
        if (holder instanceof HeaderViewHolder) {
            bindHeader((HeaderViewHolder) holder);
        } else {
            bindResponse((ResponseViewHolder) holder, position - 1);
        }
    }

    private void bindHeader(HeaderViewHolder holder) {
        // When info is null, the title, model, reward and picture are left as they were, but the
        // click handlers below are still attached.
        final ApplianceInfo info = helpItem.getHelpInfo();
        if (info != null) {
            String brand = BrandUtil.getBrandName(DatabaseManager.getInstance().getBrand(info.getBrand_id()), Language.getCurrent());
            holder.title.setText(brand + " " + RemoteNameUtil.getTypeName(info.getAppliance_type()));
            holder.model.setText(info.getModel() == null ? "" : info.getModel());
            // The reward text is the adapter_reward string formatted with the request's getSand
            // value.
            holder.reward.setText(holder.itemView.getContext().getString(R.string.adapter_reward, info.getSand()));
            ImageLoader.getInstance(holder.itemView.getContext()).loadImage(holder.picture, info.getPicture(), R.drawable.img_remote_add);
        }
        holder.picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A picture tap needs both a listener and request info; either missing makes the
                // tap a no-op.
                if (listener != null && info != null) {
                    listener.onPicturesClick(info);
                }
            }
        });
        holder.reward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRewardClick(helpItem);
                }
            }
        });
        holder.rules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRewardRulesClick();
                }
            }
        });
        holder.diy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The tapped view is passed along, and info may be null here because only the
                    // listener is checked.
                    listener.onDiyClick(v, info);
                }
            }
        });
    }

    private void bindResponse(ResponseViewHolder holder, final int index) {
        // helpItem is non-null here because the count is 0 without it, and the index is in range
        // because the count comes from this same list.
        RemoteTestItem response = getResponses().get(index);
        Remote remote = response.getRemote();
        // A response without a remote clears the icon and name, so a recycled row does not keep
        // the previous remote's values.
        if (remote != null) {
            holder.icon.setImageResource(RemoteIconLoader.getMachineTypeIcon(remote.getType(), true));
            holder.name.setText(RemoteNameUtil.getDisplayName(remote));
        } else {
            holder.icon.setImageDrawable(null);
            holder.name.setText("");
        }
        holder.author.setText(response.getUser_name() == null ? "" : response.getUser_name());
        holder.test.setText(R.string.adapter_test);
        holder.test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes helpItem and the already shifted index, so the listener reads the
                    // same response list this row shows.
                    listener.onRemoteTestClick(helpItem, index);
                }
            }
        });
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        ImageView picture;
        TextView title;
        TextView model;
        TextView reward;
        TextView rules;
        Button diy;

        HeaderViewHolder(View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.img_help_picture);
            title = itemView.findViewById(R.id.txt_help_title);
            model = itemView.findViewById(R.id.txt_help_model);
            reward = itemView.findViewById(R.id.txt_help_reward);
            rules = itemView.findViewById(R.id.txt_help_rules);
            diy = itemView.findViewById(R.id.btn_help_diy);
        }
    }

    static class ResponseViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView author;
        TextView test;

        ResponseViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.img_row_icon);
            name = itemView.findViewById(R.id.txt_row_title);
            author = itemView.findViewById(R.id.txt_row_subtitle);
            test = itemView.findViewById(R.id.txt_row_state);
            // The shared row layout's action image is hidden; the test action uses the state text
            // view instead.
            itemView.findViewById(R.id.img_row_action).setVisibility(View.GONE);
        }
    }
}
