/*
 * Shows a paged grid of videos fetched from the video API, using search parameters read from the
 * host activity's intent. loadData fetches the current page on a worker thread and posts the
 * parsed result to the handler. The handler appends items, advances page and hasMore, and switches
 * between the loading, no-result and error views. The grid's scroll listener calls loadData again
 * when the last item shows, guarded by loading and hasMore. Tapping the error view retries the
 * same page.
 */
package com.ixtetro.icontrol;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.elnotra.tuzi.entity.TuziVideoBean;
import com.elnotra.tuzi.entity.TuziVideoItemBean;
import com.elnotra.tuzi.entity.VideoSource;
import com.elnotra.tuzi.impl.TuziVideoApi;
import com.elnotra.tuzi.impl.TuziVideoConverter;
import com.elnotra.util.ScreenUtil;
import com.elnotra.view.TuziVideoGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class TuziVideoMoreFragment extends Fragment {
    /**
     * 
     * 
     * 加载视频更多列表详情
     *
     */
    private static final String TAG = "TuziVideoMoreActivity";

    /**
     * These are intent extra names. onCreateView reads the same strings as literals, and it reads
     * the free search text from "search_text", which has no constant here.
     */
    public static final String CATEGORY_KEY = "search_category";

    public static final String TAG_KEY = "search_tag";

    public static final String ACTOR_KEY = "search_actor";

    public static final String KEYWORD_KEY = "search_keyword";

    public static final String VIDEO_SERVICE_KEY = "search_videoservice";

    public static final String PLAYING_KEY = "tvforenotice_playing";

    public static final String TYPE_KEY = "tvforenotice_type";

    public static final String SEARCH_KEY = "tvforenotice_search";
    private String keyword;
    private String actor;
    private RelativeLayout noFilmLayout;//没有搜索数据时候
    private String category;
    private String searchTag;
    private String videoService;//视频搜索 ：service 的名字

    /**
     * Items asked for per request; the same size goes to both the search and the list calls.
     */
    public static final int PAGE_SIZE = 21;
    /**
     * These are the message codes the worker sends to the handler: 1 for a parsed result, 0 for a
     * failure.
     */
    private static int successWhat = 1;
    private static int failureWhat = 0;

    private TuziVideoGridAdapter adapter;
    private List<TuziVideoItemBean> items = new ArrayList<TuziVideoItemBean>();

    /**
     * This is the next page to request, starting at 1. Page 1 shows the full-screen loading view,
     * and later pages show the loading-more view.
     */
    private int page = 1;

    /**
     * This is true while a request is in flight. The scroll listener checks it so that reaching
     * the bottom does not start a second overlapping request.
     */
    private boolean loading = false;

    private boolean hasMore = true;

    private String searchText;

    View loadingView;
    View loadingMoreView;
    View errorView;


    /**
     * Handler() binds to the looper of the thread that creates the fragment, so its view updates
     * run on that thread and not on the worker.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == successWhat) {
                TuziVideoBean tvs = (TuziVideoBean) msg.obj;
                // Any status other than 200 is treated like a failure: every other state view is
                // hidden and only the error view is shown.
                if (tvs.getStatus() != 200) {
                    loadingMoreView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    noFilmLayout.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                } else {
                    loadingView.setVisibility(View.GONE);
                    loadingMoreView.setVisibility(View.GONE);
                    // An empty list on any page shows the no-film layout and leaves page and
                    // hasMore unchanged.
                    if (tvs.getData().getList().size() > 0) {
                        items.addAll(tvs.getData().getList());

                        if (tvs.getData().getPages() != null) {
                            Log.e("search    pages  ", tvs.getData().getPages());
                        } else {
                            Log.e("search    pages  ", "为空");
                        }

                        // The check uses the local page, and the next page comes from the server's
                        // page field. With pageSize "21" and total "50": page 1 gives 21 < 50, so
                        // page becomes 2. Page 2 gives 42 < 50, so page becomes 3. Page 3 gives 63
                        // >= 50, so hasMore becomes false.
                        if ((page) * Integer.valueOf(tvs.getData().getPageSize()) >= Integer.valueOf(tvs.getData().getTotal())) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                            page = Integer.valueOf(tvs.getData().getPage()) + 1;
                        }

                        // The adapter gets the whole accumulated list each time, not just the new
                        // page.
                        adapter.setVideos(items);
                    } else {
                        noFilmLayout.setVisibility(View.VISIBLE);
                    }
                }
                loading = false;
            } else if (msg.what == failureWhat) {
                loadingView.setVisibility(View.GONE);
                loadingMoreView.setVisibility(View.GONE);
                noFilmLayout.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        }

        ;
    };

    /**
     * Touches views, so it runs on the main thread. loading is set before the worker starts so the
     * scroll listener cannot start another request meanwhile.
     */
    private void loadData() {
        loading = true;
        if (page == 1)
            loadingView.setVisibility(View.VISIBLE);
        else
            loadingMoreView.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                try {
                    loading = true;

                    TuziVideoBean tvs;
                    // Falls back to the TUZI source when BaseRemoteActivity has none selected.
                    VideoSource source = BaseRemoteActivity.sCurrentVideoSource == null ? VideoSource.TUZI : BaseRemoteActivity.sCurrentVideoSource;
                    // Free search text wins when present. In "search_keyword" or "search_actor"
                    // mode the query is the actor, or failing that the keyword. Any other service
                    // name loads a category list. With no service at all it always searches the
                    // free text. Both searches use the VideoName field parameter.
                    if (videoService != null) {

                        if (searchText != null) {//关键字搜索
                            String param = TuziVideoApi.getFieldParam(source, TuziVideoApi.SearchField.VideoName);
                            tvs = TuziVideoConverter.parseVideoSearchResult(source, new TuziVideoApi().searchVideos(source, searchText, param, page, PAGE_SIZE, getActivity()));
                        } else if (videoService.equals("search_keyword") || videoService.equals("search_actor")) {
                            String property = null;
                            if (actor != null) {
                                property = actor;
                            } else if (keyword != null) {
                                property = keyword;
                            }
                            String param = TuziVideoApi.getFieldParam(source, TuziVideoApi.SearchField.VideoName);
                            tvs = TuziVideoConverter.parseVideoSearchResult(source, new TuziVideoApi().searchVideos(source, property, param, page, PAGE_SIZE, getActivity()));
                        } else {
                            // A missing category or tag becomes an empty string. The field stays
                            // that way, so later pages send the same value.
                            if (category == null) {
                                category = "";
                            }
                            if (searchTag == null) {
                                searchTag = "";
                            }
                            tvs = TuziVideoConverter.parseVideoListResult(source, new TuziVideoApi().loadVideoList(source, category, page, PAGE_SIZE, searchTag, getActivity()));
                        }
                    } else {
                        String param = TuziVideoApi.getFieldParam(source, TuziVideoApi.SearchField.VideoName);
                        tvs = TuziVideoConverter.parseVideoSearchResult(source, new TuziVideoApi().searchVideos(source, searchText, param, page, PAGE_SIZE, getActivity()));
                    }


                    // A null parse result is reported as a failure, not as an empty page.
                    if (tvs != null) {
                        msg.what = successWhat;
                        msg.obj = tvs;
                    } else {
                        msg.what = failureWhat;
                        msg.obj = null;
                    }

                    handler.sendMessage(msg);

                } catch (Exception e) {
                    msg.what = failureWhat;
                    msg.obj = null;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    public TuziVideoMoreFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tuzivideosearch, null);
        searchText = getActivity().getIntent().getStringExtra("search_text");
        category = getActivity().getIntent().getStringExtra("search_category");
        searchTag = getActivity().getIntent().getStringExtra("search_tag");
        actor = getActivity().getIntent().getStringExtra("search_actor");
        keyword = getActivity().getIntent().getStringExtra("search_keyword");
        videoService = getActivity().getIntent().getStringExtra("search_videoservice");//视频搜索 service 的名字

        GridView gvForenotice = (GridView) v.findViewById(R.id.gridview_tv_forenotice);

        // Spacing is two-thirds of the grid unit in both directions; for a grid unit of 60 that is
        // 40 px.
        int columnSpace = ScreenUtil.getInstance(getActivity()).getGridUnit() * 2 / 3;
        gvForenotice.setHorizontalSpacing(columnSpace);
        gvForenotice.setVerticalSpacing(columnSpace);

        adapter = new TuziVideoGridAdapter(getActivity(), items);
        gvForenotice.setAdapter(adapter);

        gvForenotice.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last item is visible when first + visible equals total. For example, 12 + 9
                // = 21 of 21 fetches page 2. The zero check keeps an empty grid from firing before
                // the first result; the first load is started directly below.
                if (!loading)
                    if (hasMore)
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            if (totalItemCount != 0)
                                loadData();
                        }
            }

        });

        // These must be assigned before loadData runs below, because loadData and the handler
        // change their visibility.
        loadingView = v.findViewById(R.id.rlayout_loading);
        loadingMoreView = v.findViewById(R.id.rlayout_loading_more);
        errorView = v.findViewById(R.id.rlayout_error_loading);
        noFilmLayout = (RelativeLayout) v.findViewById(R.id.rlayout_no_film);
        // Retry reloads the same page, since page only advances after a successful result.
        errorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                loadData();
            }
        });


        // Loads the first page immediately; further pages come from scrolling.
        loadData();
        return v;
    }

}
