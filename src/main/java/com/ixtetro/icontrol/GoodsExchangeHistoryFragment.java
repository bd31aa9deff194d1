/*
 * A fragment form of the paged exchange-record list: it loads records for the order type from its
 * newInstance arguments through PayManager and shows them in an XListView through an inline
 * BaseAdapter. Changes to page and records run through mainHandler, which is created in onCreate
 * before onCreateView issues the first load. onLoadMore advances page and onRefresh resets it.
 * Unlike the activity, a failed load always steps page back, floored at 0, and leaves the shown
 * refresh time unchanged.
 */
package com.ixtetro.icontrol;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.callback.DeviceCallback;
import com.elnotra.pay.PayManager;
import com.markmao.pulltorefresh.widget.XListView;
import com.ixtetro.mall.entity.ExchangeRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GoodsExchangeHistoryFragment extends Fragment implements XListView.IXListViewListener {

    @BindView(R.id.listview_history)
    XListView mListviewHistory;


    /**
     * Index of the most recently requested page. It starts at 0 and is kept at or above 0.
     */
    private int page = 0;
    /**
     * Stays null until the first successful load. The adapter treats null as an empty list.
     */
    private List<ExchangeRecord> records;
    /**
     * Formatter in the default locale, shared by every row and used from getView on the main
     * thread.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Replaced in onCreate by the argument value, which is 0 if the key is missing.
     */
    private int orderType = 100003;
    /**
     * Main-looper handler that serializes state changes. It must exist before onLoadMore or a load
     * callback runs.
     */
    private Handler mainHandler;

    // 上拉加载更多
    @Override
    public void onLoadMore() {
        // Posted to the main thread so that page and records change on one thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Example: at page 1 with 35 records, 35 >= 20, so the next page is requested; at
                // page 2 with 35 records, 35 < 40, so only the footer is stopped.
                if (records == null || records.size() >= page * 20) {
                    // An empty or missing list requests page 0 again instead of advancing. With 20
                    // records at page 0, page becomes 1.
                    if (records != null && records.size() != 0) {
                        page++;
                    } else {
                        page = 0;
                    }
                    loadPage(page, false);
                } else {
                    // Stops the indicators and updates the time, although nothing was requested.
                    finishLoadingAndUpdateTime();
                }
            }
        });
    }

    /**
     * Caches a row's four TextViews so that recycled rows skip findViewById.
     */
    private class GoodsExchangeHolder {
        TextView nameView;
        TextView timeView;
        TextView phoneView;
        TextView addressView;
    }


    /**
     * Reads the records field on each call, so a list swapped in by loadPage appears after
     * notifyDataSetChanged.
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
            GoodsExchangeHolder holder;
            View view;
            if (convertView == null) {
                holder = new GoodsExchangeHolder();
                // Inflated with the fragment's context and no parent. A recycled row instead gets
                // its holder back from the tag set below.
                view = LayoutInflater.from(getContext()).inflate(R.layout.exchange_histroy_item, null);
                holder.nameView = view.findViewById(R.id.txtview_name);
                holder.timeView = view.findViewById(R.id.txtview_time);
                holder.phoneView = view.findViewById(R.id.txtview_phone);
                holder.addressView = view.findViewById(R.id.txtview_address);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (GoodsExchangeHolder) view.getTag();
            }
            // Only reached when getCount is above 0, so records is non-null here.
            holder.nameView.setText(records.get(position).getName());
            holder.phoneView.setText(records.get(position).getPhone());
            holder.timeView.setText(timeFormat.format(records.get(position).getTime()));
            holder.addressView.setText(records.get(position).getAddress());
            return view;
        }
    };

    /**
     * Requests page p for orderType. With refresh set, the result replaces records; otherwise it
     * is appended. The callback's work is posted through mainHandler.
     */
    private void loadPage(int p, boolean refresh) {
        PayManager.getInstance().getExchangeHistory(orderType, p, new DeviceCallback.HistoryListCallback() {
            @Override
            public void onHistoryLoaded(final int code, final List<ExchangeRecord> records_) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 0) {
                            // The first success or a refresh adopts the returned list, which may
                            // be null. Later loads append, and a null page is skipped.
                            if (records == null || refresh) {
                                records = records_;
                            } else {
                                if (records_ != null)
                                    records.addAll(records_);
                            }
                            // The adapter is attached if missing; otherwise only a redraw is
                            // requested.
                            if (mListviewHistory.getAdapter() == null) {
                                mListviewHistory.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            finishLoadingAndUpdateTime();
                        } else {
                            // Stepping back makes the next load-more ask for the same page again,
                            // and page never drops below 0. Example: if page 3 fails, page becomes
                            // 2, and the next onLoadMore requests 3 again when at least 40 records are
                            // held.
                            page = page == 0 ? 0 : page - 1;
                            Toast.makeText(getContext(), R.string.get_something_failed, Toast.LENGTH_SHORT).show();
                            // Stops the indicators but keeps the previously shown refresh time.
                            mListviewHistory.stopRefresh();
                            mListviewHistory.stopLoadMore();
                        }
                    }
                });
            }
        });
    }



    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment GoodsExchangeHistoryFragment.
     */
    public static GoodsExchangeHistoryFragment newInstance(int orderType) {
        // Passes orderType through arguments, which onCreate reads back under the same key.
        GoodsExchangeHistoryFragment fragment = new GoodsExchangeHistoryFragment();
        Bundle args = new Bundle();
        args.putInt("orger_type", orderType);

        fragment.setArguments(args);
        return fragment;
    }

    public GoodsExchangeHistoryFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void finishLoadingAndUpdateTime() {
        mListviewHistory.stopRefresh();
        mListviewHistory.stopLoadMore();
        mListviewHistory.setRefreshTime(getRefreshTime());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt gives 0 when the key is absent.
            orderType = getArguments().getInt("orger_type");


        }
        // Created here so it is ready before onCreateView starts the first load.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_goods_exchange_history, container, false);
        ButterKnife.bind(this, view);

        // Pull-down refresh and automatic load-more are off, leaving only pull-up load-more.
        mListviewHistory.setPullRefreshEnable(false);
        mListviewHistory.setPullLoadEnable(true);
        mListviewHistory.setAutoLoadEnable(false);
        mListviewHistory.setXListViewListener(this);
        mListviewHistory.setRefreshTime(getRefreshTime());
        // Attached before data arrives, so the callback usually takes the notifyDataSetChanged
        // branch.
        mListviewHistory.setAdapter(adapter);
        // Requests the current page, which is 0 on first creation, in append mode.
        loadPage(page, false);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onRefresh() {
        // Starts over at page 0, and the result replaces the whole list.
        page = 0;
        loadPage(page, true);
    }

    /**
     * Builds a new formatter on each call and formats the current time as month-day hour:minute,
     * using Locale.CHINA.
     */
    private String getRefreshTime() {
        Date d = new Date();
        SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return sdf1.format(d);
    }
}
