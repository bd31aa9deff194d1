/*
 * Shows a horizontal row of episode numbers for one video and, on a tap, records the chosen
 * episode and asks the current device to play it. selectedPosition holds the highlighted episode
 * number, and onBindViewHolder compares each item's number against it. A tap the ClickGuard does
 * not block updates selectedPosition and saves the last episode and a control cache on a
 * background thread. Only when a current device exists does it then send a play request for the
 * video's source on another thread, rebind the rows for the new highlight and scroll the
 * RecyclerView so the tapped item stays in view.
 */
package com.elnotra.view;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.IControlApplication;
import com.elnotra.tuzi.entity.TuziVideoItemBean;
import com.elnotra.tuzi.entity.TuziVideoPlayBean;
import com.elnotra.tuzi.entity.TuziVideoTvControlCacher;
import com.elnotra.tuzi.entity.TuziVideoTvsItemBean;
import com.elnotra.tuzi.entity.TuziVideosCacherManager;
import com.elnotra.tuzi.entity.VideoSource;
import com.ixtetro.icontrol.BaseRemoteActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.util.SystemUtils;

import java.util.Date;
import java.util.List;

/**
 * Simple adapter
 */
public class HorizontalTvsAdapter extends RecyclerView.Adapter<HorizontalTvsAdapter.TvsViewHolder> {

    private Context context;
    private List<TuziVideoTvsItemBean> tvItems;
    private TuziVideoItemBean videoItem;
    /**
     * Holds an episode number parsed from getNum, not an adapter index, so it matches rows by
     * their number.
     */
    private int selectedPosition;
    private RecyclerView recyclerView;
    /**
     * Checked on every tap; while isBlocked returns true, a tap changes nothing.
     */
    private ClickGuard clickGuard;
    public HorizontalTvsAdapter(Context context, List<TuziVideoTvsItemBean> tvItems, TuziVideoItemBean videoItem, int selectedPosition, RecyclerView recyclerView,ClickGuard clickGuard) {
        this.tvItems = tvItems;
        this.context = context;
        this.videoItem = videoItem;
        this.selectedPosition = selectedPosition;
        this.recyclerView = recyclerView;
        this.clickGuard = clickGuard;
    }

    @Override
    public int getItemCount() {
        return tvItems.size();
    }

