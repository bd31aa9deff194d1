/*
 * Shows one upcoming TV programme. Its forenotice comes either as the intent's data string or as a
 * JSON extra; fastjson parses it, and it goes with its matching channel to the TvShowFragment
 * while the title shows the programme name. onCreate builds channelMap from the stored channels
 * before initContentView, because showTvForenotice looks channels up there. Going back runs
 * finishWithResult, which relaunches BaseRemoteActivity in a new task when the screen was opened
 * by an appointment or with data, and otherwise sets RESULT_CANCELED.
 */
package com.ixtetro.icontrol;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elnotra.SingleClickListener;
import com.elnotra.db.DbManager;
import com.elnotra.util.FeatureManager;
import com.elnotra.view.fragment.TvShowFragment;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.tv.entity.Forenotice;
import com.ixtetro.tv.entity.TvChannel;

import java.util.List;

public class TvShowActivity extends IControlBaseActivity
{
	private TextView titleView;
	TvShowFragment tvShowFragment;

	/**
	 * Channel id to channel, used to pair a forenotice with its channel.
	 */
	SparseArray<TvChannel> channelMap;

	private static final String TAG14 = "TvShowActivity";


	public static final String INTENT_PARAM_TVFORENOTICE_JSON = "intent_param_tvforenotice_json";
	public static final String INTENT_PARAM_STARTED_BY_APPOINTMENT = "com.ixtetro.icontrol.intent_param_started_by_appointment";


	static void returnToPrevious(TvShowActivity activity) {
		activity.finishWithResult();
	}


	private void finishWithResult(){

		// An appointment launch or an intent with data has no screen of this app to return to, so
		// the remote screen is started instead.
		if(getIntent().getBooleanExtra(INTENT_PARAM_STARTED_BY_APPOINTMENT, false) || getIntent().getData() != null){

			Intent intent = new Intent(this, BaseRemoteActivity.class);
			// Clears the existing task, and the extra tells the remote screen it was opened from
			// here.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// 发送intent区分是否是来自tvshow界面
			intent.putExtra("intent_para_from_tv_show", true);
			startActivity(intent);

		}else{

			Logger.info(TAG14,"doBack..........返回键动作............-> 普通回退");
			setResult(RESULT_CANCELED);

		}

		finish();
	}

	/**
	 * 显示节目名称
	 */
	private void showProgramName(Forenotice forenotice){
		// "N/A" is shown when there is no forenotice or it has no programme name.
		if(forenotice != null && forenotice.getPn() != null){
			titleView.setText(forenotice.getPn());
		}else{
			titleView.setText("N/A");
		}
	}

	/**
	 * 初始化界面内容
	 */
	@Override
	protected void initContentView(){
		tvShowFragment = (TvShowFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_tvshow);

		// 判断是否来自wifi
		boolean isFromWifi = getIntent().getBooleanExtra("From Wifi", false);
		if(isFromWifi){
			Logger.debug(TAG14, "mTvShowFragment.setIsFromWifi(true)");
			tvShowFragment.setIsFromWifi(true);
		}

		titleView = (TextView)findViewById(R.id.txtview_title);
		titleView.setSelected(true);

		findViewById(R.id.rlayout_left_btn).setOnClickListener(new SingleClickListener() {
			
			@Override
			public void onSingleClick(View v) {
				returnToPrevious(TvShowActivity.this);
			}
		});
		
		// The data string is parsed as forenotice JSON; a parse failure is logged and nothing is
		// shown.
		if(getIntent().getData() != null){
			try{
				String data = getIntent().getData().toString();
				Forenotice forenotice = JSON.parseObject(data, Forenotice.class);

				showTvForenotice(forenotice);
			}catch(Exception e){
				Log.e(TAG14, "parse TvForenotice error!");
			}
		
		}else{

			// Without data or this extra, nothing is shown.
			String tvForenotice_json = getIntent().getStringExtra(INTENT_PARAM_TVFORENOTICE_JSON);

			if (tvForenotice_json != null){
				Forenotice forenotice = JSON.parseObject(tvForenotice_json, Forenotice.class);
				showTvForenotice(forenotice);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		finishWithResult();
			
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tvshow);
	    StatusBarUtil.setStatusBar(this);

	    //从数据库中获取所有备选频道信息
	    List<TvChannel> channels = DbManager.getInstance().getAllChannels();

	    channelMap = new SparseArray<TvChannel>();
        for (TvChannel channel : channels) {
        	// Null channels are skipped so every map value can be used without a check.
        	if (channel != null)
			channelMap.put(channel.getId(), channel);
        }
        
        initContentView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * 显示即将放映的节目
     */
    public void showTvForenotice(Forenotice tvForenotice){
		// When FeatureManager.shouldSkip is true, the title and fragment stay unchanged.
		if(FeatureManager.shouldSkip())
			return;

    	showProgramName(tvForenotice);

		// A null forenotice passes a null channel to the fragment.
		TvChannel tvChannel = tvForenotice == null? null : channelMap.get(tvForenotice.getChannel_id());

		tvShowFragment.showForenotice(tvForenotice, tvChannel);
    }

}
