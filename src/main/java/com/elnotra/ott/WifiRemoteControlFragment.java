/*
 * Shows an on-screen remote for the app's current device and sends each key press to it. onAttach
 * stores the activity, and onCreateView reads three saved slot keys from the activity's
 * preferences, builds the normal and pressed round backgrounds, lays out every view in multiples
 * of one cell height, then wires the listeners. Navigation, system and volume keys send string
 * commands through a KeyCommandSender that is created on first use and shared with the volume
 * repeat threads. The three slot buttons each hold one power key of a chosen remote, sent through
 * IrSender and stored as JSON under preference names that end in the device's unique id.
 */
package com.elnotra.ott;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.elnotra.SingleClickListener;
import com.elnotra.app.IControlApplication;
import com.elnotra.entity.ChooseDialog;
import com.elnotra.entity.CommonDialog;
import com.elnotra.util.BitmapUtil;
import com.elnotra.util.IrSender;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.ScreenUtil;
import com.elnotra.util.UserDataManager;
import com.elnotra.view.RemoteChooseAdapter;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.icontrol.util.SystemUtils;
import com.ixtetro.remote.entity.RemoteKey;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.Scene;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class WifiRemoteControlFragment extends Fragment {

	/**
	 * Log tag used by createController and the text input thread.
	 */
	private static final String TAG = "WifiRemoteCrlFragment";

	/**
	 * Created lazily by createKeyClickListener or createTouchListener through createController,
	 * and replaced by ensureController; the volume repeat threads read it without locking.
	 */
	private KeyCommandSender controller;

	/**
	 * Number of sends a volume repeat thread may still make. ACTION_DOWN sets it to 30 before a
	 * thread starts, so the 20 here is never read by one; a release sets it to 0 and each send
	 * lowers it by one.
	 */
	private volatile int volumeUpRemaining = 20;
	private volatile int volumeDownRemaining = 20;
	/**
	 * Identity of the volume press that is current. A repeat thread keeps running only while this
	 * still equals the token it was started with, so a new press of the same button ends the older
	 * thread.
	 */
	private volatile Object volumeUpToken;
	private volatile Object volumeDownToken;

	/**
	 * Read once when the fragment object is built; with no current device it is null, and string
	 * concatenation then puts the text "null" into every preference name below.
	 */
	private String controllerId = IControlApplication.getCurrentDevice()!= null ? IControlApplication.getCurrentDevice().getUniqueId() : null;

	/**
	 * For each slot, the keyPrefix name stores the RemoteKey as JSON and the remotePrefix name
	 * stores the remote's id; the device id suffix gives each device its own three slots.
	 */
	private final String keyPrefix1 =  "key1_pre" + controllerId;
	private final String remotePrefix1 = "key1_rem_pre" + controllerId;
	private final String keyPrefix2 = "key2_pre" + controllerId;
	private final String remotePrefix2 = "key2_rem_pre" + controllerId;
	private final String keyPrefix3 = "key3_pre" + controllerId;
	private final String remotePrefix3 = "key3_rem_pre" + controllerId;

	/**
	 * Parsed from preferences in onCreateView; a field stays null when the parse throws, and
	 * layoutViews then shows the add button for that slot.
	 */
	private RemoteKey savedKey1;
	private RemoteKey savedKey2;
	private RemoteKey savedKey3;

	/**
	 * Assigned by layoutViews from the inflated layout and used by setKeyPressed, setupListeners
	 * and the slot helpers afterwards.
	 */
	Button key1Button, key2Button, key3Button;
	ImageButton okButton, upButton, downButton, leftButton, rightButton;
	ImageView backView, homeView, menuView, volumeBackground, muteView, powerView, inputView;
	ImageButton volumeUpButton, volumeDownButton;

	private RelativeLayout rootLayout;

	/**
	 * Assigned in onCreateView before layoutViews, which reads the remote ids for the three slots
	 * from it.
	 */
	private  SharedPreferences preferences;

	// 定义构造好的背景
	private Drawable normalBackground;
	/**
	 * setKeyPressed swaps this in on ACTION_DOWN and swaps normalBackground back on release.
	 */
	private Drawable pressedBackground;

	public static String FROM_SOURCE = "FROM_OTT";
	/**
	 * Stored in onAttach; the dialogs use its getParent() as their context, and layoutViews reads
	 * the display size through it.
	 */
	private Activity activity;


	/**
	 * Sizes everything from one cell height. With cellHeight 10 and cellCount 36: buttons are 40
	 * px, OK is 60, the arrow bands are 140 by 50, and the 14-cell menu square starts at
	 * ((36-14)/2)*10 = 110. The volume column starts at 110+140+(36/36)*10 = 260, and home, menu
	 * and power start at 110-40-10 = 60.
	 */
	private void layoutViews(View view) {

		// On a large screen in keyboard mode the cell is the longer screen side divided by twice
		// the cell count, e.g. 1280/(2*32) = 20; in every other case ScreenUtil supplies the cell
		// height.
		int cellHeight = 0;
		int cellCount = getResources().getInteger(R.integer.count_for_key_layout_cell);

		if(ScreenUtil.isLargeScreen()){

			boolean isInsteadKeyboard = ScreenUtil.getInstance(IControlApplication.getAppContext()).isInsteadKeyboard();
			int max = ScreenUtil.screenWidth >= ScreenUtil.screenHeight ? ScreenUtil.screenWidth :  ScreenUtil.screenHeight;

			if(isInsteadKeyboard){
				cellHeight = max/(2 * ScreenUtil.getInstance(getActivity()).getCellCount());
			}else{
				cellHeight = ScreenUtil.getInstance(activity).getCellHeight();
			}

		}else{
			cellHeight = ScreenUtil.getInstance(activity).getCellHeight();
		}

		int buttonWidth = cellHeight*4;
		int okButtonWidth = cellHeight*6;
		int baseCircleWidth = cellHeight*12;
		int menuHeight = cellHeight*5;
		int menuWidth = cellHeight*14;
		int workHeight = cellHeight*14;
		// Row, in cells, where the home and volume views start; the menu square starts one row
		// above it.
		int topSplitNum;
		if(ScreenUtil.getInstance(activity).isTallScreen())
			topSplitNum = 12;
		else
			topSplitNum = 9;

		RelativeLayout vol_layout = (RelativeLayout) view.findViewById(R.id.stb_vol);
		RelativeLayout menu_layout = (RelativeLayout) view.findViewById(R.id.menu);
		volumeUpButton = (ImageButton) view.findViewById(R.id.stb_yinliangjia);
		volumeDownButton = (ImageButton) view.findViewById(R.id.stb_yinliangjian);
		volumeBackground = (ImageView) view.findViewById(R.id.stb_vol_bg);
		// Only the two Chinese languages get the bg_vol_wifi image; every other language gets the
		// _en image.
		if(Language.getCurrent() == Language.SIMPLIFIED_CHINESE || Language.getCurrent() == Language.TRADITIONAL_CHINESE)
			volumeBackground.setImageBitmap(loadBitmap(R.drawable.bg_vol_wifi));
		else
			volumeBackground.setImageBitmap(loadBitmap(R.drawable.bg_vol_wifi_en));
		// Replaced further down by volumeBackgoundLayoutParams_sec, so the size that holds is 4 by
		// 12 cells.
		RelativeLayout.LayoutParams volumeBackgoundLayoutParams = new RelativeLayout.LayoutParams(buttonWidth, baseCircleWidth);
		volumeBackground.setLayoutParams(volumeBackgoundLayoutParams);

		RelativeLayout.LayoutParams volume_up_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// (cellHeight*16)/4 is 4 cells, the same as buttonWidth; the up and down buttons sit at
		// the top and bottom of the volume column.
		volume_up_params.width = (cellHeight*16)/4;
		volume_up_params.height = (cellHeight*16)/4;
		volume_up_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		volume_up_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		volumeUpButton.setLayoutParams(volume_up_params);
		volumeUpButton.setImageBitmap(BitmapUtil.getBitmap(R.drawable.up_wifi, getActivity()));

		RelativeLayout.LayoutParams volume_down_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		volume_down_params.width = (cellHeight*16)/4;
		volume_down_params.height = (cellHeight*16)/4;
		volume_down_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		volume_down_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		volumeDownButton.setLayoutParams(volume_down_params);
		volumeDownButton.setImageBitmap(BitmapUtil.getBitmap(R.drawable.down_wifi, getActivity()));

		// The volume column is 4 cells by 12 cells, placed right of the menu square with a gap of
		// cellCount/36 cells; that gap is 0 whenever cellCount is below 36.
		LayoutParams volumeLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		volumeLayoutParams.width = (cellHeight*16)/4;
		volumeLayoutParams.height = (cellHeight*48)/4;
		volumeLayoutParams.leftMargin = ((cellCount-14)/2)*cellHeight + workHeight + ((cellCount / 36) * cellHeight);
		volumeLayoutParams.topMargin = topSplitNum*cellHeight;

		RelativeLayout.LayoutParams volumeBackgoundLayoutParams_sec = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		volumeBackgoundLayoutParams_sec.width = (cellHeight*16)/4;
		volumeBackgoundLayoutParams_sec.height = (cellHeight*48)/4;
		volumeBackground.setLayoutParams(volumeBackgoundLayoutParams_sec);

		vol_layout.setLayoutParams(volumeLayoutParams);

		// The OK button is a 6-by-6-cell square in the centre of the 14-cell menu square.
		RelativeLayout.LayoutParams okParams = new RelativeLayout.LayoutParams(okButtonWidth, okButtonWidth);
		okParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		okButton = (ImageButton) view.findViewById(R.id.stb_ok);
		okButton.setLayoutParams(okParams);
		okButton.setImageBitmap(BitmapUtil.getBitmap(R.drawable.menu_ok_wifi, getActivity()));

		// Up and down are 14-by-5-cell bands on the top and bottom edges; left and right below use
		// the same sizes turned on their side.
		RelativeLayout.LayoutParams upParams = new RelativeLayout.LayoutParams(menuWidth, menuHeight);
		upParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		upParams.addRule(RelativeLayout.CENTER_VERTICAL);
		upButton = (ImageButton) view.findViewById(R.id.stb_shang);
		upButton.setLayoutParams(upParams);
		upButton.setImageBitmap(BitmapUtil.getBitmap(R.drawable.menu_up_wifi, getActivity()));

		RelativeLayout.LayoutParams downParams = new RelativeLayout.LayoutParams(menuWidth, menuHeight);
		downParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		downParams.addRule(RelativeLayout.CENTER_VERTICAL);
		downButton = (ImageButton) view.findViewById(R.id.stb_xia);
		downButton.setLayoutParams(downParams);
		downButton.setImageBitmap(BitmapUtil.getBitmap(R.drawable.menu_down_wifi, getActivity()));

		RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(menuHeight, menuWidth);
		rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
		rightButton = (ImageButton) view.findViewById(R.id.stb_you);
		rightButton.setLayoutParams(rightParams);
		rightButton.setImageBitmap(BitmapUtil.getBitmap(R.drawable.menu_right_wifi, getActivity()));

		RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(menuHeight, menuWidth);
		leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
		leftButton = (ImageButton) view.findViewById(R.id.stb_zuo);
		leftButton.setLayoutParams(leftParams);
		leftButton.setImageBitmap(BitmapUtil.getBitmap(R.drawable.menu_left_wifi, getActivity()));

		// Starting the square (cellCount-14)/2 cells from the left centres its 14 cells within
		// cellCount cells; integer division rounds an odd remainder down.
		RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(menuWidth, menuWidth);
		menuParams.leftMargin = ((cellCount-14)/2)*cellHeight;
		menuParams.topMargin = cellHeight*(topSplitNum-1);
		menu_layout.setLayoutParams(menuParams);
		menu_layout.setBackgroundResource(R.drawable.shape_menu_bg_white);

		homeView = (ImageView) view.findViewById(androidx.appcompat.R.id.home);
		powerView = (ImageView) view.findViewById(R.id.stb_dianyuan);
		menuView = (ImageView) view.findViewById(R.id.menu_button);
		backView = (ImageView) view.findViewById(R.id.stb_fanhui);
		muteView = (ImageView) view.findViewById(R.id.mute_wifi);
		inputView = (ImageView) view.findViewById(R.id.input_text);

		// Home sits one button width plus the gap left of the menu square, 110-40-10 = 60 in the
		// example, and menu and power reuse this margin.
		RelativeLayout.LayoutParams homeViewParams = new RelativeLayout.LayoutParams(buttonWidth, buttonWidth);
		homeViewParams.leftMargin = ((cellCount-14)/2)*cellHeight - buttonWidth - ((cellCount / 36) * cellHeight);
		homeViewParams.topMargin = topSplitNum*cellHeight;
		homeView.setLayoutParams(homeViewParams);
		homeView.setImageBitmap(BitmapUtil.getBitmap(R.drawable.home_wifi, getActivity()));
		// View.setBackground exists from API 16; earlier versions only have the deprecated
		// setBackgroundDrawable, which is why the class suppresses deprecation warnings.
		if(SystemUtils.getSdkVersion() >= 16)
			homeView.setBackground(normalBackground);
		else
			homeView.setBackgroundDrawable(normalBackground);

		RelativeLayout.LayoutParams menuViewParams = new RelativeLayout.LayoutParams(buttonWidth, buttonWidth);
		menuViewParams.leftMargin = homeViewParams.leftMargin;
		// The menu view sits 8 rows below home, on the same left margin.
		menuViewParams.topMargin = cellHeight*(topSplitNum+8);
		menuView.setLayoutParams(menuViewParams);

		if(Language.getCurrent() == Language.TRADITIONAL_CHINESE)
			menuView.setImageResource(R.drawable.wifi_menu_tw);
		else if (Language.getCurrent() == Language.SIMPLIFIED_CHINESE)
			menuView.setImageResource(R.drawable.wifi_menu);
		else
			menuView.setImageResource(R.drawable.wifi_menu_en);
		if(SystemUtils.getSdkVersion() >= 16)
			menuView.setBackground(normalBackground);
		else
			menuView.setBackgroundDrawable(normalBackground);

		RelativeLayout.LayoutParams powerViewParams = new RelativeLayout.LayoutParams(buttonWidth, buttonWidth);
		powerViewParams.leftMargin = homeViewParams.leftMargin;
		// Power starts cellCount/3 - 1 rows below the menu view; with topSplitNum 9 and cellCount
		// 36 that is row 17 + 12 - 1 = 28.
		powerViewParams.topMargin = menuViewParams.topMargin + (cellCount/3)*cellHeight - cellHeight;
		powerView.setLayoutParams(powerViewParams);
		powerView.setImageBitmap(BitmapUtil.getBitmap(R.drawable.power_wifi, getActivity()));
		if(SystemUtils.getSdkVersion() >= 16)
			powerView.setBackground(normalBackground);
		else
			powerView.setBackgroundDrawable(normalBackground);

		RelativeLayout.LayoutParams backViewParams = new RelativeLayout.LayoutParams(buttonWidth, buttonWidth);
		// Back lines up with the volume column on the power row, so the bottom row spans from the
		// power margin to the back margin.
		backViewParams.leftMargin = volumeLayoutParams.leftMargin;
		backViewParams.topMargin = powerViewParams.topMargin;
		backView.setLayoutParams(backViewParams);
		backView.setImageBitmap(BitmapUtil.getBitmap(R.drawable.back_wifi, getActivity()));
		if(SystemUtils.getSdkVersion() >= 16)
			backView.setBackground(normalBackground);
		else
			backView.setBackgroundDrawable(normalBackground);

		RelativeLayout.LayoutParams muteViewParams = new RelativeLayout.LayoutParams(buttonWidth, buttonWidth);
		// Mute sits one third of the way from power to back and input two thirds; with margins 60
		// and 260 that gives (120+260)/3 = 126 and (60+520)/3 = 193.
		muteViewParams.leftMargin = (2 * powerViewParams.leftMargin + backViewParams.leftMargin) / 3;
		muteViewParams.topMargin = powerViewParams.topMargin;
		muteView.setLayoutParams(muteViewParams);
		muteView.setImageBitmap(BitmapUtil.getBitmap(R.drawable.mute_wifi, getActivity()));
		if(SystemUtils.getSdkVersion() >= 16)
			muteView.setBackground(normalBackground);
		else
			muteView.setBackgroundDrawable(normalBackground);

		RelativeLayout.LayoutParams inputViewParams = new RelativeLayout.LayoutParams(buttonWidth, buttonWidth);
		inputViewParams.leftMargin = (powerViewParams.leftMargin + backViewParams.leftMargin * 2) / 3;
		inputViewParams.topMargin = powerViewParams.topMargin;
		inputView.setLayoutParams(inputViewParams);
		inputView.setImageBitmap(BitmapUtil.getBitmap(R.drawable.text_wifi, getActivity()));
		if(SystemUtils.getSdkVersion() >= 16)
			inputView.setBackground(normalBackground);
		else
			inputView.setBackgroundDrawable(normalBackground);

		// A slot shows its power label only when both the saved key and the remote found by its
		// stored id exist; otherwise it becomes a "＋" button that opens the remote chooser.
		Remote remoteTmp = RemoteManager.getInstance().getRemoteById(preferences.getString(remotePrefix1, null));
		key1Button = (Button) view.findViewById(R.id.button1);
		RelativeLayout.LayoutParams button1Params = new RelativeLayout.LayoutParams(okButtonWidth, cellHeight * 3);
		// Slot buttons are 3 cells tall and start (topSplitNum-3)/2 rows down, i.e. row 3 when
		// topSplitNum is 9 and row 4 when it is 12.
		int tempTopSplitNum = (topSplitNum - 3) / 2;
		button1Params.topMargin = tempTopSplitNum*cellHeight;
		button1Params.leftMargin = ((cellCount-14)/2)*cellHeight - buttonWidth - ((cellCount / 36) * cellHeight);
		key1Button.setLayoutParams(button1Params);
		if(savedKey1 != null && remoteTmp != null) {
			key1Button.setText(getPowerButtonText(remoteTmp));
			key1Button.setBackgroundResource(android.R.drawable.btn_default);


			key1Button.setOnClickListener(createSendKeyListener(savedKey1, remoteTmp));
			key1Button.setOnLongClickListener(createDeleteListener(1));
		}else {
			key1Button.setBackgroundResource(R.drawable.selector_add_key);
			key1Button.setText("＋");
			key1Button.setGravity(Gravity.CENTER);

			key1Button.setOnClickListener(createAddKeyListener(1));
			key1Button.setOnLongClickListener(null);
		}

		remoteTmp = RemoteManager.getInstance().getRemoteById(preferences.getString(remotePrefix2, null));
		key2Button = (Button) view.findViewById(R.id.button2);
		RelativeLayout.LayoutParams button2Params = new RelativeLayout.LayoutParams(okButtonWidth, cellHeight * 3);
		button2Params.topMargin = tempTopSplitNum*cellHeight;
		// Simplifies to the menu square's left edge plus one button width; in the example 110+40 =
		// 150, so slot 2 covers 150 to 210.
		button2Params.leftMargin = ((cellCount-14)/2)*cellHeight - buttonWidth - ((cellCount / 36) * cellHeight) + buttonWidth*2 + ((cellCount / 36) * cellHeight);
		key2Button.setLayoutParams(button2Params);
		if(savedKey2 != null && remoteTmp != null) {
			key2Button.setText(getPowerButtonText(remoteTmp));
			key2Button.setBackgroundResource(android.R.drawable.btn_default);


			key2Button.setOnClickListener(createSendKeyListener(savedKey2, remoteTmp));
			key2Button.setOnLongClickListener(createDeleteListener(2));
		}else {
			key2Button.setBackgroundResource(R.drawable.selector_add_key);
			key2Button.setText("＋");
			key2Button.setGravity(Gravity.CENTER);

			key2Button.setOnClickListener(createAddKeyListener(2));
			key2Button.setOnLongClickListener(null);
		}

		remoteTmp = RemoteManager.getInstance().getRemoteById(preferences.getString(remotePrefix3, null));
		key3Button = (Button) view.findViewById(R.id.button3);
		RelativeLayout.LayoutParams button3Params = new RelativeLayout.LayoutParams(okButtonWidth, cellHeight * 3);
		button3Params.topMargin = tempTopSplitNum*cellHeight;
		// Simplifies to the menu's left edge plus 12 cells plus one gap, 110+120+10 = 240 in the
		// example, so the three 60-px slots start at 60, 150 and 240.
		button3Params.leftMargin = ((cellCount-14)/2)*cellHeight - buttonWidth - ((cellCount / 36) * cellHeight) + cellHeight*16 + ((cellCount / 36) * cellHeight)*2;
		key3Button.setLayoutParams(button3Params);
		if(savedKey3 != null && remoteTmp != null) {
			key3Button.setText(getPowerButtonText(remoteTmp));
			key3Button.setBackgroundResource(android.R.drawable.btn_default);


			key3Button.setOnClickListener(createSendKeyListener(savedKey3, remoteTmp));
			key3Button.setOnLongClickListener(createDeleteListener(3));
		}else {
			key3Button.setBackgroundResource(R.drawable.selector_add_key);
			key3Button.setText("＋");
			key3Button.setGravity(Gravity.CENTER);

			key3Button.setOnClickListener(createAddKeyListener(3));
			key3Button.setOnLongClickListener(null);
		}

		// On displays narrower than 500 pixels the slot labels drop to 12 sp so the power label
		// fits the 6-cell button.
		DisplayMetrics dm_sec = new DisplayMetrics();

		activity.getWindowManager().getDefaultDisplay().getMetrics(dm_sec);
		if(dm_sec.widthPixels < 500){
			key1Button.setTextSize(12);
			key2Button.setTextSize(12);
			key3Button.setTextSize(12);
		}

	}

	/**
	 * Chooses a sender from the current device's flags, checked in the order below; the first flag
	 * that is set wins, and with no device or no set flag the KeyCommandSenderImpl fallback is
	 * returned.
	 */
	public static KeyCommandSender createController() {
		// 凡是用到本controller的地方统一使用本方法来创建对象
		KeyCommandSender controller = null;

		// Diagnostic logging only, written at error level; it does not affect which sender is
		// returned.
		if (IControlApplication.getCurrentDevice() == null) {
			Log.e(TAG, "stb is null!");
		} else {
			Log.e(TAG, "selectControler istb hashcode:" + IControlApplication.getCurrentDevice().hashCode());
			Log.e(TAG, "current stb is " + IControlApplication.getCurrentDevice().getDisplayName());
			Log.e(TAG,  "isYun:"
					+ IControlApplication.getCurrentDevice().isYun() + "\r\n"
					+ "isAdb:" + IControlApplication.getCurrentDevice().isAdb() + "\r\n"
					+ "isxm:" + IControlApplication.getCurrentDevice().isXm() + "\r\n"
					+ "ishw:" + IControlApplication.getCurrentDevice().isHw() + "\r\n");
		}

		if(IControlApplication.getCurrentDevice() != null) {
			if(IControlApplication.getCurrentDevice().isYun()) {
				Log.e(TAG, "use yun controler");
				controller = new YunKeyCommandSender();
				return controller;
			}

			if(IControlApplication.getCurrentDevice().isAdb()){
				Log.e(TAG, "use adb controler");
				controller = new AdbKeyCommandSender();
				return controller;
			}

			if(IControlApplication.getCurrentDevice().isXm()){
				Log.e(TAG, "use xm controler");
				controller = new XmKeyCommandSender();
				return controller;
			}

			if(IControlApplication.getCurrentDevice().isHw()){
				Log.e(TAG, "use hw controler");
				controller = new HwKeyCommandSender();
				return controller;
			}

			if(IControlApplication.getCurrentDevice().isLeTv()){
				Log.e(TAG, "use LeTV controler");
				controller = new LeTvKeyCommandSender();
				return controller;
			}
		}

		Log.e(TAG, "use server controler");

		controller = new KeyCommandSenderImpl();
		return controller;
	}

	// Switches a key's image and background between pressed and normal state
	private void setKeyPressed(int id, boolean on) {
		// Volume, OK and arrow keys change only their image; the menu view changes only its
		// background because its image is the language-specific one from layoutViews; any other id
		// changes nothing.
		switch(id){
			case R.id.stb_yinliangjia:
				if (on)
					volumeUpButton.setImageBitmap(BitmapUtil.getBitmap(R.drawable.up_wifi_pressed, getActivity()));
				else
					volumeUpButton.setImageBitmap(BitmapUtil.getBitmap(R.drawable.up_wifi, getActivity()));
				break;

			case R.id.stb_yinliangjian:
				if (on)
					volumeDownButton.setImageBitmap(BitmapUtil.getBitmap(R.drawable.down_wifi_pressed, getActivity()));
				else
					volumeDownButton.setImageBitmap(BitmapUtil.getBitmap(R.drawable.down_wifi, getActivity()));
				break;

			case R.id.stb_ok:
				if (on)
					okButton.setImageBitmap(BitmapUtil.getBitmap(R.drawable.menu_ok_wifi_pressed, getActivity()));
				else
					okButton.setImageBitmap(BitmapUtil.getBitmap(R.drawable.menu_ok_wifi, getActivity()));
				break;

			case R.id.stb_shang:
				if (on)
					upButton.setImageBitmap(BitmapUtil.getBitmap(R.drawable.menu_up_wifi_pressed, getActivity()));
				else
					upButton.setImageBitmap(BitmapUtil.getBitmap(R.drawable.menu_up_wifi, getActivity()));
				break;

			case R.id.stb_you:
				if (on)
					rightButton.setImageBitmap(BitmapUtil.getBitmap(R.drawable.menu_right_wifi_pressed, getActivity()));
				else
					rightButton.setImageBitmap(BitmapUtil.getBitmap(R.drawable.menu_right_wifi, getActivity()));
				break;

			case R.id.stb_xia:
				if (on)
					downButton.setImageBitmap(BitmapUtil.getBitmap(R.drawable.menu_down_wifi_pressed, getActivity()));
				else
					downButton.setImageBitmap(BitmapUtil.getBitmap(R.drawable.menu_down_wifi, getActivity()));
				break;

			case R.id.stb_zuo:
				if (on)
					leftButton.setImageBitmap(BitmapUtil.getBitmap(R.drawable.menu_left_wifi_pressed, getActivity()));
				else
					leftButton.setImageBitmap(BitmapUtil.getBitmap(R.drawable.menu_left_wifi, getActivity()));
				break;

			case R.id.menu_button:
				if(on) {
					if (SystemUtils.getSdkVersion() >= 16)
						menuView.setBackground(pressedBackground);
					else
						menuView.setBackgroundDrawable(pressedBackground);
				}else {
					if (SystemUtils.getSdkVersion() >= 16)
						menuView.setBackground(normalBackground);
					else
						menuView.setBackgroundDrawable(normalBackground);
				}
				break;

			case R.id.stb_dianyuan:
				if(on) {
					powerView.setImageBitmap(BitmapUtil.getBitmap(R.drawable.power_wifi_pressed, getActivity()));
					if (SystemUtils.getSdkVersion() >= 16)
						powerView.setBackground(pressedBackground);
					else
						powerView.setBackgroundDrawable(pressedBackground);
				}else {
					powerView.setImageBitmap(BitmapUtil.getBitmap(R.drawable.power_wifi, getActivity()));
					if (SystemUtils.getSdkVersion() >= 16)
						powerView.setBackground(normalBackground);
					else
						powerView.setBackgroundDrawable(normalBackground);
				}
				break;

			case R.id.mute_wifi:
				if(on) {
					muteView.setImageBitmap(BitmapUtil.getBitmap(R.drawable.mute_wifi_pressed, getActivity()));
					if (SystemUtils.getSdkVersion() >= 16)
						muteView.setBackground(pressedBackground);
					else
						muteView.setBackgroundDrawable(pressedBackground);
				}else {
					muteView.setImageBitmap(BitmapUtil.getBitmap(R.drawable.mute_wifi, getActivity()));
					if (SystemUtils.getSdkVersion() >= 16)
						muteView.setBackground(normalBackground);
					else
						muteView.setBackgroundDrawable(normalBackground);
				}
				break;

			case androidx.appcompat.R.id.home:
				if(on) {
					homeView.setImageBitmap(BitmapUtil.getBitmap(R.drawable.home_wifi_pressed, getActivity()));
					if (SystemUtils.getSdkVersion() >= 16)
						homeView.setBackground(pressedBackground);
					else
						homeView.setBackgroundDrawable(pressedBackground);
				}else {
					homeView.setImageBitmap(BitmapUtil.getBitmap(R.drawable.home_wifi, getActivity()));
					if (SystemUtils.getSdkVersion() >= 16)
						homeView.setBackground(normalBackground);
					else
						homeView.setBackgroundDrawable(normalBackground);
				}
				break;

			case R.id.stb_fanhui:
				if(on) {
					backView.setImageBitmap(BitmapUtil.getBitmap(R.drawable.back_wifi_pressed, getActivity()));
					if (SystemUtils.getSdkVersion() >= 16)
						backView.setBackground(pressedBackground);
					else
						backView.setBackgroundDrawable(pressedBackground);
				}else {
					backView.setImageBitmap(BitmapUtil.getBitmap(R.drawable.back_wifi, getActivity()));
					if (SystemUtils.getSdkVersion() >= 16)
						backView.setBackground(normalBackground);
					else
						backView.setBackgroundDrawable(normalBackground);
				}
				break;

			case R.id.input_text:
				if(on) {
					inputView.setImageBitmap(BitmapUtil.getBitmap(R.drawable.text_wifi_pressed, getActivity()));
					if (SystemUtils.getSdkVersion() >= 16)
						inputView.setBackground(pressedBackground);
					else
						inputView.setBackgroundDrawable(pressedBackground);
				}else {
					inputView.setImageBitmap(BitmapUtil.getBitmap(R.drawable.text_wifi, getActivity()));
					if (SystemUtils.getSdkVersion() >= 16)
						inputView.setBackground(normalBackground);
					else
						inputView.setBackgroundDrawable(normalBackground);
				}
				break;

			default:
				break;
		}

	}

	/**
	 * setImageAlpha exists from API 16, so on older versions the call does nothing and a disabled
	 * input view keeps full opacity; the value runs from 0 (clear) to 255 (opaque).
	 */
	private void setViewAlpha(ImageView v, int value) {
		if(SystemUtils.getSdkVersion() >= 16) {
			v.setImageAlpha(value);
		}
	}

	/**
	 * Each key gets a touch listener for its pressed look and, except for the two volume buttons,
	 * a click listener that sends its command. The touch listener returns false, so the click
	 * still fires; volume keys are sent only by the repeat threads.
	 */
	private void setupListeners() {

		menuView.setOnClickListener(createKeyClickListener("menu"));
		menuView.setOnTouchListener(createTouchListener());

		backView.setOnClickListener(createKeyClickListener("back"));
		backView.setOnTouchListener(createTouchListener());

		powerView.setOnClickListener(createKeyClickListener("power"));
		powerView.setOnTouchListener(createTouchListener());

		homeView.setOnClickListener(createKeyClickListener("home"));
		homeView.setOnTouchListener(createTouchListener());

		muteView.setOnClickListener(createKeyClickListener("mute"));
		muteView.setOnTouchListener(createTouchListener());

		volumeUpButton.setOnTouchListener(createTouchListener());


		volumeDownButton.setOnTouchListener(createTouchListener());


		okButton.setOnClickListener(createKeyClickListener("enter"));
		okButton.setOnTouchListener(createTouchListener());

        upButton.setOnClickListener(createKeyClickListener("up"));
		upButton.setOnTouchListener(createTouchListener());

        downButton.setOnClickListener(createKeyClickListener("down"));
		downButton.setOnTouchListener(createTouchListener());

        rightButton.setOnClickListener(createKeyClickListener("right"));
		rightButton.setOnTouchListener(createTouchListener());

        leftButton.setOnClickListener(createKeyClickListener("left"));
		leftButton.setOnTouchListener(createTouchListener());

		// Text input is enabled when there is no current device or when the device reports isAdb;
		// otherwise it is disabled and dimmed to alpha 60.
		if (IControlApplication.getCurrentDevice() != null && !IControlApplication.getCurrentDevice().isAdb()) {
			inputView.setEnabled(false);
			setViewAlpha(inputView, 60);
		}else {
			inputView.setEnabled(true);
			setViewAlpha(inputView, 255);
		}
		inputView.setOnClickListener(new SingleClickListener() {

			@Override
			public void onSingleClick(View v) {
				showTextInputDialog();
			}
		});
		inputView.setOnTouchListener(createTouchListener());
	}

	/**
	 * Maps slot 1 to 3 onto its two preference names; any other slot returns without writing.
	 */
	private void saveKeyToPreferences(int pos, RemoteKey key, String remoteId) {

		String prefKey, prefRemote;
		switch(pos) {
			case 1:
				prefKey = keyPrefix1;
				prefRemote = remotePrefix1;
				break;
			case 2:
				prefKey = keyPrefix2;
				prefRemote = remotePrefix2;
				break;
			case 3:
				prefKey = keyPrefix3;
				prefRemote = remotePrefix3;
				break;
			default:
				return;
		}

		// A serialisation exception is swallowed and leaves json null, in which case neither the
		// key nor the remote id is written.
		String json = null;
		try {
			json = JSON.toJSONString(key);
		} catch (Exception e) {
		}

		if(null != json){
			preferences.edit().putString(prefKey, json).apply();
			preferences.edit().putString(prefRemote, remoteId).apply();
		}

	}

	/**
	 * Turns a slot into a power button for the chosen remote and stores the pair. A null key or
	 * remote does nothing; any exception, such as from getPowerButtonText, is swallowed, leaving
	 * the button unchanged and nothing saved. The savedKey fields are not updated here.
	 */
	private void updateRemoteSlot(int slot, RemoteKey key, Remote remote) {

		if(key != null && remote != null) {
			try {
				String name = getPowerButtonText(remote);
				switch(slot) {
					case 1:
						key1Button.setText(name);
						key1Button.setBackgroundResource(android.R.drawable.btn_default);
						key1Button.setOnClickListener(createSendKeyListener(key, remote));
						key1Button.setOnLongClickListener(createDeleteListener(1));
						break;
					case 2:
						key2Button.setText(name);
						key2Button.setBackgroundResource(android.R.drawable.btn_default);
						key2Button.setOnClickListener(createSendKeyListener(key, remote));
						key2Button.setOnLongClickListener(createDeleteListener(2));
						break;
					case 3:
						key3Button.setText(name);
						key3Button.setBackgroundResource(android.R.drawable.btn_default);
						key3Button.setOnClickListener(createSendKeyListener(key, remote));
						key3Button.setOnLongClickListener(createDeleteListener(3));
						break;
				}
				saveKeyToPreferences(slot, key, remote.getId());
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Every "＋" slot button gets one of these; it opens the remote chooser for that slot number.
	 */
	private View.OnClickListener createAddKeyListener(final int slot) {
		return new SingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				showRemoteChooser(slot);
			}
		};
	}

	/**
	 * Vibrates when the user setting allows, builds the sender on first use and sends the fixed
	 * command string for this key.
	 */
	private View.OnClickListener createKeyClickListener(final String keyString) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserDataManager.getInstance().isVibratable())
					SystemUtils.vibrate(activity);
				if (controller == null) {
					controller = createController();
				}
				controller.sendKey(keyString);
			}
		};
	}

	/**
	 * Picks the power label from the remote's type: types 1, 4, 6 and 9 have their own strings,
	 * and every other type, including the 5, 10 and 11 that the chooser allows, gets box_power.
	 */
	private String getPowerButtonText(Remote tmp) {
		switch (tmp.getType()) {
			case 1:
				return getString(R.string.tv_power);
			case 4:
				return getString(R.string.projector_power);
			case 6:
				return getString(R.string.dvd_power);
			case 9:
				return getString(R.string.amplifier_power);
			default:
				return getString(R.string.box_power);
		}
	}

	/**
	 * Returning true consumes the long press, so the button's click listener does not also send
	 * the key.
	 */
	private View.OnLongClickListener createDeleteListener(final int slot) {
		return new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				new DeleteKeyDialog(slot).show();
				return true;
			}
		};
	}

	/**
	 * Captures the key and remote chosen for the slot; each click sends that key through IrSender
	 * instead of the KeyCommandSender.
	 */
	private View.OnClickListener createSendKeyListener(final RemoteKey key, final Remote remote) {
		return new SingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				if (UserDataManager.getInstance().isVibratable())
					SystemUtils.vibrate(activity);
				IrSender.getInstance().send(remote, key, false);
			}
		};
	}

	/**
	 * ACTION_DOWN shows the pressed state and, for the two volume buttons, starts a repeat thread;
	 * ACTION_UP or ACTION_CANCEL restores the normal state and zeroes both counters. Every branch
	 * returns false so the view's own click handling still runs.
	 */
	private View.OnTouchListener createTouchListener() {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				ImageView v = (ImageView)view;
				if (controller == null) {
					controller = createController();
				}

				switch (action) {
					case MotionEvent.ACTION_DOWN:
						setKeyPressed(view.getId(), true);

						if (view.getId() == R.id.stb_yinliangjia) {

							// A fresh token and a counter of 30 are set together under the
							// fragment lock before the thread starts, so the thread sees both. It
							// sends at once, then every 500 ms: a press held 2.2 s sends at 0,
							// 0.5, 1.0, 1.5 and 2.0 s, and the thread exits when it wakes at 2.5 s
							// and finds 0. Held long enough, it stops after 30 sends, about 15 s.
							final Object upToken = new Object();
							synchronized (WifiRemoteControlFragment.this) {
								volumeUpRemaining = 30;
								volumeUpToken = upToken;
							}
							new Thread(new Runnable() {
								@Override
								public void run() {
									// The counter and the press token are the stop signals. The
									// touch handler writes them on the UI thread, and this thread
									// checks them once per send.
									while (volumeUpToken == upToken && volumeUpRemaining > 0) {
										try {
											controller.sendKey("vol_up");
											synchronized (WifiRemoteControlFragment.this) {
												// Decrements only while this thread's press is still
												// current and the counter is positive, so a release
												// that set 0 or a newer press that reset the counter
												// to 30 is not changed.
												if (volumeUpToken == upToken && volumeUpRemaining > 0)
													volumeUpRemaining--;
											}
											if (UserDataManager.getInstance().isVibratable())
												SystemUtils.vibrate(activity);
											Thread.sleep(500);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}
							}).start();

						} else if (view.getId() == R.id.stb_yinliangjian) {

							// Same scheme as volume up, with its own counter and token so the two
							// buttons repeat independently.
							final Object downToken = new Object();
							synchronized (WifiRemoteControlFragment.this) {
								volumeDownRemaining = 30;
								volumeDownToken = downToken;
							}
							new Thread(new Runnable() {
								@Override
								public void run() {
									while (volumeDownToken == downToken && volumeDownRemaining > 0) {
										try {
											controller.sendKey("vol_down");
											synchronized (WifiRemoteControlFragment.this) {
												if (volumeDownToken == downToken && volumeDownRemaining > 0)
													volumeDownRemaining--;
											}
											if (UserDataManager.getInstance().isVibratable())
												SystemUtils.vibrate(activity);
											Thread.sleep(500);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}
							}).start();

						}

						return false;

					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						setKeyPressed(view.getId(), false);
						// Releasing any key that uses this listener zeroes both volume counters,
						// so any running repeat ends after its current sleep.
						synchronized (WifiRemoteControlFragment.this) {
							volumeUpRemaining = 0;
							volumeDownRemaining = 0;
						}
						return false;

					default:
						return false;
				}
			}
		};
	}

	/*
	 * 显示对话框，输入发送到电视上的文本
	 */
	private void showTextInputDialog() {

		// Vibrates on open, like the key clicks.
		if (UserDataManager.getInstance().isVibratable())
			SystemUtils.vibrate(this.activity);

		// The dialog is created from the builder before its title, message, view and buttons are
		// set on the builder.
		final ChooseDialog.Builder builder = new ChooseDialog.Builder(this.activity.getParent());
		final Dialog inputDialog = builder.create();
		builder.setTitle(R.string.input_text);
		builder.setMessage(R.string.input_tip);


		final EditText editText = new EditText(this.activity.getParent());
		editText.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		builder.setView(editText);


		builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(
					DialogInterface dialog,
					int which) {
				// With no current device or an empty text the handler returns before dismiss is
				// called.
				if(IControlApplication.getCurrentDevice() == null)
					return;
				if (editText.getText().toString().equals(""))
					return;

				// The text is sent on a new thread; the device is read again there because it may
				// have changed, and any exception is only logged.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							final OttDevice con = IControlApplication.getCurrentDevice();
							if (con == null) {
								return;
							}

							con.inputText(editText.getText().toString());
						} catch (Exception e) {
							Log
									.e(TAG, "input text failed!");
						}

					}
				}).start();
				inputDialog.dismiss();

			}
		});
		builder.setNegativeButton(R.string.public_cancel, null);

		inputDialog.show();
	}

	/***
	 * 读取一个(drawable中)的图片，并返回位图信息
	 */
	public Bitmap loadBitmap(int i) {
		// RGB_565 stores 2 bytes per pixel and no alpha, half of ARGB_8888; inPurgeable and
		// inInputShareable are deprecated flags, which is why the class suppresses deprecation
		// warnings.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		// The stream is closed in finally whether decoding succeeds or throws; an IOException from
		// close is ignored.
		InputStream is = getResources().openRawResource(i);
		try {
			return BitmapFactory.decodeStream(is, null, options);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Rebuilds the sender when there is none or when it is the KeyCommandSenderImpl fallback, so a
	 * device whose flags now select a specific sender gets it; a specific sender already in place
	 * is kept.
	 */
	public void ensureController() {
		if(controller == null || controller instanceof KeyCommandSenderImpl)
			controller = createController();

	}

	/***
	 * 选择遥控器
	 */
	void showRemoteChooser(final int slot) {
		// Collects remotes from all scenes into one list and shows them in a single-choice list,
		// or a message when none is left.
		final CommonDialog.DialogBuilder remoteBuilder = new CommonDialog.DialogBuilder(WifiRemoteControlFragment.this.activity.getParent());
		remoteBuilder.setTitle(R.string.selevt_remote);
		List<Scene> scenes = RemoteManager.getInstance().getScenes();
		List<Remote> remotes = new ArrayList<>();
		// After each scene's remotes are added, the whole list is walked backwards, so a removal
		// never shifts an index still to be visited. Null, id-less and excluded remotes are
		// dropped, as are types other than 1, 4, 5, 6, 9, 10 and 11; a remote listed in two scenes
		// stays in twice.
		for (Scene scene : scenes) {
			List<Remote> tmp = scene.getRemotes();
			remotes.addAll(tmp);
			for (int i = remotes.size() - 1; i >= 0; i--) {
				Remote remote = remotes.get(i);
				if (remote == null || remote.getId() == null || RemoteManager.getInstance().isExcluded(remote)) {
					remotes.remove(i);
					continue;
				}
				if (remote.getType() != 1 && remote.getType() != 9 &&
						remote.getType() != 10 && remote.getType() != 11 &&
						remote.getType() != 6 && remote.getType() != 4 &&
						remote.getType() != 5)
					remotes.remove(i);
			}
		}

		// An empty list gives a message dialog with only an OK button that closes it.
		if (remotes.size() == 0) {
			remoteBuilder.setMessage(R.string.no_remote);
			remoteBuilder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		} else {

			final ListView remoteListView = new ListView(activity);

			remoteListView.setCacheColorHint(0);
			if (SystemUtils.getSdkVersion() >= 11) {
				remoteListView.setSelector(R.drawable.selector_list_item);
			}
			final RemoteChooseAdapter adapter = new RemoteChooseAdapter(activity, remotes);
			remoteListView.setAdapter(adapter);
			// A tap only marks the row as selected in the adapter; the OK button reads that
			// selection.
			remoteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					adapter.setSelectedPosition(position);
				}
			});
			remoteListView.setSelection(0);
			remoteListView.setDivider(new ColorDrawable(ContextCompat.getColor(IControlApplication.getAppContext(),R.color.list_divider)));
			remoteListView.setDividerHeight(1);
			remoteBuilder.setView(remoteListView);
			remoteBuilder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Takes the first key of type 800 with at least one infrared entry; with no
					// selection or no such key the dialog just closes and the slot stays as it
					// was.
					Remote remote = adapter.getSelectedRemote();

					if (remote != null && remote.getKeys() != null) {

						for (RemoteKey key : remote.getKeys()) {
							if (key != null && key.getType() == 800) {
								if (key.getInfrareds() != null && key.getInfrareds().size() > 0) {
									updateRemoteSlot(slot, key, remote);
									break;
								}
							}
						}
					}
					dialog.dismiss();
				}
			});
			remoteBuilder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		remoteBuilder.create().show();
	}

	/**
	 * Stores the activity before any view work; layoutViews, the listeners and the dialogs all
	 * read it.
	 */
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Inflated with a null parent, so layout params declared on the root element are not
		// applied.
		View rootView = inflater.inflate(R.layout.remote_control_for_wifi, null);
		// On a large screen in keyboard mode, touches on stb_menu are consumed whenever
		// WifiRemoteControlPadActivity.isMouseModeReady() returns true; in every other case they
		// pass through.
		View menuView = rootView.findViewById(R.id.stb_menu);
		menuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(ScreenUtil.isLargeScreen() && ScreenUtil.getInstance(IControlApplication.getAppContext()).isInsteadKeyboard()){
					return WifiRemoteControlPadActivity.isMouseModeReady();
				}else{
					return false;
				}
			}
		});

		// Must be set before layoutViews, which reads the slots' remote ids from these
		// preferences.
		preferences = activity.getPreferences(Context.MODE_APPEND);

		// Each slot is parsed on its own, so one bad entry does not stop the others from loading.
		String json = preferences.getString(keyPrefix1, null);
		try {
			savedKey1 = JSON.parseObject(json, RemoteKey.class);
		}catch(Exception e){

		}
		json = preferences.getString(keyPrefix2, null);
		try {
			savedKey2 = JSON.parseObject(json, RemoteKey.class);
		}catch(Exception e){

		}
		json = preferences.getString(keyPrefix3, null);
		try {
			savedKey3 = JSON.parseObject(json, RemoteKey.class);
		}catch(Exception e){

		}

		// 在布局按键之前，先构造背景
		normalBackground = new BitmapDrawable(BitmapUtil.getBitmap(
				R.drawable.new_air_base_round, getActivity()));
		pressedBackground = new BitmapDrawable(BitmapUtil.getBitmap(
				R.drawable.new_air_base_round_pressed, getActivity()));
		// layoutViews assigns the views that setupListeners wires, so it has to run first.
		layoutViews(rootView);
		setupListeners();


		return rootView;
	}

	/**
	 * Confirmation shown on a long press of a filled slot; it copies that slot's button and
	 * preference names from the fragment when it is constructed.
	 */
	private class DeleteKeyDialog extends AlertDialog {

		private int slot;
		private  RemoteKey savedKey;
		private  Button keyButton;
		private String keyPrefix;
		private String remotePrefix;


		public DeleteKeyDialog(int slot) {
			// Uses the parent of the stored activity as its context, like the other dialogs here.
			super(WifiRemoteControlFragment.this.activity.getParent());

			this.slot = slot;
			// For a slot outside 1 to 3 the constructor returns before any title or button is set.
			switch(slot) {

				case 1:
					savedKey = savedKey1;
					keyButton = key1Button;
					keyPrefix = keyPrefix1;
					remotePrefix = remotePrefix1;
					break;
				case 2:
					savedKey = savedKey2;
					keyButton = key2Button;
					keyPrefix = keyPrefix2;
					remotePrefix = remotePrefix2;
					break;
				case 3:
					savedKey = savedKey3;
					keyButton = key3Button;
					keyPrefix = keyPrefix3;
					remotePrefix = remotePrefix3;
					break;
				default:
					return;
			}

			setTitle(R.string.confirm_delete);
			// The two-argument setButton sets the positive button; canceling closes the dialog
			// without touching the slot.
			setButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Removes both entries, then turns the button back into a "＋" button that
					// opens the chooser for the same slot and has no long-press action.
					preferences.edit().remove(keyPrefix).apply();
					preferences.edit().remove(remotePrefix).apply();
					keyButton.setBackgroundResource(R.drawable.selector_add_key);
					keyButton.setText("＋");
					keyButton.setOnClickListener(createAddKeyListener(DeleteKeyDialog.this.slot));
					keyButton.setOnLongClickListener(null);
				}
			});
			setCancelable(true);
		}


	}

}
