/*
 * Lists the channels configured for the remote of the displayed scene and shows each channel's
 * current programme. loadChannels reads the channel config, the remote and all TV channels from
 * DbManager, then joins them by channel id into channelList, which the adapter displays. Each
 * onResume registers for EventBus events and reloads the current forenotices, attaching each one
 * to its channel item before refreshing the adapter; onPause unregisters. The right text button
 * opens TvProgramActivity.
 */
package com.ixtetro.icontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.db.DbManager;
import com.elnotra.tv.TvRemoteManager;
import com.elnotra.tv.entity.ChannelForenoticeItem;
import com.elnotra.view.ChannelSendSignalView;
import com.elnotra.view.ForenoticeChannelAdapter;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.tv.entity.ChannelConfig;
import com.ixtetro.tv.entity.ChannelNum;
import com.ixtetro.tv.entity.Forenotice;
import com.ixtetro.tv.entity.TvChannel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 查看某个频道（遥控器）的预告活动类
 */
public class TvForenoticeChannelActivity extends BaseActivity {

	@BindView(R.id.rlayout_left_btn) RelativeLayout rlayout_left_btn;
	@BindView(R.id.txtview_title) TextView txtviewTitle;
	@BindView(R.id.imgbtn_right) ImageButton imgbtnRight;
	@BindView(R.id.rlayout_right_btn) RelativeLayout rlayoutRightBtn;
	@BindView(R.id.txtbtn_right) TextView txtbtnRight;
	@BindView(R.id.list_channel) ListView mListChannel;
	@BindView(R.id.layout_progress_loading) RelativeLayout mRlayoutLoading;
	@BindView(R.id.channel_send_view) ChannelSendSignalView mChannelSendView;

	private Remote remote;
	private ChannelConfig channelInfo;
	private List<ChannelForenoticeItem> channelList = new ArrayList<>();
	private ForenoticeChannelAdapter adapter;
	/**
	 * loadChannels replaces this with the config's own list, and that list is what the adapter
	 * receives.
	 */
	List<ChannelNum> channelNums = new ArrayList<ChannelNum>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tv_forenotice_channel);
		StatusBarUtil.applyTo(TvForenoticeChannelActivity.this);
		ButterKnife.bind(TvForenoticeChannelActivity.this);
		rlayoutRightBtn.setVisibility(View.VISIBLE);
		txtbtnRight.setVisibility(View.VISIBLE);
		imgbtnRight.setVisibility(View.GONE);
		txtviewTitle.setText(R.string.epg_program);
		txtbtnRight.setText(R.string.config_channel);

		// Must run before the adapter is built, because remote, channelInfo and channelNums are
		// passed to its constructor.
		loadChannels();
		adapter = new ForenoticeChannelAdapter(this, channelNums, channelList, remote, channelInfo);
		mListChannel.setAdapter(adapter);

		rlayout_left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		txtbtnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TvForenoticeChannelActivity.this, TvProgramActivity.class);
				startActivity(intent);
			}
		});
	}

	private void loadChannels() {
		int sceneId = IControlApplication.peekInstance().getDisplayedSceneId();
		String myRmid = IControlApplication.peekInstance().getRoomRemoteIdByIndex(sceneId);
		
		channelInfo = DbManager.getInstance().getChannelConfig(myRmid);
		remote = DbManager.getInstance().getRemote(myRmid);
		List<TvChannel> channels = DbManager.getInstance().getAllTvChannels();
		TvChannel tvChannel = null;
		ChannelForenoticeItem item = null;
		// A missing config, a config without channel numbers, or one with more than 500 entries is
		// replaced by the default config for the same remote id.
		if(channelInfo == null || channelInfo.getChannelNums() == null || channelInfo.getChannelNums().size() > 500) {
			channelInfo = DbManager.getInstance().getDefaultChannelConfig(myRmid);
        }
		channelNums = channelInfo.getChannelNums();
        channelList.clear();
		// The config's channel numbers are joined to the TV channels by id. Each channel number
		// gets one item per matching channel, items keep the config's order, and numbers with no
		// matching channel are dropped.
		for (ChannelNum channelNum : channelNums) {
			for (TvChannel ch : channels) {
				if (ch.getId() == channelNum.getChannel_id()) {
					item = new ChannelForenoticeItem();
					tvChannel = ch;
					item.setTvChannel(tvChannel);
					item.setChannelNum(channelNum);
					channelList.add(item);
				}
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(Event event) {
		switch (event.getId()) {
		// Events with id 21103 carry an Integer, which is shown as text in the channel send view;
		// other ids are ignored.
		case 21103:
			mChannelSendView.setChannelSend("" + ((Integer) event.getObject()).intValue());
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so events arrive only between resume and pause.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
		// Reloaded on every resume, so the current programmes are fetched again after returning
		// from another screen such as TvProgramActivity.
		loadForenotices();
	}

	//加载节目预告数据
	public void loadForenotices() {
		mRlayoutLoading.setVisibility(View.VISIBLE);
		// View changes in this callback go through runOnUiThread, so they run on the main thread
		// whatever thread delivers the result.
		TvRemoteManager.getInstance(getApplicationContext()).loadNowForenotices(true,null,new TvRemoteManager.EpgCallback(){

			@Override
			public void onLoaded(List<Forenotice> forenoticeList) {
				if (forenoticeList != null && forenoticeList.size() > 0) {
					for (ChannelForenoticeItem item : channelList) {
						for (Forenotice forenotice : forenoticeList) {
							// Each channel item takes the first forenotice with the same channel
							// id; items with no match keep whatever value they already had.
							if (forenotice.getChannel_id() == item.getTvChannel().getId()) {
								item.setNowForenotice(forenotice);
								break;
							}
						}
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mRlayoutLoading.setVisibility(View.GONE);
							adapter.updateData(channelList);
						}
					});
				} else {
					// A null or empty result only hides the loading overlay, and the adapter keeps
					// its current data.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mRlayoutLoading.setVisibility(View.GONE);
						}
					});
				}
			}
		});
	}

}
