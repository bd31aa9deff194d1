/*
 * Shows course entries as image tiles. Tapping a tile opens that entry's URL through UrlNavigator.
 */
package com.ixtetro.perfect.template;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnotra.util.UrlNavigator;
import com.ixtetro.icontrol.R;
import com.ixtetro.perfect.data.bean.CourseVideo;

import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    List<CourseVideo> videos;

    public VideoAdapter(List<CourseVideo> videos) {
        this.videos = videos;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_diy_video, parent, false);
        return new VideoHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates VideoHolder instances.
        VideoHolder videoHolder = (VideoHolder) holder;

        videoHolder.imgVideo.setImageResource(videos.get(position).getResId());

        // The click uses the position captured at bind time to look up the entry's URL.
        videoHolder.imgVideo.setOnClickListener(v -> {

            UrlNavigator.openCoolPlayUrl(videos.get(position).getUrl());

        });
    }

    @Override
    public int getItemCount() {
        // videos must not be null, since its size is read directly.
        return videos.size();
    }

    /**
     * imgVideo is filled by ButterKnife.bind from the inflated tile.
     */
    static class VideoHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.img_video)
        ImageView imgVideo;

        public VideoHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }
}
