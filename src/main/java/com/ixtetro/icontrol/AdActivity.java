/*
 * Shows an advertisement page in the inherited web view. onCreate lets the base class set up
 * first, then setupAd parses the ad JSON from the launching intent with fastjson. The activity
 * closes when that extra is missing or empty, or when the ad has no link. Otherwise setupAd
 * enables JavaScript and exposes a JsInterface built from the ad and the "from" extra.
 */
package com.ixtetro.icontrol;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.JsInterface;
import com.ixtetro.client.bean.Advertisement;
import com.ixtetro.icontrol.util.Logger;

public class AdActivity extends BaseWebActivity {

	Advertisement ad;

	public static final String EXTRA_FROM = "intent_param_from";

	public static final String EXTRA_AD_DATA = "intent_param_ad_data";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.info(TAG, "AdActivity..........onCreate...." + toString());
		super.onCreate(savedInstanceState);
		setupAd();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

		Logger.verbose(TAG, "AdActivity....onPause..");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.debug(TAG, "onResume...................................................this = " + this);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();

		Logger.verbose(TAG, "AdActivity....onStop..");
	}

	protected void setupAd() {

		String adMsgJson = getIntent().getStringExtra(EXTRA_AD_DATA);
		Logger.debug(TAG, "initViews...######....adMsgJson = " + adMsgJson);

		// This check also covers launches that never passed EXTRA_AD_DATA; calling finish during
		// onCreate ends the activity once onCreate returns.
		if (adMsgJson == null || "".equals(adMsgJson)) {
			finish();
			return;
		}

		ad = JSON.parseObject(adMsgJson, Advertisement.class);

		if (ad == null || ad.getAd_link() == null || ad.getAd_link().equals("")) {
			finish();
			return;
		}

		String from = getIntent().getStringExtra(EXTRA_FROM);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口

		JsInterface ji = new JsInterface(this, webView, ad, from);
		// Page scripts reach the bridge under the name "jsInterface"; by the WebView API, only
		// pages loaded after this call can see it.
		webView.addJavascriptInterface(ji, "jsInterface");
	}
}
