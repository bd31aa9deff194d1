/*
 * Shows a video's tv list in a grid, switching between a loading view, an error view and the
 * filled grid. loadData runs on a worker thread. It first takes a cached tvs bean and a cached
 * string for the video's id, and otherwise requests and parses the list from the current video
 * source. Either way it posts a success or error Message to handler, whose handleMessage fills the
 * TvGridAdapter or shows the error view. onCreateView must run before loadData, since it creates
 * the adapter and finds both status views that loadData and the handler touch.
 */
package com.ixtetro.icontrol;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.elnotra.tuzi.entity.TuziVideoItemBean;
import com.elnotra.tuzi.entity.TuziVideoTvsBean;
import com.elnotra.tuzi.entity.TuziVideosCacherManager;
import com.elnotra.tuzi.impl.TuziVideoClient;
import com.elnotra.tuzi.impl.TuziVideoConverter;
import com.elnotra.view.TvGridAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment to show the tv list of a video.
 */
public class TvListFragment extends Fragment {
    /**
     * Cached string for the video's id, set on the worker thread in loadData and passed to the
     * adapter with each list; it stays empty when nothing is cached.
     */
    private String cachedTvs="";
    Handler handler;
    private TuziVideoItemBean videoItem;
    private TvGridAdapter adapter;

    private View loadingView;
    private View errorView;

    /**
     * Message codes that handleMessage tells apart; any other what value is ignored.
     */
    private int successWhat = 1;
    private int errorWhat = 0;

    public TvListFragment(){
        this(null);
    }

    public TvListFragment(TuziVideoItemBean vt){
        videoItem=vt;
        // A Handler built with no Looper argument binds to the thread running this constructor, so
        // handleMessage runs on that thread.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == successWhat) {

                    hideAllLayouts();

                    TuziVideoTvsBean result = (TuziVideoTvsBean) (msg.obj);
                    // A null result or an empty list counts as failure and shows the error view
                    // instead of an empty grid.
                    if (result == null || result.getData().getList().size() == 0) {
                        showErrorLayout();
                    } else {
                        adapter.setTvs(result.getData().getList(), cachedTvs);
                    }

                } else if (msg.what == errorWhat) {
                    showErrorLayout();
                }
            }
        };

    }


    /**
     * Parses each string as an int and returns the largest, starting from 0, so an empty list or
     * all-negative values give 0; e.g. ["3","12","7"] gives 12. A non-numeric entry throws
     * NumberFormatException.
     */
    public int maxValue(List<String> tvs){
        int max = 0;
        for(int i = 0; i < tvs.size(); i++)
        {
            int tmp = Integer.valueOf(tvs.get(i));
            if(max < tmp)
                max = tmp;
        }
        return max;
    }

    public void loadData() {

        showLoading();

        // Without a video there is nothing to request, so the error view shows at once; tapping it
        // retries through this same path.
        if (videoItem == null) {
            showErrorLayout();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                TuziVideoTvsBean result = TuziVideosCacherManager.getCachedVideoTvs(videoItem.getVid());
                String cached_vid = TuziVideosCacherManager.getCachedTvs(videoItem.getVid());


                if (cached_vid != null) {
                    cachedTvs = cached_vid;
                }

                // The network is used only on a cache miss; a cached bean goes straight to the
                // handler as a success.
                if (result == null) {

                    try {
                        String xml = new TuziVideoClient().requestVideoTvs(BaseRemoteActivity.sCurrentVideoSource,
                                videoItem.getVid(), videoItem.getTnum(), getActivity());

                        result = TuziVideoConverter.parseVideoTvsResult(BaseRemoteActivity.sCurrentVideoSource, xml);

                        // The parsed list is cached only when isend is "1", so any other value
                        // makes the next loadData request it again; a null isend throws inside the
                        // try and ends as an error message.
                        if (videoItem.getIsend().equals("1")) {
                            TuziVideosCacherManager.cacheVideoTvs(videoItem.getVid(),
                                    result);
                        }

                        Message msg = new Message();
                        msg.what = successWhat;
                        msg.obj = result;
                        handler.sendMessage(msg);

                    } catch (Exception e) {

                        // Any failure in the request, the parse or the caching posts errorWhat;
                        // handleMessage does not read msg.obj for that code.
                        Message msg = new Message();
                        msg.what = errorWhat;
                        msg.obj = result;
                        handler.sendMessage(msg);
                        e.printStackTrace();

                    }
                } else {
                    // show the cached list
                    Message msg = new Message();
                    msg.what = successWhat;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }
        }).start();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle bundle) {

        View view = inflater.inflate(R.layout.fragment_tvs, null);
        GridView grid_tvs = (GridView) view.findViewById(R.id.fragment_tvs_grid);

        // The adapter starts with an empty list and must exist before loadData runs, since the
        // handler calls setTvs on it.
        adapter = new TvGridAdapter(videoItem, getActivity(), new ArrayList<String>(), cachedTvs);

        loadingView = view.findViewById(R.id.rlayout_loading);
        errorView = view.findViewById(R.id.rlayout_error_loading);

        // Tapping the error view reruns loadData, which shows the loading view again.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        grid_tvs.setAdapter(adapter);


        loadData();

        return view;
    }

    private void hideAllLayouts(){
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    private void showLoading(){
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    private void showErrorLayout(){
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

}
