/*
 * Shows the user's HelpItem records in a RecyclerView and swaps to an empty layout when
 * MyHelpListPresenter reports none. Records reload on every resume and every time the fragment is
 * unhidden, unless it is hidden. They also reload on an EventBus event with id 61000. Tapping a
 * record opens MyResponseActivity with the record's help info as JSON, and both DIY buttons open
 * RequestDetailActivity. EventBus registration follows the view: it starts in onCreateView and
 * ends in onDestroyView.
 */
package com.ixtetro.perfect.irhelp.want;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.ActivityTracker;
import com.elnotra.app.Event;
import com.elnotra.view.LoadingDialog;
import com.ixtetro.icontrol.R;
import com.ixtetro.perfect.irhelp.request.RequestDetailActivity;
import com.ixtetro.perfect.irhelp.response.self.MyResponseActivity;

import java.util.ArrayList;
import java.util.List;

import model.HelpItem;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyHelpListFragment extends Fragment implements MyHelpListContract.MyHelpListView {


    @BindView(R.id.recycler_records)
    RecyclerView recyclerRecords;
    @BindView(R.id.btn_diy)
    Button btnDiy;
    @BindView(R.id.llayout_none)
    LinearLayout llayoutNone;
    @BindView(R.id.card_diy)
    CardView cardDiy;

    MyIrHelpAdapter adapter;//记录集合
    RecyclerView.LayoutManager layoutManager;//布局管理器
    LoadingDialog loadingDialog;//加载框
    MyHelpListContract.HelpListPresenter presenter;
    /**
     * Holds the last onHiddenChanged value, so onResume does not reload while another fragment
     * covers this one.
     */
    private boolean hidden = false;


    public static MyHelpListFragment newInstance(){
        MyHelpListFragment fragment = new MyHelpListFragment();
        return fragment;
    }


    @Override
    public void showRecords(List<HelpItem> helpItemList) {
        recyclerRecords.setVisibility(View.VISIBLE);
        llayoutNone.setVisibility(View.GONE);
        cardDiy.setVisibility(View.VISIBLE);
        adapter.setData(helpItemList);
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoading() {

        if(loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), R.style.CustomProgressDialog);
            loadingDialog.setMessage(R.string.ott_loading);
        }

        if(loadingDialog != null){
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showEmptyState() {
        llayoutNone.setVisibility(View.VISIBLE);
        recyclerRecords.setVisibility(View.GONE);
        cardDiy.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_help_list, container, false);
        ButterKnife.bind(this, view);
        // This registration is paired with the unregister in onDestroyView, so each view lifetime
        // registers exactly once.
        EventBus.getDefault().register(this);

        // The adapter starts empty and gets its rows only through showRecords.
        adapter = new MyIrHelpAdapter(new ArrayList<HelpItem>(), new MyIrHelpAdapter.OnRecordClickListener() {
            @Override
            public void onRecordClick(HelpItem recordInfo) {
                Intent intent;
                intent = new Intent(getActivity(), MyResponseActivity.class);
                intent.putExtra("intent_param_irhelp_info", JSON.toJSONString(recordInfo.getHelpInfo()));
                startActivity(intent);
            }

        });
        //The Layout manager sets the order in which child elements are added at runtime.
        //This layout manager aligns the child below the previous child, in the order in
        //which the child is added to or removed from the container.
        layoutManager = new LinearLayoutManager(getContext());
        recyclerRecords.setAdapter(adapter);
        recyclerRecords.setLayoutManager(layoutManager);
        // The presenter is created last, after the adapter and layout manager exist, because its
        // callbacks fill the adapter.
        presenter = new MyHelpListPresenter(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        // The dialog is hidden and dropped with the view, and showLoading builds a new one for the
        // next view.
        hideLoading();
        loadingDialog = null;
        super.onDestroyView();

        EventBus.getDefault().unregister(this);
    }



    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * 处理订单结果事件
     * @param event 包含订单号
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        // Data is cast to Long and extra to Integer, so an event of this id carrying other types
        // or nulls throws.
        if (event.getId() == 61000) {
            long oid = (Long) event.getData();// 订单编号
            int isQualified = (Integer) event.getExtra();
            // The order result is reported only when the flag is positive and the number is
            // nonzero: data 0 with extra 1 skips the report but still reloads.
            if (isQualified > 0 && oid != 0) {
                ActivityTracker.onOrderResult(getActivity(), String.valueOf(oid));
            }
            presenter.loadRecords(true);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        // The presenter is null until onCreateView has run, so earlier visibility changes do
        // nothing.
        if(!hidden && presenter!=null) {
            if(adapter!=null) {
                // Existing rows are redrawn at once, before the presenter's reload replaces them.
                adapter.notifyDataSetChanged();
            }
            presenter.loadRecords(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(!hidden && presenter!=null) {
            if(adapter!=null) {
                adapter.notifyDataSetChanged();
            }
            presenter.loadRecords(false);
        }
    }

    @OnClick({R.id.btn_diy, R.id.btn_card_diy})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_diy:
            // Both DIY buttons lead to the same request screen.
            case R.id.btn_card_diy:
                    startActivity(new Intent(getActivity(), RequestDetailActivity.class));
            break;
        }
    }
}
