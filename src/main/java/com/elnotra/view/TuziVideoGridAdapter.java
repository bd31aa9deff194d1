/*
 * Binds video items to grid cells of cover and title and routes a tap through play. play takes one
 * of three paths. A series (more than one episode, with a FragmentActivity as context) pushes its
 * episode list onto the back stack. Otherwise, with a box connected, a Youku video is opened by a
 * link and any other video is sent as a JSON play request. The device calls run on new threads,
 * off the thread that handles the tap.
 */
package com.elnotra.view;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.IControlApplication;
import com.elnotra.tuzi.entity.TuziVideoItemBean;
import com.elnotra.tuzi.entity.TuziVideoPlayBean;
import com.elnotra.tuzi.entity.VideoSource;
import com.elnotra.util.ImageLoader;
import com.ixtetro.icontrol.BaseRemoteActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.TvListFragment;
import com.ixtetro.icontrol.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Videos of a category as a grid of covers with titles. Tapping a series opens its episodes
 * (TvListFragment) over the screen; tapping another video plays it on the connected TV box: a
 * Tuzi video from its start, a Youku video through its play link.
 */
public class TuziVideoGridAdapter extends BaseAdapter {

    private Context context;
    private List<TuziVideoItemBean> videos;

    public TuziVideoGridAdapter(Context context, List<TuziVideoItemBean> videos) {
        this.context = context;
        this.videos = videos == null ? new ArrayList<TuziVideoItemBean>() : videos;
    }

    public void setVideos(List<TuziVideoItemBean> videos) {
        this.videos = videos == null ? new ArrayList<TuziVideoItemBean>() : videos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public TuziVideoItemBean getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_adapter_cell, parent, false);
            // The corner mark is hidden and covers are cropped to fill the cell. Both are set once
            // at inflation and hold for recycled cells.
            convertView.findViewById(R.id.img_cell_mark).setVisibility(View.GONE);
            ((ImageView) convertView.findViewById(R.id.img_cell_icon)).setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        ImageView cover = convertView.findViewById(R.id.img_cell_icon);
        TextView name = convertView.findViewById(R.id.txt_cell_title);
        // Captured by the click listener, so a recycled cell plays the video it now shows.
        final TuziVideoItemBean video = videos.get(position);
        ImageLoader.getInstance(context).loadImage(cover, video.getCover(), R.drawable.loading_picture);
        name.setText(video.getName());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(video);
            }
        });
        return convertView;
    }

    /**
     * Does nothing without a connected box. The box is called on a thread of its own.
     */
    private void play(final TuziVideoItemBean video) {
        // Example: an episode count of 24 opens the episode list, while 1, or text that is not a
        // number, falls through to play the video itself. The fragment is added over the content
        // view and put on the back stack, so Back removes it.
        if (context instanceof FragmentActivity && episodeCount(video) > 1) {
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new TvListFragment(video)).addToBackStack(null).commit();
            return;
        }
        if (IControlApplication.getCurrentDevice() == null) {
            return;
        }
        // Compared with the numeric value of the YOUKU source; every other source takes the JSON
        // request path below.
        if (video.getVideoSource() == VideoSource.YOUKU.getValue()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each query parameter is URI-encoded, so a title with spaces or an ampersand
                    // cannot split the link's query.
                    String ykstr = "ykew://play?showid=" + Uri.encode(String.valueOf(video.getVid())) + "&vid=" + Uri.encode(String.valueOf(video.getYoukuvid())) + "&title=" + Uri.encode(video.getName());
                    IControlApplication.getCurrentDevice().openVideo(BaseRemoteActivity.sCurrentVideoSource, ykstr);
                }
            }).start();
            return;
        }
        // The request carries fixed values: play time, play type and score of zero, and an episode
        // number of 1, with the video's category, name, cover and id.
        final TuziVideoPlayBean playBean = new TuziVideoPlayBean();
        playBean.setCate(video.getCategory());
        playBean.setName(video.getName());
        playBean.setPic(video.getCover());
        playBean.setPlaytime("0");
        playBean.setPlayType("0");
        playBean.setScore("0");
        playBean.setVid(video.getVid());
        playBean.setVType("1");
        playBean.setTvid("1");
        // Called on the tap's thread, before the request thread starts.
        SystemUtils.notifyVideoPlay(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                IControlApplication.getCurrentDevice().playVideo(JSON.toJSONString(playBean));
            }
        }).start();
    }

    /**
     * Reads the episode count text. A null or non-numeric value gives 0, so such a video is never
     * treated as a series.
     */
    private static int episodeCount(TuziVideoItemBean video) {
        try {
            return Integer.parseInt(video.getTnum());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
