/*
 * Lists other users' help requests page by page. The first page loads when the view is made, and
 * each scroll to the last row asks for the next page. The loading and lastPage flags keep one
 * request in flight and stop paging after an empty page. pageIndex moves on only when a page
 * returns code 0. Tapping a row passes that request as JSON to the answering screen.
 */
package com.ixtetro.perfect.irhelp.diymall;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.elnotra.irhelp.IrHelpService;
import com.elnotra.view.IrHelpListAdapter;
import com.ixtetro.icontrol.R;
import com.ixtetro.perfect.irhelp.response.other.OtherResponseActivity;

import java.util.ArrayList;
import java.util.List;

import app.callback.RemoteListener;
import model.ApplianceInfo;

/**
 * The open help requests of other users, newest first, a page more each time the list is
 * scrolled to its end. Tapping one opens it to be answered with one of the user's remotes.
 */
public class OtherIrHelpLibFragment extends Fragment {

    private static final String ARG_PARAM = "param";

    IrHelpListAdapter adapter;
    ListView listView;
    TextView noneText;
    /**
     * Last page that came back with code 0; the next scroll to the end asks for pageIndex + 1.
     */
    int pageIndex = 0;
    /**
     * True while a request is out, so repeated onScroll calls at the bottom send no duplicates.
     */
    boolean loading = false;
    /**
     * Set once a page returns no items; it stops later pages, but page 0 can still load.
     */
    boolean lastPage = false;

    public static OtherIrHelpLibFragment newInstance(String param) {
        OtherIrHelpLibFragment fragment = new OtherIrHelpLibFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM, param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_other_irhelp_lib, container, false);
        listView = (ListView) view.findViewById(R.id.list_irhelp_requests);
        noneText = (TextView) view.findViewById(R.id.text_irhelp_none);
        noneText.setText(R.string.want_remote_last);
        // Hidden until a page answers, so the empty text does not flash before the first load.
        noneText.setVisibility(View.GONE);
        adapter = new IrHelpListAdapter(getActivity(), new ArrayList<ApplianceInfo>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(getActivity(), OtherResponseActivity.class);
                intent.putExtra(OtherResponseActivity.EXTRA_IRHELP_INFO, JSON.toJSONString(adapter.getItem(position)));
                startActivity(intent);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {
            }

            @Override
            public void onScroll(AbsListView absListView, int first, int visible, int total) {
                // total > 0 skips an empty list. For example, first 10, visible 5 and total 15
                // means the last row is on screen.
                if (total > 0 && first + visible >= total) {
                    loadPage(pageIndex + 1);
                }
            }
        });
        loadPage(0);
        return view;
    }

    private void loadPage(final int page) {
        if (loading || (page > 0 && lastPage)) {
            return;
        }
        loading = true;
        IrHelpService.loadHelpList(new RemoteListener.ListingListener() {
            @Override
            public void onListLoaded(int code, List<ApplianceInfo> items) {
                loading = false;
                // loading is cleared before this check, so a failed reply does not block later
                // pages. Nothing is touched once the fragment has left its activity.
                if (getActivity() == null || code != 0) {
                    return;
                }
                pageIndex = page;
                if (items == null || items.isEmpty()) {
                    lastPage = true;
                } else {
                    adapter.addItems(items);
                }
                // Shown only while no page has added any item.
                noneText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        }, page, IrHelpService.SORT_BY_TIME);
    }
}
