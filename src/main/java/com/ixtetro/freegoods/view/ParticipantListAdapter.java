/*
 * Binds a list of Participant records to rows showing portrait, name, IP, amount, lucky number and
 * a win marker. getView inflates a row once, binds its views through a ButterKnife ViewHolder kept
 * in the tag, and rewrites every field on each call because rows are recycled. setParticipants
 * swaps the list and notifies the ListView. A null list yields zero rows and a null item.
 */
package com.ixtetro.freegoods.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.androidessence.lib.RichTextView;
import com.elnotra.app.IControlApplication;
import com.elnotra.util.ImageLoader;
import com.ixtetro.icontrol.R;
import com.ixtetro.mall.entity.Participant;

import java.util.List;

public class ParticipantListAdapter extends BaseAdapter {

    Context context;
    List<Participant> participants;

    public ParticipantListAdapter(Context context, List<Participant> participants) {
        this.context = context;
        this.participants = participants;
    }

    public void setParticipants(List<Participant> participants) {
        this.participants = participants;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (participants == null)
            return 0;
        return participants.size();
    }

    @Override
    public Object getItem(int position) {
        if (participants == null)
            return null;
        // There is no bounds check, so the position must be below getCount.
        return participants.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.participant_info_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ImageLoader.getInstance(context).loadImage(holder.mUserPic, participants.get(position).getPortrait());
        holder.mUserName.setText(participants.get(position).getUser_name());
        holder.mUserIp.setText(context.getString(R.string.duobao_ip, participants.get(position).getIp()));
        // The amount is filled into the join_money format string, and the span below colors part
        // of the result.
        holder.mUserJoinTimes.setText(context.getString(R.string.join_money, participants.get(position).getMoney()));

        // Span bounds are 2 and the text length minus 2, in color_3f74e2; for a 12-character text,
        // that is 2 and 10.
        holder.mUserJoinTimes.colorSpan(2, holder.mUserJoinTimes.getText().length() - 2, RichTextView.ColorFormatType.FOREGROUND, ContextCompat.getColor(IControlApplication.getAppContext(), R.color.color_3f74e2));

        // The lucky number is appended to the label by plain string concatenation, not through a
        // format argument.
        String otherLuckyNum = context.getString(R.string.others_lucky_num) + participants.get(position).getLucky_no();
        holder.mUserLuckyNum.setText(otherLuckyNum);

        // Both branches set visibility because a recycled row may still show the marker from an
        // earlier winner.
        if (participants.get(position).isWin())
            holder.mLuckyImageView.setVisibility(View.VISIBLE);
        else
            holder.mLuckyImageView.setVisibility(View.GONE);
        return view;
    }

    /**
     * Static, so it holds no reference to the adapter; ButterKnife fills its fields from the row
     * view in the constructor.
     */
    static class ViewHolder {
        @BindView(R.id.userPic)
        ImageView mUserPic;
        @BindView(R.id.userName)
        TextView mUserName;
        @BindView(R.id.userIp)
        TextView mUserIp;
        @BindView(R.id.userJoinTimes)
        RichTextView mUserJoinTimes;
        @BindView(R.id.userLuckyNum)
        TextView mUserLuckyNum;
        @BindView(R.id.luckyImageView)
        ImageView mLuckyImageView;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
