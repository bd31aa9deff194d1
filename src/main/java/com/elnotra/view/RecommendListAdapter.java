/*
 * A list adapter over the responses to a request. Each row reuses the remote row of
 * RemoteListAdapter3: the remote fills the row, then the subtitle is set to the author and the
 * state to a rewarded mark or blank. A response is marked when any reward user in the
 * ApplianceInfo names its id as the confirmed response.
 */
package com.elnotra.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixtetro.icontrol.R;
import com.ixtetro.remote.entity.Remote;

import java.util.ArrayList;
import java.util.List;

import model.ApplianceInfo;
import model.RemoteTestItem;
import model.RewardUser;

/**
 * The remotes other users sent in answer to a request, each with who sent it; the answer the
 * asker confirmed is marked as rewarded.
 */
public class RecommendListAdapter extends BaseAdapter {

    private Context context;
    private List<RemoteTestItem> responses;
    /**
     * Its reward users decide which responses are marked, and it can be null.
     */
    private ApplianceInfo helpInfo;

    public RecommendListAdapter(Context context, List<RemoteTestItem> responses, ApplianceInfo helpInfo) {
        this.context = context;
        // A null list becomes an empty one, so the adapter shows no rows.
        this.responses = responses == null ? new ArrayList<RemoteTestItem>() : responses;
        this.helpInfo = helpInfo;
    }

    private boolean isConfirmed(RemoteTestItem response) {
        // With no request info or no reward users, no response is marked.
        if (helpInfo == null || helpInfo.getReward_users() == null) {
            return false;
        }
        for (RewardUser user : helpInfo.getReward_users()) {
            // One match is enough to mark the response, even if several reward users share it.
            if (user.getConfirm_response_id() == response.getId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return responses.size();
    }

    @Override
    public RemoteTestItem getItem(int position) {
        return responses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row view and its holder come from RemoteListAdapter3.RemoteRowHolder.of, given
        // convertView, and bind fills them from the remote before the subtitle and state are set
        // here.
        RemoteListAdapter3.RemoteRowHolder holder = RemoteListAdapter3.RemoteRowHolder.of(context, convertView, parent);
        RemoteTestItem response = responses.get(position);
        Remote remote = response.getRemote();
        holder.bind(remote);
        // A missing user name leaves only the author label.
        String author = response.getUser_name() == null ? "" : response.getUser_name();
        holder.subtitle.setText(context.getString(R.string.DownLoadDiyCtrAdapter_author) + " " + author);
        if (isConfirmed(response)) {
            holder.state.setText(R.string.adapter_issue_won);
        } else {
            // The state text is cleared so that a reused row does not keep a mark from a previous
            // response.
            holder.state.setText("");
        }
        return holder.root;
    }
}
