/*
 * Lists help requests and opens a response or detail screen on tap. updateTabColors restarts
 * loading: it sets pageIndex to -1, increments loadGeneration and requests page 0 with the current
 * sortType. Only the newest such request reaches onListLoaded, which replaces the adapter and sets
 * pageIndex to 0. Reaching the last row while idle requests pageIndex + 1 and appends the result.
 * loadingMore allows one page request at a time, and results from an older generation are dropped.
 */
package com.ixtetro.icontrol;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.IControlApplication;
import com.elnotra.irhelp.IrHelpService;
import com.elnotra.view.IrHelpListAdapter;
import com.ixtetro.icontrol.util.SystemUtils;
import com.ixtetro.remote.entity.UserInfo;
import com.elnotra.util.VariableManager;

import app.callback.RemoteListener;
import model.ApplianceInfo;
import model.HelpItem;
import model.RewardUser;

import java.util.List;

/**
 * List of help requests, paged by scrolling to the end and sorted by time or by points. The
 * fragment's own onListLoaded handles page 0, while later pages use a separate listener that
 * appends.
 */
public class WantListFragment extends Fragment implements RemoteListener.ListingListener, View.OnClickListener {

    private ListView listView;
    private IrHelpListAdapter adapter;

    /**
     * 0 按积分排序
     * 1 按时间排序 （默认）
     */
    private int sortType = 1;
    /**
     * -1 means no first page is loaded, which turns off scroll paging; otherwise this is the last
     * page requested.
     */
    private int pageIndex = -1;

    private TextView dateTab;
    private TextView goldTab;

    private View progressBar;
    /**
     * Used only to spot the last page; it is not sent with the request.
     */
    private static final int PAGE_SIZE = 30;
    private boolean loadingMore = false; // 是否正在加载下一页
    /**
     * Incremented by each reload. Callbacks compare the value they captured, so a page from an
     * older sort or reload is ignored.
     */
    private int loadGeneration = 0;

