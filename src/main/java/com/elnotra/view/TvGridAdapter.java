/*
 * Binds a series' episodes to a grid of number cells and plays the tapped one. Until setTvs
 * supplies the full episode list, the cells come from the bare numbers given to the constructor.
 * lastTv is shared by binding and play: a tap sets it and redraws at once, so the highlight moves
 * before any background work finishes. play then saves the choice on one thread and, with a box
 * connected, sends the request on another, as a Youku link or a JSON play request.
 */
package com.elnotra.view;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The episodes of a series as a grid of numbers; the episode watched last is highlighted. Tapping
 * an episode remembers it and plays it on the connected TV box.
 */
public class TvGridAdapter extends BaseAdapter {

    private TuziVideoItemBean videoItem;
    private Context context;
    private List<TuziVideoTvsItemBean> tvItems = new ArrayList<>();
    private String lastTv;

    /**
     * @param tvNums  episode numbers to show before the episode list is loaded
     * @param lastTv the number of the episode watched last, or ""
     */
    public TvGridAdapter(TuziVideoItemBean videoItem, Context context, List<String> tvNums, String lastTv) {
        this.videoItem = videoItem;
        this.context = context;
        // Compared as text with each episode's number in getView to pick the highlighted cell.
        this.lastTv = lastTv;
        if (tvNums != null) {
            // Each placeholder item gets only its number set.
            for (String num : tvNums) {
                TuziVideoTvsItemBean item = new TuziVideoTvsItemBean();
                item.setNum(num);
                tvItems.add(item);
            }
        }
    }

    public void setTvs(List<TuziVideoTvsItemBean> tvItems, String lastTv) {
        // The caller's list is kept, not copied; a null list becomes empty.
        this.tvItems = tvItems == null ? new ArrayList<TuziVideoTvsItemBean>() : tvItems;
        this.lastTv = lastTv;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tvItems.size();
    }

    @Override
    public TuziVideoTvsItemBean getItem(int position) {
        return tvItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_tuzivideo_tvs_header, parent, false);
        }
        TextView title = convertView.findViewById(R.id.title);
        final TuziVideoTvsItemBean tv = tvItems.get(position);
        title.setText(tv.getNum());
        // Both branches set text colour and background because cells are recycled; without the
        // else, a reused cell would keep an earlier highlight. A null number never matches, so
        // that cell is never highlighted.
        if (tv.getNum() != null && tv.getNum().equals(lastTv)) {
            title.setTextColor(ContextCompat.getColor(context, R.color.white));
            title.setBackgroundResource(R.color.categorytxtchoose);
        } else {
            title.setTextColor(ContextCompat.getColor(context, R.color.black));
            title.setBackgroundResource(R.color.white);
        }
        // Bound to the title, the view that carries the colours. It is rebound on each call, so
        // the captured position matches the episode the cell now shows.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(position);
            }
        });
        return convertView;
    }

    /**
     * The episode is remembered even without a connected box; it is only played with one.
     */
    private void play(final int position) {
        final TuziVideoTvsItemBean tv = tvItems.get(position);
        // Set on the calling thread before any other work, so the redraw right after already
        // highlights this episode.
        lastTv = tv.getNum();
        notifyDataSetChanged();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The last episode is saved by video id whether or not a box is connected.
                TuziVideosCacherManager.saveLastTvNum(videoItem.getVid(), tv.getNum());
                if (IControlApplication.getCurrentDevice() != null) {
                    // With a box connected, a control record is stored under its device id. The
                    // record holds the play time, episode number, position, the current episode
                    // list and the video.
                    TuziVideoTvControlCacher cacher = new TuziVideoTvControlCacher();
                    cacher.setPlaytime(new Date());
                    cacher.setTvposition(tv.getNum());
                    cacher.setPosition(position);
                    cacher.setList(tvItems);
                    cacher.setVideobean(videoItem);
                    TuziVideosCacherManager.saveTvControlCacher(IControlApplication.getCurrentDevice().getDeviceId(), cacher);
                }
            }
        }).start();
        // Without a box, nothing is sent; only the save above happens.
        if (IControlApplication.getCurrentDevice() == null) {
            return;
        }
        if (videoItem.getVideoSource() == VideoSource.YOUKU.getValue()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The episode's id is passed as the Youku vid, alongside the series id and
                    // title, all URI-encoded.
                    String ykstr = "ykew://play?showid=" + Uri.encode(videoItem.getVid()) + "&vid=" + Uri.encode(tv.getId()) + "&title=" + Uri.encode(videoItem.getName());
                    IControlApplication.getCurrentDevice().openVideo(BaseRemoteActivity.sCurrentVideoSource, ykstr);
                }
            }).start();
            return;
        }
        final TuziVideoPlayBean playBean = new TuziVideoPlayBean();
        playBean.setCate(videoItem.getCategory());
        playBean.setName(videoItem.getName());
        playBean.setPic(videoItem.getCover());
        playBean.setPlaytime("0");
        playBean.setPlayType("0");
        playBean.setVid(videoItem.getVid());
        playBean.setVType("1");
        // Unlike the single-video grid, the request names the episode: its id as sonid, its source
        // as score and its number as tvid.
        playBean.setSonid(tv.getId());
        playBean.setScore(tv.getSource());
        playBean.setTvid(tv.getNum());
        SystemUtils.notifyVideoPlay(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                IControlApplication.getCurrentDevice().playVideo(JSON.toJSONString(playBean));
            }
        }).start();
    }
}
