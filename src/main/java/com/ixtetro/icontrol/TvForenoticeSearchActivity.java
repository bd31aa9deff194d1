/*
 * Takes a keyword and, for each channel from getChannels, gets today's programmes either from
 * TvRemoteManager's cache or from a SettingClient load. Matches from all channels go into one
 * shared list, and a shared pending count calls showResults once the last channel has answered.
 * searchNo tags each search so only the latest one fills the EpgForecastFragment set up in
 * initContentView. onPostCreate hooks that fragment's list so a tap opens TvShowActivity with the
 * programme as JSON.
 */
package com.ixtetro.icontrol;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.elnotra.SingleClickListener;
import com.elnotra.app.IControlApplication;
import com.elnotra.db.DbManager;
import com.elnotra.tv.TvRemoteManager;
import com.elnotra.tv.entity.ChannelForenoticeItem;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.client.impl.SettingClient;
import com.ixtetro.tv.entity.ChannelConfig;
import com.ixtetro.tv.entity.ChannelNum;
import com.ixtetro.tv.entity.Forenotice;
import com.ixtetro.tv.entity.TvChannel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import client.ForenoticeApi;

/**
 * Searches today's programmes of the displayed set-top box remote's channels (every known channel
 * when it has no config) by a word of the programme name. Programmes that have ended are left out.
 * The results show in the guide's list page in its search style; tapping one opens the programme.
 */
public class TvForenoticeSearchActivity extends IControlBaseActivity {

