/*
 * Parses the channel JSON from the intent for the title, then wires three day tabs that each put a
 * new TvForenoticeListFragment for their day into the list frame. showDay is the single path that
 * colours the tabs and swaps the fragment. selectedDay makes a tap on the current tab do nothing,
 * and today is shown first.
 */
package com.ixtetro.icontrol;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.elnotra.SingleClickListener;
import com.elnotra.view.fragment.TvForenoticeListFragment;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.tv.entity.TvChannel;

/**
 * The programmes of one channel (given as JSON in "com.ixtetro.icontrol.forenotice_for_channel_json")
 * for today, tomorrow or the day after, one TvForenoticeListFragment per day; the day tabs switch
 * between them. The fragment reads the channel from this screen's intent.
 */
public class TvForenoticeForChannelListActivity extends IControlBaseActivity {

    private TextView[] dayTabs;
    /**
     * Starts at -1, which matches no tab, so the first showDay(0) call always runs.
     */
    private int selectedDay = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_forenotice_for_channel_list);
        StatusBarUtil.setStatusBar(this);
        initContentView();
    }

    @Override
    protected void initContentView() {
        TextView titleView = (TextView) findViewById(R.id.txtview_title);
        String json = getIntent().getStringExtra(TvForenoticeListFragment.EXTRA_CHANNEL_JSON);
        // A missing extra gives a null channel instead of a parse of null; that case and a channel
        // without a name both leave the title empty.
        TvChannel channel = json == null ? null : JSON.parseObject(json, TvChannel.class);
        titleView.setText(channel == null || channel.getName() == null ? "" : channel.getName());

        findViewById(R.id.rlayout_left_btn).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onBackPressed();
            }
        });

        dayTabs = new TextView[]{
                (TextView) findViewById(R.id.txtview_day_today),
                (TextView) findViewById(R.id.txtview_day_tomorrow),
                (TextView) findViewById(R.id.txtview_day_after_tomorrow)
        };
        for (int i = 0; i < dayTabs.length; i++) {
            // Copied to a final local so each listener keeps its own index: 0, 1 or 2.
            final int day = i;
            dayTabs[i].setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    showDay(day);
                }
            });
        }
        showDay(0);
    }

    /**
     * day: 0 today, 1 tomorrow, 2 the day after.
     */
    private void showDay(int day) {
        if (day == selectedDay) {
            return;
        }
        selectedDay = day;
        for (int i = 0; i < dayTabs.length; i++) {
            // Only the tab matching day gets the highlight; the others are reset to the plain
            // colour, so one tab is highlighted at a time.
            dayTabs[i].setTextColor(ContextCompat.getColor(this, i == day ? R.color.brilliant_blue : R.color.color_494c5a));
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A new fragment is made on every switch, so going away from a day and back rebuilds it.
        // commitAllowingStateLoss lets the swap go through even after state has been saved.
        transaction.replace(R.id.framelayout_forenotice_list, new TvForenoticeListFragment(day));
        transaction.commitAllowingStateLoss();
    }
}
