/*
 * Shows a paged list of exchange records for one order type, which is read from the launching
 * intent, fetched through PayManager and drawn into an XListView by an inline BaseAdapter. The
 * fields page, records and orderType are shared state. onLoadMore and onRefresh choose the page
 * number, and loadPage's callback replaces or extends records on the UI thread. onCreate must bind
 * the views before the first loadPage, because the callback touches the list view.
 */
package com.ixtetro.icontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.callback.DeviceCallback;
import com.elnotra.pay.PayManager;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.markmao.pulltorefresh.widget.XListView;
import com.ixtetro.mall.entity.ExchangeRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists exchange records page by page. onLoadMore loads the next page and onRefresh reloads from
 * page 0; both are reached through the XListView listener set in onCreate.
 */
public class ExchangeHistoryActivity extends BaseActivity implements XListView.IXListViewListener {

    @BindView(R.id.txtview_title)
    TextView mTxtviewTitle;
    @BindView(R.id.rlayout_left_btn)
    RelativeLayout mRlayoutLeftBtn;
    @BindView(R.id.listview_history)
    XListView mListviewHistory;

    /**
     * Index of the most recently requested page. It starts at 0; onLoadMore raises it, onRefresh
     * resets it, and a failed load-more steps it back.
     */
    private int page = 0;
    /**
     * Stays null until the first successful load. The adapter treats null as an empty list.
     */
    private List<ExchangeRecord> records;
    /**
     * Formatter in the default locale, shared by every row and used only from getView on the UI
     * thread.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Overwritten in onCreate from the intent extra, which falls back to this same value when
     * absent.
     */
    private int orderType = 100003;

    // 上拉加载更多
    @Override
    public void onLoadMore() {
        // Posted to the UI thread so that page and records are read and written on the same thread
        // as loadPage's callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example: at page 2 with 35 records held, 35 < 40, so no request is sent; with 40
                // held, page becomes 3 and page 3 is requested. While records is still null, a
                // request is always sent.
                if (records == null || records.size() >= page * 20) {
                    // page is advanced before the result arrives and is stepped back if the request
                    // fails.
                    page++;
                    loadPage(page, false);
                } else {
                    // Stops the footer even though nothing was requested, so the loading indicator
                    // does not stay visible.
                    finishLoadingAndUpdateTime();
                }
            }
        });
    }

    /**
     * Caches the four TextViews of a row so that recycled rows skip findViewById.
     */
    private class ExchangeHistoryHolder {
        TextView nameView;
        TextView timeView;
        TextView phoneView;
        TextView addressView;
    }


    /**
     * Reads the records field on every call, so a list swapped in by loadPage shows up after the
     * next notifyDataSetChanged.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return records == null ? 0 : records.size();
        }

        @Override
        public Object getItem(int position) {
            return records == null ? null : records.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so row ids carry no meaning here.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ExchangeHistoryHolder holder;
            View view;
            // A new row is inflated and its holder is stored as the tag; a recycled row gets its
            // holder back from that tag.
            if (convertView == null) {
                holder = new ExchangeHistoryHolder();
                view = LayoutInflater.from(ExchangeHistoryActivity.this).inflate(R.layout.exchange_histroy_item, null);
                holder.nameView = view.findViewById(R.id.txtview_name);
                holder.timeView = view.findViewById(R.id.txtview_time);
                holder.phoneView = view.findViewById(R.id.txtview_phone);
                holder.addressView = view.findViewById(R.id.txtview_address);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ExchangeHistoryHolder) view.getTag();
            }
            // records is non-null here, because getCount returns 0 while it is null and so no rows
            // are asked for.
            holder.nameView.setText(records.get(position).getName());
            holder.phoneView.setText(records.get(position).getPhone());
            holder.timeView.setText(timeFormat.format(records.get(position).getTime()));
            holder.addressView.setText(records.get(position).getAddress());
            return view;
        }
    };

    /**
     * Requests page p for orderType. With refresh set, the result replaces records; otherwise it
     * is appended. The callback's work is posted to the UI thread before any state or view is
     * touched.
     */
    private void loadPage(int p, boolean refresh) {
        PayManager.getInstance().getExchangeHistory(orderType, p, new DeviceCallback.HistoryListCallback() {
            @Override
            public void onHistoryLoaded(final int code, final List<ExchangeRecord> records_) {
                runOnUiThread(() -> {
                    if (code == 0) {
                        // The first success or a refresh adopts the returned list as is, which may
                        // be null and then leaves the list empty. Later loads append, and a null
                        // page is skipped.
                        if (records == null || refresh) {
                            records = records_;
                        } else {
                            if (records_ != null)
                                records.addAll(records_);
                        }
                        // The adapter is attached if none is set yet; otherwise only a redraw is
                        // requested.
                        if (mListviewHistory.getAdapter() == null) {
                            mListviewHistory.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                        finishLoadingAndUpdateTime();
                    } else {
                        // On failure records stays as it was, a failed load-more page is requested
                        // again next time, and a message is shown.
                        if (!refresh && page == p && p > 0) {
                            // The check page == p leaves page alone when a refresh or a newer
                            // load-more has moved it since this request. Example: p 2 failing
                            // while page is still 2 sets page to 1.
                            page--;
                        }
                        Toast.makeText(ExchangeHistoryActivity.this, R.string.get_something_failed, Toast.LENGTH_SHORT).show();
                        finishLoadingAndUpdateTime();
                    }
                });

            }
        });
    }

    /**
     * Stops both the refresh and the load-more indicators, because either one may be running, then
     * stamps the current time.
     */
    private void finishLoadingAndUpdateTime() {
        mListviewHistory.stopRefresh();
        mListviewHistory.stopLoadMore();
        mListviewHistory.setRefreshTime(getRefreshTime());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_history);
        StatusBarUtil.setStatusBar(this);
        ButterKnife.bind(this);

        // The key must match the one used by whoever starts this activity; if the extra is
        // missing, 100003 is kept.
        orderType = getIntent().getIntExtra("orger_type", 100003);

        mRlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mTxtviewTitle.setText(R.string.exchange_history);

        // Pull-down refresh is off, while pull-up and automatic load-more are on.
        mListviewHistory.setPullRefreshEnable(false);
        mListviewHistory.setPullLoadEnable(true);
        mListviewHistory.setAutoLoadEnable(true);
        mListviewHistory.setXListViewListener(this);
        mListviewHistory.setRefreshTime(getRefreshTime());
        // Attached before any data arrives, so loadPage's callback normally takes the
        // notifyDataSetChanged branch.
        mListviewHistory.setAdapter(adapter);
        // First request for page 0. records is still null, so the result replaces it even though
        // refresh is false.
        loadPage(page, false);
    }

    @Override
    public void onRefresh() {
        // Starts over at page 0, and the result replaces the whole list.
        page = 0;
        loadPage(page, true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs each time the window regains focus, for example when returning from another screen.
        if (hasFocus) {
            mListviewHistory.autoRefresh();
        }

    }

    /**
     * Builds a new formatter on each call and returns the current time as month-day hour:minute,
     * using Locale.CHINA.
     */
    private String getRefreshTime() {
        Date d = new Date();
        SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return sdf1.format(d);
    }
}