    private EditText keywordEdit;
    private EpgForecastFragment resultFragment;
    /**
     * Load answers are posted to the main looper, so collect, the pending count and showResults
     * run on the main thread, like the cached branch that runs from the click.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Counts the searches, so the answers of an older search are dropped.
     */
    private int searchNo = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_forenotice_search);
        StatusBarUtil.setStatusBar(this);
        initContentView();
    }

    @Override
    protected void initContentView() {
        ((TextView) findViewById(R.id.txtview_title)).setText(R.string.txt_info_search);
        findViewById(R.id.rlayout_left_btn).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onBackPressed();
            }
        });
        keywordEdit = (EditText) findViewById(R.id.edittext_forenotice_search);
        findViewById(R.id.btn_forenotice_search).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                search(keywordEdit.getText().toString().trim());
            }
        });

        resultFragment = EpgForecastFragment.newInstance(getString(R.string.txt_info_search));
        resultFragment.setHasChannels(true);
        resultFragment.setHasOperator(true);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.framelayout_forenotice_search, resultFragment);
        // commitNow adds the page before initContentView returns, instead of on a later pass of
        // the main loop.
        transaction.commitNow();
    }

    /**
     * The result page has its view once the screen has started: its rows open the programme.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ListView list = (ListView) resultFragment.getView().findViewById(R.id.classified_forenotices);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows set by showResults come from collect, so getNowForenotice holds the matched
                // programme.
                ChannelForenoticeItem item = (ChannelForenoticeItem) parent.getItemAtPosition(position);
                Intent intent = new Intent(TvForenoticeSearchActivity.this, TvShowActivity.class);
                intent.putExtra(TvShowActivity.INTENT_PARAM_TVFORENOTICE_JSON, JSON.toJSONString(item.getNowForenotice()));
                startActivity(intent);
            }
        });
    }

    /**
     * The channels searched, each with its number in the config when there is one.
     */
    private List<ChannelForenoticeItem> getChannels() {
        // With enabled entries in the displayed remote's config, items follow the entries' order,
        // skip disabled ones and pair each entry with every stored channel of the same id. For
        // example, entries 5 (enabled) and 9 (disabled) give one item for channel 5 with its
        // ChannelNum. With no application instance, remote id, config or entries, every stored
        // channel is taken without a number.
        List<ChannelForenoticeItem> items = new ArrayList<>();
        List<TvChannel> channels = DbManager.getInstance().getAllChannels();
        ChannelConfig config = null;
        if (IControlApplication.peekInstance() != null) {
            int index = IControlApplication.peekInstance().getDisplayedSceneId();
            String remoteId = IControlApplication.peekInstance().getRoomRemoteIdByIndex(index);
            if (remoteId != null) {
                config = DbManager.getInstance().getChannelConfig(remoteId);
            }
        }
        if (config != null && config.getChannelNums() != null && !config.getChannelNums().isEmpty()) {
            for (ChannelNum num : config.getChannelNums()) {
                if (!num.isEnable()) {
                    continue;
                }
                for (TvChannel channel : channels) {
                    if (channel.getId() == num.getChannel_id()) {
                        ChannelForenoticeItem item = new ChannelForenoticeItem();
                        item.setTvChannel(channel);
                        item.setChannelNum(num);
                        items.add(item);
                    }
                }
            }
        } else {
            for (TvChannel channel : channels) {
                ChannelForenoticeItem item = new ChannelForenoticeItem();
                item.setTvChannel(channel);
                items.add(item);
            }
        }
        return items;
    }

    private void search(final String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            Toast.makeText(this, R.string.forenotice_search_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Taken before any request goes out, so once a newer search has started, showResults
        // ignores answers carrying the older number.
        final int no = ++searchNo;
        // One Date is both the day to load and the cut-off for ended programmes, fixed at the
        // moment of the tap.
        final Date today = new Date();
        final List<ChannelForenoticeItem> channels = getChannels();
        final List<ChannelForenoticeItem> results = new ArrayList<>();
        // A one-element array, so the anonymous callbacks can decrement a count they share with
        // this method. It starts at one per channel, and each channel takes one off, either in the
        // cache branch or in its callback.
        final int[] pending = {channels.size()};
        // With no channels the count could never reach zero, so the empty result is shown at once.
        if (channels.isEmpty()) {
            showResults(no, results);
            return;
        }
        for (final ChannelForenoticeItem channel : channels) {
            final int channelId = channel.getTvChannel().getId();
            // A non-null cached list, even an empty one, skips the request and counts down at
            // once. For example, three cached channels out of five leave pending at 2 until the
            // two loads answer.
            List<Forenotice> cached = TvRemoteManager.getInstance(this).getCachedForenotices(today, channelId, null);
            if (cached != null) {
                collect(channel, cached, keyword, today, results);
                if (--pending[0] == 0) {
                    showResults(no, results);
                }
                continue;
            }
            new SettingClient(getApplicationContext()).loadForenotices(today, channelId, new ForenoticeApi.ForenoticeCallback() {
                @Override
                public void onForenoticesResult(final int resultCode, final List<Forenotice> forenotices) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A failed load still counts down and adds nothing, so one channel's
                            // error does not hold back the others' results.
                            if (resultCode == 0) {
                                collect(channel, forenotices, keyword, today, results);
                            }
                            if (--pending[0] == 0) {
                                showResults(no, results);
                            }
                        }
                    });
                }
            });
        }
    }

    private static void collect(ChannelForenoticeItem channel, List<Forenotice> forenotices, String keyword, Date now, List<ChannelForenoticeItem> results) {
        if (forenotices == null) {
            return;
        }
        // Case is ignored by lowering both sides, so the keyword "News" matches "evening news". An
        // entry with a null getPn value never matches.
        String word = keyword.toLowerCase();
        for (Forenotice forenotice : forenotices) {
            if (forenotice.getPn() == null || !forenotice.getPn().toLowerCase().contains(word)) {
                continue;
            }
            // An entry is kept when getEt is null or not before now. For example, an entry with
            // getEt at 20:00 is dropped at 20:05 but kept at 19:55.
            if (forenotice.getEt() != null && forenotice.getEt().before(now)) {
                continue;
            }
            // Each match becomes its own item with the channel and its number, so a channel with
            // two matches gives two rows.
            ChannelForenoticeItem item = new ChannelForenoticeItem();
            item.setTvChannel(channel.getTvChannel());
            item.setChannelNum(channel.getChannelNum());
            item.setNowForenotice(forenotice);
            results.add(item);
        }
    }

    private void showResults(int no, List<ChannelForenoticeItem> results) {
        // Results are dropped here for an older search or a closing screen, after all their
        // answers have been counted.
        if (no != searchNo || isFinishing()) {
            return;
        }
        // An empty result still replaces the list, so the previous search's rows are cleared while
        // the toast shows.
        if (results.isEmpty()) {
            Toast.makeText(this, R.string.forenotice_search_none, Toast.LENGTH_SHORT).show();
        }
        resultFragment.setChannels(results);
        resultFragment.filterChannels(getString(R.string.txt_info_search), results);
    }
}