    /**
     * Request code shared by both child screens; onActivityResult checks only the result code.
     */
    public static int REQUEST_CODE_RESPONSE = 101;
    public static int RESULT_CODE_DONE = 1001;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_want_list, null);

        dateTab = (TextView) view.findViewById(R.id.txtDate);
        goldTab = (TextView) view.findViewById(R.id.txtGold);
        // The initial colors match the default sortType of 1 (time).
        dateTab.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.brilliant_blue));
        goldTab.setTextColor(0xff959595);

        listView = (ListView) view.findViewById(R.id.listWantList);

        listView.setDivider(new ColorDrawable(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.divider_color)));
        listView.setDividerHeight(1);
        progressBar = view.findViewById(R.id.progressBar1);
        view.findViewById(R.id.txtview_loading).setVisibility(View.INVISIBLE);

        progressBar.setVisibility(View.GONE);

        if (SystemUtils.getSdkVersion() >= 11) {
            listView.setSelector(R.drawable.selector_list_item);
        }

        dateTab.setOnClickListener(this);
        goldTab.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ApplianceInfo item = adapter.getItem(position);

                UserInfo userInfo = VariableManager.getInstance().getCurrentUser();
                boolean completed = false;

                // 进入到响应界面
                if (userInfo != null && VariableManager.getInstance().isAppReady() && item.getReward_users() != null && item.getReward_users().size() > 0) {
                    for (RewardUser user : item.getReward_users()) {
                        if (user.getUser_id() == VariableManager.getInstance().getCurrentUser().getId()) {
                            // completed is set before the asynchronous load returns, so the
                            // detail-screen branch below is skipped.
                            completed = true;
                            IrHelpService.loadHelpDetail(item.getId(), new RemoteListener.RemoteInfoListener() {

                                @Override
                                public void onInfoLoaded(int retcode, HelpItem item) {
                                    // The detail may arrive after the fragment has detached; in
                                    // that case nothing is shown.
                                    if (getActivity() == null) {
                                        return;
                                    }

                                    if (retcode == 0 && item != null) {
                                        if (item.getHelpInfo().getReward_users() != null && item.getHelpInfo().getReward_users().size() > 0) {
                                            for (RewardUser user : item.getHelpInfo().getReward_users()) {
                                                // A non-zero confirm id for the current user means a
                                                // response was already confirmed. Only a toast is
                                                // shown and the response screen is not opened.
                                                if (user.getConfirm_response_id() != 0 && user.getUser_id() == VariableManager.getInstance().getCurrentUser().getId()) {
                                                    Toast.makeText(getActivity(), R.string.want_remote_have_confirmed, Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                            }
                                        }
                                        Intent it = new Intent();
                                        it.putExtra("IrHelpWithResponse", JSON.toJSONString(item));
                                        it.setClass(getActivity(), WantRemoteResponseActivity.class);
                                        WantListFragment.this.startActivityForResult(it, REQUEST_CODE_RESPONSE);
                                    } else {
                                        Toast.makeText(getActivity(), R.string.want_remote_get_detail_error, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }
                }

                if (!completed) {
                    Intent intent = new Intent();
                    intent.putExtra("IrHelp", JSON.toJSONString(item));
                    intent.setClass(getActivity(), WantOtherRemoteInfoActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_RESPONSE);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Example: page 0 is loaded, so pageIndex is 0. The user stops scrolling on the
                // last row, pageIndex becomes 1 and page 1 is requested; loadingMore blocks more
                // requests until it returns.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && pageIndex >= 0 && loadingMore == false) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        loadingMore = true;
                        pageIndex++;
                        progressBar.setVisibility(View.VISIBLE);
                        final int generation = loadGeneration;

                        IrHelpService.loadHelpList(new RemoteListener.ListingListener() {

                            @Override
                            public void onListLoaded(int retcode, List<ApplianceInfo> items) {
                                // A stale result only releases loadingMore, because the reload
                                // that made it stale has already reset pageIndex.
                                if (generation != loadGeneration) { loadingMore = false; return; }
                                progressBar.setVisibility(View.GONE);
                                loadingMore = false;

                                if (retcode == 0 && getActivity() != null) {
                                    if (items != null && items.size() > 0) {
                                        adapter.addItems(items);
                                    } else {
                                        // An empty page undoes the increment, so the next scroll
                                        // to the end asks for the same page again.
                                        pageIndex--;
                                    }
                                    // Fewer than 30 items marks the last page: for example, 12
                                    // items are appended and the last-page toast is shown.
                                    if (items == null || items.size() < PAGE_SIZE) {
                                        Toast.makeText(getActivity(), R.string.want_remote_last, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // A failed request also undoes the increment so the page can
                                    // be retried.
                                    pageIndex--;
                                }
                            }
                        }, pageIndex, sortType);

                    }
                }
            }
        });

        updateTabColors();

        return view;
    }

    public WantListFragment() {
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onListLoaded(int retcode, List<ApplianceInfo> items) {
        progressBar.setVisibility(View.GONE);
        if (retcode == 0 && getActivity() != null) {
            if (items != null) {
                pageIndex = 0;
                adapter = new IrHelpListAdapter(getActivity(), items);
                listView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child screen returning RESULT_CODE_DONE triggers a reload from page 0, keeping the
        // current sort.
        if (resultCode == RESULT_CODE_DONE) {// 重新加载列表
            updateTabColors();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txtDate) {
            sortType = 1;
            updateTabColors();
        } else if (v.getId() == R.id.txtGold) {
            // The points tab is ignored until a first list has loaded and created the adapter.
            if (adapter == null) return;
            sortType = 0;

            updateTabColors();
        }
    }

    private void updateTabColors() {
        // Set to -1 before the request so scroll paging stays off until the new page 0 arrives.
        pageIndex = -1;
        progressBar.setVisibility(View.VISIBLE);
        final int generation = ++loadGeneration;
        IrHelpService.loadHelpList(new RemoteListener.ListingListener() {
            @Override
            public void onListLoaded(int retcode, List<ApplianceInfo> items) {
                if (generation == loadGeneration) {
                    WantListFragment.this.onListLoaded(retcode, items);
                }
            }
        }, 0, sortType);
        // The selected tab turns blue and the other turns grey, according to sortType.
        if (sortType == 1) {
            if (dateTab != null && goldTab != null) {
                dateTab.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.brilliant_blue));
                goldTab.setTextColor(0xff959595);
            }
        } else {
            if (dateTab != null && goldTab != null) {
                goldTab.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.brilliant_blue));
                dateTab.setTextColor(0xff959595);
            }
        }
    }
}