    @Override
    public void onBindViewHolder(TvsViewHolder holder, final int position) {
        final TvsViewHolder finalHolder = holder;

        holder.title.setText(tvItems.get(position).getNum());
        // getNum is parsed with Integer.valueOf, so every number must be a decimal integer string,
        // or binding throws NumberFormatException.
        if(selectedPosition == Integer.valueOf(tvItems.get(position).getNum())) {
            finalHolder.title.setTextColor(ContextCompat.getColor(context, R.color.white));
            finalHolder.title.setBackgroundResource(R.color.categorytxtchoose);

        }else {
            finalHolder.title.setTextColor(ContextCompat.getColor(context, R.color.black));
            finalHolder.title.setBackgroundResource(R.color.white);

        }
        // The listener keeps the position it was bound with; the notifyDataSetChanged below
        // rebinds every row, so listeners are replaced after each accepted tap.
        finalHolder.title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(!clickGuard.isBlocked()) {
                    selectedPosition = Integer.valueOf(tvItems.get(position).getNum());
                    final int tvposition = selectedPosition;
                    // Off the UI thread, it saves the episode number as the video's last one,
                    // keyed by video id. When a device exists, it also saves a cache with the
                    // time, episode number, adapter index, whole list and video, keyed by device
                    // id.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            TuziVideosCacherManager.saveLastTvNum(videoItem.getVid(), tvItems.get(position).getNum());
                            TuziVideoTvControlCacher tuziVideoTvControlCacher = new TuziVideoTvControlCacher();
                            tuziVideoTvControlCacher.setPlaytime(new Date());
                            tuziVideoTvControlCacher.setTvposition(String.valueOf(tvposition));
                            tuziVideoTvControlCacher.setPosition(position);
                            tuziVideoTvControlCacher.setList(tvItems);
                            tuziVideoTvControlCacher.setVideobean(videoItem);
                            if (IControlApplication.getCurrentDevice() != null) {
                                TuziVideosCacherManager.saveTvControlCacher(IControlApplication.getCurrentDevice().getDeviceId(), tuziVideoTvControlCacher);
                            }
                        }
                    }).start();
                    // Built before the device check but only filled and sent for the Tuzi source.
                    final TuziVideoPlayBean tuziVideoPlayBean = new TuziVideoPlayBean();
                    // Everything below, including the highlight refresh and the scroll, runs only
                    // when a current device exists. Without one, only selectedPosition and the
                    // saved last episode change.
                    if (IControlApplication.getCurrentDevice() != null) {
                        // Tuzi source: fills the play bean from the video and the tapped episode,
                        // calls notifyVideoPlay on the UI thread, then sends the bean as a
                        // fastjson string through playVideo on a separate thread.
                        if (videoItem.getVideoSource() == VideoSource.TUZI.getValue()) {
                            tuziVideoPlayBean.setCate(videoItem.getCategory());
                            tuziVideoPlayBean.setName(videoItem.getName());
                            tuziVideoPlayBean.setPic(videoItem.getCover());
                            tuziVideoPlayBean.setPlaytime("0");
                            tuziVideoPlayBean.setPlayType("0");
                            tuziVideoPlayBean.setScore("0");
                            tuziVideoPlayBean.setVid(videoItem.getVid());
                            tuziVideoPlayBean.setVType("1");
                            tuziVideoPlayBean.setSonid(tvItems.get(position).getId());
                            tuziVideoPlayBean.setScore(tvItems.get(position).getSource());
                            tuziVideoPlayBean.setTvid(tvItems.get(position).getNum());
                            SystemUtils.notifyVideoPlay(context);
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    IControlApplication.getCurrentDevice().playVideo(
                                            JSON.toJSONString(tuziVideoPlayBean));
                                }
                            }).start();
                        } else if (videoItem.getVideoSource() == VideoSource.YOUKU.getValue()) {
                            // Youku source: builds an ykew play URI with show id, episode id and
                            // title each passed through Uri.encode, and opens it with the current
                            // video source. Any other source sends nothing but still rebinds and
                            // scrolls below.
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    String ykstr = "ykew://play?showid=" + Uri.encode(videoItem.getVid()) + "&vid=" + Uri.encode(tvItems.get(position).getId()) + "&title=" + Uri.encode(videoItem.getName());
                                    IControlApplication.getCurrentDevice().openVideo(BaseRemoteActivity.sCurrentVideoSource, ykstr);
                                }
                            }).start();
                        }
                        // Rebinds all rows so only the item whose number equals the new
                        // selectedPosition is highlighted.
                        notifyDataSetChanged();
                        // Assumes the RecyclerView uses a LinearLayoutManager; another manager
                        // would fail this cast.
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int firstVisibleitem = layoutManager.findFirstVisibleItemPosition();
                        // The attached child count serves as the number of visible items in the
                        // arithmetic below.
                        int visibleitem = recyclerView.getChildCount();
                        int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                        final int positiondo = position;
                        Log.e("HorizontalAdapter", "firstVisibleitem-" + firstVisibleitem + " visibleitem-" + visibleitem + " totalItemCount-" + totalItemCount);
                        // Scrolling is considered only while items remain past the visible window.
                        // With total 20, first 0 and 5 visible, 0 + 5 < 20, so it goes on; when
                        // everything up to the end is visible, the listener returns.
                        if (firstVisibleitem + visibleitem < totalItemCount) {
                            // The tapped item is at least two past the first visible one, and a
                            // full window still fits after it. The view scrolls to the item before
                            // it: first 3, visible 5, total 20, tapped 6 gives 6 >= 5 and 11 < 20,
                            // so it requests position 5.
                            if (positiondo >= firstVisibleitem + 2 && positiondo + visibleitem < totalItemCount) {
                                final int currentPostnion = positiondo - 1;
                                // Posted, so the scroll runs on a later turn of the UI thread's
                                // queue instead of inside the click handler.
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        recyclerView.getLayoutManager().scrollToPosition(currentPostnion);
                                    }
                                });

                            } else if (positiondo + visibleitem >= totalItemCount) {
                                final int currentPostnion0 = totalItemCount - visibleitem;
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        recyclerView.getLayoutManager().scrollToPosition(currentPostnion0);
                                    }
                                });
                            } else if (positiondo == firstVisibleitem) {
                                if (firstVisibleitem < 1) {
                                    return;
                                }
                                final int currentPostnion1 = firstVisibleitem - 1;
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        recyclerView.getLayoutManager().scrollToPosition(currentPostnion1);
                                    }
                                });

                            }
                        } else {
                            return;
                        }
                    }
                }

            }
        });
    }

    @Override
    public TvsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_tuzivideo_tvs_header, parent,
                false);
        return new TvsViewHolder(itemView);
    }

    //static 防止内存泄漏
    public static class TvsViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public TvsViewHolder(View itemView) {
            super(itemView);

            this.title = itemView.findViewById(butterknife.R.id.title);
        }
    }

    /**
     * Rebinds every row. tvItems is the caller's list reference, so changes made to it outside
     * this adapter show up here.
     */
    public void refresh() {
        notifyDataSetChanged();
    }
}
