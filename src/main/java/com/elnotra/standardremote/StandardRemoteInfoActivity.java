/*
 * Shows a remote's standard layout and lets the user bind the remote's keys to slot positions,
 * then returns the bindings as JSON. onCreate resolves the remote and location from the intent
 * extras, loads the saved bindings and calls initContentView. initContentView builds a
 * StandardRemoteLayout and hands it messageHandler. On that handler, message 0 adds one animated
 * preview button and message 1 adds an add-key slot image per KeyPosition. Tapping a slot opens
 * showKeyPopup, which edits selectedKeys and the slot icon. The right button appends selectedKeys
 * to keyBindings and finishes with result code 100.
 */
package com.elnotra.standardremote;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.IControlApplication;
import com.elnotra.standard.StandardKeys;
import com.elnotra.standard.StandardKeys.StandardKeyBinding;
import com.elnotra.util.ScreenUtil;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.RemoteNameUtil;
import com.elnotra.util.BitmapUtil;
import com.elnotra.util.RuleViewPagerAdapter;
import com.elnotra.view.ContextUtil;
import com.elnotra.view.KeyListAdapter;
import com.elnotra.view.remotelayout.RemoteLayoutUtil;
import com.elnotra.entity.AppConfig;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.icontrol.IControlBaseActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.entity.remote.KeyStyle;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandardRemoteInfoActivity extends IControlBaseActivity {
	private TextView titleView;
	private RelativeLayout rightBtnLayout;
	private ImageButton rightBtnImage;
	private TextView rightBtnText;
	private RelativeLayout drawLayout;

	private Remote remote;
	private StandardRemoteLayout remoteLayout;
	/**
	 * Cleared by the first message 0, so later messages of that kind add no further preview
	 * button.
	 */
	private boolean canAddButton = true;
	private AnimationDrawable animDrawable;
	/**
	 * Read from the "location" extra, defaulting to 0, and passed to both StandardKeys.load and
	 * the layout so they work on the same location.
	 */
	private int location = 0;

	private StandardLayoutHelper layoutHelper;
	/**
	 * Bindings loaded by StandardKeys.load; their key ids mark keys as already chosen in the
	 * popup, and on confirm selectedKeys is appended to this list.
	 */
	private List<StandardKeyBinding> keyBindings;
	/**
	 * Bindings made on this screen; the popup keeps at most one per slot position and moves a key
	 * off any other slot it was bound to.
	 */
	private List<StandardKeyBinding> selectedKeys;
	private List<ImageView> keyViews;
	/**
	 * Maps each slot's position key to its image view; a repeated key replaces the earlier view.
	 */
	private Map<Integer, ImageView> keyViewMap = new HashMap<Integer, ImageView>();

	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // add button
				if (canAddButton) {
					canAddButton = false;
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) msg.obj;
					Button btn = new Button(StandardRemoteInfoActivity.this);
					btn.setBackgroundResource(R.drawable.s_fn_anim);
					btn.setLayoutParams(lp);
					drawLayout.addView(btn);

					animDrawable = (AnimationDrawable) btn.getBackground();
					animDrawable.start();

					// While the preview button is held, the layout draws in preview mode and every
					// slot image is hidden; release or cancel restores both. Returning false
					// leaves the event to the button's own handling.
					btn.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								remoteLayout.setPreviewing(true);
								remoteLayout.invalidate();
								animDrawable.stop();
								for (ImageView keyView : keyViews) {
									keyView.setVisibility(View.INVISIBLE);
								}
							}
							if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
								remoteLayout.setPreviewing(false);
								remoteLayout.invalidate();
								animDrawable.start();
								for (ImageView keyView : keyViews) {
									keyView.setVisibility(View.VISIBLE);
								}
							}
							return false;
						}
					});
				}
				break;
			case 1: // add key positions
				// key slots are only added when no key of the remote has a protocol
				for (RemoteKey remoteKey : remote.getKeys()) {
					// This return leaves handleMessage entirely, so a single key with a protocol
					// above 0 suppresses all slots.
					if (remoteKey.getProtocol() > 0) {
						return;
					}
				}
				// The message payload is cast unchecked and must be a list of KeyPosition.
				List<StandardRemoteLayout.KeyPosition> positions = (List<StandardRemoteLayout.KeyPosition>) msg.obj;
				if (positions != null) {
					for (final StandardRemoteLayout.KeyPosition position : positions) {
						ImageView keyView = new ImageView(StandardRemoteInfoActivity.this);
						keyView.setImageResource(R.drawable.s_add_key);
						// Slots are square, sized by position.size and placed by their left and
						// top margins inside drawLayout.
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(position.size, position.size);
						lp.leftMargin = position.left;
						lp.topMargin = position.top;
						keyView.setLayoutParams(lp);
						drawLayout.addView(keyView);
						keyViews.add(keyView);
						keyViewMap.put(position.key, keyView);

						keyView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showKeyPopup(position.key);
							}
						});
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void initContentView() {
		// onCreate calls finish when the remote is missing but still reaches this method, so this
		// return stops any view setup.
		if (remote == null) {
			return;
		}

		titleView.setText(String.format(getString(R.string.standard_info_title),
				RemoteNameUtil.getRemoteName(remote.getType())));

		ImageButton btnLeft = (ImageButton) findViewById(R.id.imgbtn_left);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		rightBtnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// keyBindings is extended in place before serialising, so the returned JSON holds
				// both the loaded and the newly selected bindings.
				keyBindings.addAll(selectedKeys);
				intent.putExtra("KeyPosition", JSON.toJSONString(keyBindings));
				// Callers read the bindings from the "KeyPosition" extra under result code 100.
				StandardRemoteInfoActivity.this.setResult(100, intent);
				StandardRemoteInfoActivity.this.finish();
			}
		});

		drawLayout = (RelativeLayout) findViewById(R.id.layout_draw);

		layoutHelper = StandardLayoutHelper.create(this, remote, location);

		remoteLayout = new StandardRemoteLayout(this, messageHandler,
				ScreenUtil.getInstance(this).width,
				ScreenUtil.getInstance(this).getHeight(), layoutHelper, remote, location);
		// The drawing area is twice the screen width tall; a 1080 px wide screen gives a 2160 px
		// high layout.
		int layoutHeight = 2 * ScreenUtil.getInstance(this).width;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, layoutHeight);

		drawLayout.addView(remoteLayout, lp);
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		Bundle extras = getIntent().getExtras();

		// The remote must be resolved from the "remoteId" extra before initContentView runs, since
		// every later step reads it.
		String remoteId = extras.getString("remoteId");
		location = extras.getInt("location", 0);

		remote = RemoteManager.getInstance().getRemote(remoteId);

		super.onCreate(paramBundle);
		setContentView(R.layout.activity_standard_info);
		StatusBarUtil.setStatusBar(this);
		
		titleView = (TextView) findViewById(R.id.txtview_title);
		rightBtnLayout = (RelativeLayout) findViewById(R.id.rlayout_right_btn);
		rightBtnLayout.setVisibility(View.VISIBLE);
		rightBtnImage = (ImageButton) findViewById(R.id.imgbtn_right);
		rightBtnText = (TextView) findViewById(R.id.txtbtn_right);
		rightBtnText.setText(R.string.DownLoadDiyCtrAdapter_download);

		// finish does not end onCreate; the code below still runs and relies on its own null
		// checks, leaving keyBindings null.
		if (remote == null) {
			Toast.makeText(this, R.string.standard_no_remote, Toast.LENGTH_SHORT).show();
			finish();
		}
		keyViews = new ArrayList<ImageView>();
		if (null != remote)
			keyBindings = StandardKeys.load(IControlApplication.getAppContext(), remote, location);
		selectedKeys = new ArrayList<StandardKeyBinding>();

		initContentView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The helper is created only in initContentView, so it is null when the remote was
		// missing.
		if (layoutHelper != null) {
			layoutHelper.release();
		}
	}

	private void showKeyPopup(final int position) {
		final AppConfig dialog = new AppConfig(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View convertView = inflater.inflate(R.layout.popup_standard_key, null);
		View okView = (TextView) convertView.findViewById(R.id.txt_ok);
		final TextView cancelView = (TextView) convertView.findViewById(R.id.txt_cancel);
		ListView keyListView = (ListView) convertView.findViewById(R.id.listKey);

		// Only the loaded bindings are passed to the adapter as already chosen; keys picked on
		// this screen are not included.
		List<Long> hadSelectKeyId = new ArrayList<Long>();
		if (keyBindings != null) {
			for (StandardKeyBinding keyBinding : keyBindings) {
				hadSelectKeyId.add(keyBinding.getKeyId());
			}
		}
		final KeyListAdapter adapter = new KeyListAdapter(this, keyListView, remote, hadSelectKeyId);
		keyListView.setDivider(new ColorDrawable(ContextCompat.getColor(IControlApplication.getAppContext(),
				R.color.list_divider)));
		keyListView.setDividerHeight(1);
		keyListView.setAdapter(adapter);

		// Checks whether this slot already has a binding made on this screen; the final copy lets
		// the click listeners below read it.
		boolean hadPositionBind = false;
		for (int i = 0; i < selectedKeys.size(); i++) {
			if (selectedKeys.get(i).getPositon() == position) {
				hadPositionBind = true;
			}
		}
		final boolean bound = hadPositionBind;
		if (bound) {
			// a bound position offers "delete" instead of "cancel"
			cancelView.setText(R.string.pay_delete);
		}
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deleting resets the slot to the add-key image and removes the last binding found
				// for this position; a plain cancel only closes the dialog.
				if (bound) {
					ImageView removeKey = keyViewMap.get(position);
					if (removeKey != null) {
						removeKey.setImageResource(R.drawable.s_add_key);
					}
					StandardKeyBinding keyBindingToRemove = null;
					for (int i = 0; i < selectedKeys.size(); i++) {
						if (selectedKeys.get(i).getPositon() == position) {
							keyBindingToRemove = selectedKeys.get(i);
						}
					}

					if (keyBindingToRemove != null) {
						selectedKeys.remove(keyBindingToRemove);
					}
				}
				dialog.dismiss();
			}
		});

		okView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RemoteKey selectedKey = adapter.getSelectedKey();
				RemoteKey keySelect = adapter.getSelectedKey();
				// The dialog stays open until a key is chosen.
				if (keySelect == null) {
					Toast.makeText(StandardRemoteInfoActivity.this, "请选择按键.", Toast.LENGTH_SHORT).show();
					return;
				}

				// A slot that is already bound keeps its binding object and only gets the new key
				// and key id; an unbound slot gets a new binding instead.
				for (int i = 0; i < selectedKeys.size(); i++) {
					if (selectedKeys.get(i).getPositon() == position) {
						selectedKeys.get(i).setKey(selectedKey);
						selectedKeys.get(i).setKeyId(selectedKey.getId());
					}
				}
				if (!bound) {
					StandardKeyBinding keyBinding = new StandardKeyBinding(position, selectedKey);
					selectedKeys.add(keyBinding);
				}

				// Keeps each key on a single slot. For example, if key A sits on slot 3 and is now
				// bound to slot 5, the binding at slot 3 is removed and its icon goes back to the
				// add-key image.
				StandardKeyBinding binding = null;
				for (int i = 0; i < selectedKeys.size(); i++) {
					if (selectedKeys.get(i).getKeyId() == selectedKey.getId()
							&& selectedKeys.get(i).getPositon() != position) {
						binding = selectedKeys.get(i);
					}
				}
				if (binding != null) {
					ImageView removeKey = keyViewMap.get(binding.getPositon());
					if (removeKey != null) {
						removeKey.setImageResource(R.drawable.s_add_key);
					}
					selectedKeys.remove(binding);
				}

				// The icon loads through a callback in white style. A null or recycled bitmap
				// falls back to one drawn from RemoteNameUtil's icon for the key code, and for the
				// six key codes listed the icon is always drawn from the selected key via
				// RemoteLayoutUtil.
				final ImageView imageView = keyViewMap.get(position);
				RuleViewPagerAdapter.getInstance().loadKeyIcon(imageView, selectedKey.getType(),
						KeyStyle.white, new RuleViewPagerAdapter.IconLoadCallback() {
							@Override
							public void onIconLoaded(Bitmap bitmap, int key) {
								if (bitmap == null || bitmap.isRecycled()) {
									bitmap = BitmapUtil.createBitmap(ContextUtil.getContext(),
											RemoteNameUtil.getRemoteIcon(key), KeyStyle.white, key);
								}
								if (key == -99 || key == -100 || key == -98 || key == -90 || key == 815
										|| key == 816) {
									bitmap = BitmapUtil.createBitmap(ContextUtil.getContext(), RemoteLayoutUtil
											.getKeyIcon(selectedKey), KeyStyle.white, key);
								}

								// No view exists for a position that has no slot in keyViewMap, so
								// the bitmap is dropped.
								if (imageView != null) {
									imageView.setImageBitmap(bitmap);
								}
							}
						});
				dialog.dismiss();
			}
		});
		dialog.setView(convertView);
		dialog.show();
	}
}
