package com.ixtetro.perfect.irhelp.response.self;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnotra.app.IControlApplication;
import com.elnotra.util.BrandUtil;
import com.elnotra.util.RemoteNameUtil;
import com.elnotra.widget.CompletenessAnimTextView;
import com.elnotra.widget.NumberProgressBar;
import com.ixtetro.database.DatabaseManager;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.baseremote.RemoteIconLoader;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.perfect.data.IrHelpDataStore;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import model.RemoteTestItem;
import model.HelpItem;

/**
 * Lists the responses of one HelpItem. A click marks the response read, then reports the whole
 * HelpItem and the row position to the listener.
 */
public class MyResponseRemotesAdapter extends RecyclerView.Adapter<MyResponseRemotesAdapter.RemoteViewHolder>{

    List<RemoteTestItem> responses;

    HelpItem responseInfo;

    ItemClickListener listener;

    public MyResponseRemotesAdapter(HelpItem responseInfo, ItemClickListener listener){
        // A null item gives an empty list, so getItemCount returns 0 and setResponseInfo can clear
        // and refill it.
        if (responseInfo == null) {
            responses = new ArrayList<>();
        } else {
            // Holds the item's own list rather than a copy.
            responses = responseInfo.getResponses();
        }
        this.responseInfo = responseInfo;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(MyResponseRemotesAdapter.RemoteViewHolder remoteViewHolder, final int position) {

        final RemoteTestItem responseItem = responses.get(position);
        Remote remote = responseItem.getRemote();
        // Only a value of exactly 1 shows the "nice" badge. Any other value hides it.
        remoteViewHolder.imgNice.setVisibility(remote.getNice() == 1 ? View.VISIBLE : View.GONE);
        remoteViewHolder.imgMachineType.setImageResource(RemoteIconLoader.getMachineTypeIcon(remote.getType(), true));
        String brand = BrandUtil.getBrandName(DatabaseManager.getInstance().getBrand(remote.getBrand_id()), Language.getCurrentLanguage());
        String type = RemoteNameUtil.getTypeName(remote.getType());
        remoteViewHolder.textName.setText(brand + " " + type);
        remoteViewHolder.textSerial.setText(remote.getModel());
        // The same completeness value drives both the bar and the percentage text.
        remoteViewHolder.progressPercent.setRemoteCompletenessAnimate(remote.getCompleteness());
        remoteViewHolder.textPercent.setRemoteCompletenessAnimate(remote.getCompleteness());
        String author;
        // Author order: a non-empty user name with its prefix, then the fixed name when the author
        // id equals IXTETRO_ID, then the empty user's name.
        if (!TextUtils.isEmpty(responseItem.getUser_name())) {
            author = IControlApplication.getAppContext().getString(R.string.DownLoadDiyCtrAdapter_author) + " " + responseItem.getUser_name();
        } else if (remote.getAuthor_id() == UserInfo.IXTETRO_ID) {
            author = UserInfo.IXTETRO_NAME;
        } else {
            author = UserInfo.getEmptyUser().getName();
        }
        // unread responses show a marker
        if (!IrHelpDataStore.INSTANCE.isRead(responseItem)) {
            remoteViewHolder.img_read_state.setVisibility(View.VISIBLE);
        } else {
            remoteViewHolder.img_read_state.setVisibility(View.GONE);
        }
        remoteViewHolder.textAuthor.setText(author);

        // A new listener replaces the old one on every bind. The position is the one captured at
        // that bind.
        remoteViewHolder.item.setOnClickListener(view -> {
            if (listener != null) {
                // Marked read only when a listener is set. The marker itself only changes on the
                // next bind.
                IrHelpDataStore.INSTANCE.markRead(responseItem);
                listener.onItemClick(responseInfo, position);
            }
        });
    }

    @Override
    public MyResponseRemotesAdapter.RemoteViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // attachToRoot must be false, because RecyclerView attaches row views itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_item_irhelp_my_response_list, viewGroup, false);
        RemoteViewHolder holder = new RemoteViewHolder(v);
        return holder;
    }

    public void setResponseInfo(HelpItem item) {
        responseInfo = item;
        // Cleared and refilled in place. A null response list leaves the adapter empty.
        responses.clear();
        if (item.getResponses() != null) {
            responses.addAll(item.getResponses());

        }
        // Redraws every row, including the unread markers.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return responses.size();
    }

    /**
     * The fields are filled by ButterKnife.bind in the constructor.
     */
    static class RemoteViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.progress_percent)
        NumberProgressBar progressPercent;

        @BindView(R.id.img_machine_type)
        ImageView imgMachineType;

        @BindView(R.id.text_name)
        TextView textName;

        @BindView(R.id.text_serial)
        TextView textSerial;

        @BindView(R.id.text_percent)
        CompletenessAnimTextView textPercent;

        @BindView(R.id.text_author)
        TextView textAuthor;

        @BindView(R.id.item)
        ConstraintLayout item;

        @BindView(R.id.img_nice)
        ImageView imgNice;

        @BindView(R.id.img_read_state)
        ImageView img_read_state;

        RemoteViewHolder(View itemView) {

            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface ItemClickListener {
        void onItemClick(HelpItem hItem, int index);
    }
}
