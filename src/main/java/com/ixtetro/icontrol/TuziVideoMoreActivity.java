/*
 * Shows a paged grid of video items for the type and category in the launching intent, and loads
 * the next page when the user scrolls to the end. loadData shows a loading indicator, then a
 * worker thread fetches one page of 21 items through TuziVideoApi and TuziVideoConverter. It posts
 * those items to the main thread to append them to the shared items list, updates page and
 * hasMore, and sends a message to handler. handler picks the visible state through showState,
 * clears loading and refreshes the adapter.
 */
package com.ixtetro.icontrol;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elnotra.SingleClickListener;
import com.elnotra.tuzi.entity.TuziVideoBean;
import com.elnotra.tuzi.entity.TuziVideoItemBean;
import com.elnotra.tuzi.impl.TuziVideoApi;
import com.elnotra.tuzi.impl.TuziVideoConverter;
import com.elnotra.util.ScreenUtil;
import com.elnotra.view.TuziVideoGridAdapter;
import com.elnotra.widget.statusbar.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class TuziVideoMoreActivity extends IControlBaseActivity {

    private static final String TAG = "TuziVideoMoreActivity";
    /**
     * These values are passed to showState; any other value falls into its default branch, which
     * shows the error view just as STATE_ERROR does.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_LOADING_MORE = 0;
    public static final int STATE_NORMAL = 1;
    public static final int STATE_LOADING = 2;

    private TuziVideoGridAdapter adapter;

    private String type;
    private String category;
    View loadingView;
    View loadingMoreView;
    View errorView;
    /**
     * Backing list handed to the grid adapter; fetched pages are appended to it on the main thread
     * through handler.post.
     */
    private List<TuziVideoItemBean> items = new ArrayList<>();

    public static final String EXTRA_TYPE = "tvforenotice_type";
    public static final String EXTRA_NAME = "tvforenotice_name";
    public static final String EXTRA_CATEGORY = "tvforenotice_category";
    public static final String EXTRA_SEARCH = "tvforenotice_search";
    public static final String EXTRA_PLAYING = "tvforenotice_playing";
    /**
     * 1-based number of the page to request next; page 1 uses the full-screen loading view and
     * later pages use the loading-more view.
     */
    private int page = 1;
    /**
     * Stays true while a request is in flight, so the scroll listener does not start a second one.
     */
    private boolean loading = false;
    /**
     * Turned false once the page just fetched equals the server's page count, which stops further
     * scroll-triggered loads.
     */
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tuzivideo_more);
        StatusBarUtil.applyTo(this);
        type = getIntent().getStringExtra(EXTRA_TYPE);
        String name = getIntent().getStringExtra(EXTRA_NAME);
        category = getIntent().getStringExtra(EXTRA_CATEGORY);
        // Without a type nothing is wired up or loaded, so only the bare layout is shown.
        if (type == null) return;
        GridView gridview = (GridView) findViewById(R.id.gridview_tv_forenotice);
        // Spacing is two thirds of a grid unit in integer math; for example, a unit of 30 px gives
        // 30 * 2 / 3 = 20 px.
        int spancing = ScreenUtil.getInstance(getApplicationContext()).getGridUnit() * 2 / 3;
        gridview.setHorizontalSpacing(spancing);
        gridview.setVerticalSpacing(spancing);
        gridview.setAdapter(adapter = new TuziVideoGridAdapter(this, items));
        ((TextView) findViewById(R.id.txtview_title)).setText(name);
        ImageButton btnBack = (ImageButton) findViewById(R.id.imgbtn_left);
        btnBack.setBackgroundResource(R.drawable.navbar_back);

        btnBack.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                TuziVideoMoreActivity.this.onBackPressed();
            }
        });
        gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // load the next page once the end of the grid is reached
                if (!loading && hasMore && firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
                    // This fires when the last visible cell is the last item, for example first 12
                    // + visible 9 == total 21. The non-zero total keeps an empty grid from firing,
                    // so the first page comes from onCreate or the error-view retry.
                    loadData();
                }
            }
        });

        findViewById(R.id.rlayout_right_btn).setVisibility(View.GONE);
        loadingView = findViewById(R.id.rlayout_loading);
        loadingMoreView = findViewById(R.id.rlayout_loading_more);
        errorView = findViewById(R.id.rlayout_error_loading);
        // Tapping the error view hides it and requests the same page again.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                loadData();
            }
        });
        loadData();

    }

    /**
     * The result of each fetch is handled here on the main thread, after the append that the
     * worker posted earlier to the same queue.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is the accumulated items list on success, or null after an exception; this
            // local hides the field, and a null or empty list shows the error view.
            List<TuziVideoItemBean> items = (List<TuziVideoItemBean>) msg.obj;

            if (items == null || items.size() == 0) {
                showState(STATE_ERROR);
            } else {
                if (hasMore && page != 2) {
                    showState(STATE_NORMAL);
                } else {
                    showState(STATE_NORMAL);
                }
            }

            // This is the only place loading is cleared, so no new scroll-triggered request starts
            // until this result has been shown.
            loading = false;
            adapter.notifyDataSetChanged();
        }
    };

    private void loadData() {
        loading = true;
        if (page == 1) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingMoreView.setVisibility(View.VISIBLE);
        }
        // The network call and parsing run off the main thread; page is read when the request is
        // built.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                try {
                    loading = true;
                    // Requests 21 items for the current video source, the category, the current
                    // page and the type.
                    TuziVideoBean bean = TuziVideoConverter.parseVideoListResult(BaseRemoteActivity.sCurrentVideoSource, new TuziVideoApi().fetchVideoList(BaseRemoteActivity.sCurrentVideoSource, category, page, 21, type, TuziVideoMoreActivity.this));
                    if (bean != null && bean.getData().getList().size() > 0) {
                        final List<TuziVideoItemBean> fetched = bean.getData().getList();
                        // The append is posted so that the adapter's list changes only on the main
                        // thread; the result message sent below is queued after it.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                TuziVideoMoreActivity.this.items.addAll(fetched);
                            }
                        });
                        // The page values arrive as strings and are parsed to ints. With pages "3"
                        // and page "2", the next request asks for page 3, and once page equals 3
                        // hasMore becomes false. A non-numeric value throws and is handled by the
                        // catch below.
                        if (page == Integer.valueOf(bean.getData().getPages()).intValue()) {
                            TuziVideoMoreActivity.this.hasMore = false;
                        } else {
                            TuziVideoMoreActivity.this.hasMore = true;
                            page = Integer.valueOf(bean.getData().getPage()).intValue() + 1;
                        }
                    } else {
                        // When the first request returns no bean, items becomes a new empty list,
                        // which the handler receives and shows as an error.
                        if (bean == null && page == 1) {
                            TuziVideoMoreActivity.this.items = new ArrayList<TuziVideoItemBean>();
                        }
                    }

                    msg.what = 0;
                    // The whole accumulated list is sent, not only this page, so a later page that
                    // adds nothing still counts as success while earlier items exist.
                    msg.obj = items;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // Any failure, including a null data object or a parse error, reaches the
                    // handler as null and shows the error view.
                    msg.what = 0;
                    msg.obj = null;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void initContentView() {
    }

    /**
     * At most one of the three overlays is made visible (loading, loading-more or error);
     * STATE_NORMAL hides all three.
     */
    public void showState(int i) {
        switch (i) {
            case STATE_ERROR:
                loadingMoreView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                break;
            case STATE_LOADING_MORE:
                loadingMoreView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                break;
            case STATE_NORMAL:
                loadingMoreView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                break;
            case STATE_LOADING:
                loadingMoreView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                break;
            default:
                loadingMoreView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                break;
        }
    }

}
