/*
 * Requests a share code for the current user's configuration and shows it as a QR image and as
 * text. onCreate builds a ShareConfigRequest from the current user's id and token plus the token
 * of each WifiPlug held by WifiPlugManager. It then shows the loading dialog and sends the request
 * through AreaClient with this activity as the listener. The reply arrives in onTextResult, which
 * renders the code or shows an error and closes the dialog.
 */
package com.ixtetro.icontrol;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callback.DeviceListener;

import com.elnotra.util.AppLauncher;
import com.elnotra.util.ToastUtil;
import com.elnotra.util.VariableManager;
import com.elnotra.view.LoadingDialog;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.client.bean.ShareConfigRequest;
import com.ixtetro.client.impl.AreaClient;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

import java.util.ArrayList;
import java.util.List;

public class ConfigShareQRcodeActivity extends BaseActivity implements DeviceListener.TextListener  {

	private ImageView qrcodeImage;
	private TextView qrcodeText; 
	
	protected LoadingDialog progressDialog;  //对话框空间
	
	/**
	 * Callback for requestShareCode. On code 0 the returned text is drawn as a QR code at the
	 * image view's current size and also shown as text; any other code shows an error. The loading
	 * dialog is dismissed for any code.
	 */
	@Override
	public void onTextResult(int code, String value) {
		if(code==0){
			Bitmap bitmap = AppLauncher.createQRCode(value, qrcodeImage.getWidth(), qrcodeImage.getHeight());
			qrcodeImage.setImageBitmap(bitmap);
			qrcodeText.setText(value);
		}else{
			ToastUtil.showToast(this, getString(R.string.get_something_failed));
		}
		if(progressDialog!=null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy, so no dialog stays attached to the
		// window of a destroyed activity.
		if(progressDialog!=null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config_share_qrcode);
		StatusBarUtil.setStatusBar(this);
		
		qrcodeImage = (ImageView)findViewById(R.id.imgview_qrcode);
		qrcodeText = (TextView)findViewById(R.id.txt_qrcode);
		
		((RelativeLayout) (findViewById(R.id.rlayout_left_btn))).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		((TextView)findViewById(R.id.txtview_title)).setText(R.string.share_config);	
		

		AreaClient areaClient = new AreaClient(this);
		ShareConfigRequest configRequest = new ShareConfigRequest();
		configRequest.setUser_id(VariableManager.getInstance().getCurrentUser().getId());
		configRequest.setUser_token(VariableManager.getInstance().getCurrentUser().getToken());

		
		/**
		 * 通过wifi 插座校验管理器 获取校验码
		 */
		List<WifiPlug> plugs = WifiPlugManager.getInstance().getPlugs();
		// When there is no plug list, the request still carries an empty token list rather than
		// none.
		List<String> plugToken = new ArrayList<String>();
		if(plugs!=null){
			for(WifiPlug plug : plugs){
				plugToken.add(plug.getToken());
			}
		}
		configRequest.setPlug_token(plugToken);
		
		// The dialog is created once and reused; onTextResult and onDestroy dismiss it.
		if(progressDialog == null){
			progressDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
			progressDialog.setMessage(R.string.wifiplug_loading_twocode);
		}
		progressDialog.show();
		areaClient.requestShareCode(configRequest, this);
	}

}
