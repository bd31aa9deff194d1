/*
 * Binds JoinedFreeGoodsIssue rows to the shared row layout. The state text comes from the issue's
 * flags, checked in a fixed order. Each bind resets the row's tag and click listener so that a
 * recycled row reports its current position.
 */
package com.ixtetro.freegoods.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnotra.util.ImageLoader;
import com.ixtetro.icontrol.R;
import com.ixtetro.mall.entity.JoinedFreeGoodsIssue;

import java.util.ArrayList;
import java.util.List;

/**
 * The free-goods draws the user joined: the goods' picture and name, the issue number and whether
 * the user won it, has claimed it or lost it, or the draw is still to come. Tapping a row hands it to the presenter, with the row's
 * index as the view's tag.
 */
public class MyJoinFreeGoodsIssueAdapter extends BaseAdapter {

    private Context context;
    private List<JoinedFreeGoodsIssue> issues;
    private MyJoinContract.MyJoinPresenterApi presenter;

    public MyJoinFreeGoodsIssueAdapter(Context context, List<JoinedFreeGoodsIssue> issues, MyJoinContract.MyJoinPresenterApi presenter) {
        this.context = context;
        this.issues = issues == null ? new ArrayList<JoinedFreeGoodsIssue>() : issues;
        this.presenter = presenter;
    }

    @Override
    public int getCount() {
        return issues.size();
    }

    @Override
    public JoinedFreeGoodsIssue getItem(int position) {
        return issues.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_adapter_row, parent, false);
            // Hidden once at inflation; recycled rows keep it hidden.
            convertView.findViewById(R.id.img_row_action).setVisibility(View.GONE);
        }
        ImageView picture = convertView.findViewById(R.id.img_row_icon);
        TextView name = convertView.findViewById(R.id.txt_row_title);
        TextView number = convertView.findViewById(R.id.txt_row_subtitle);
        TextView state = convertView.findViewById(R.id.txt_row_state);
        JoinedFreeGoodsIssue issue = issues.get(position);
        ImageLoader.getInstance(context).loadImage(picture, issue.getGoods_pic(), R.drawable.loading_picture);
        name.setText(issue.getGoods_name());
        // A null issue number is formatted as an empty string.
        number.setText(context.getString(R.string.adapter_issue_number, issue.getNumber() == null ? "" : issue.getNumber()));
        // An accepted issue shows as accepted even if isWin is also true. Otherwise a win shows as
        // won, any non-zero status as lost, and status 0 as still waiting. For example, isWin true
        // with status 1 and not accepted shows won.
        if (issue.isAccepted()) {
            state.setText(R.string.adapter_issue_accepted);
        } else if (issue.isWin()) {
            state.setText(R.string.adapter_issue_won);
        } else if (issue.getStatus() != 0) {
            state.setText(R.string.adapter_issue_lost);
        } else {
            state.setText(R.string.adapter_issue_waiting);
        }
        // Reset on each bind: a recycled row must carry its new position, or the presenter would
        // read a stale one from the clicked view.
        convertView.setTag(position);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onDuobaoItemClick(v);
                }
            }
        });
        return convertView;
    }
}
