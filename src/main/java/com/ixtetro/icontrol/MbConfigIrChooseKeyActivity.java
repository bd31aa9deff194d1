/*
 * Lists the keys of one remote, named by the remote_id extra, and returns the tapped key's remote
 * id and key id with result code 10000. Only keys of type 800, and type -90 keys that carry
 * infrared data, are offered, so a macro key built by MacroKeySettingActivity appears here once it
 * has infrareds.
 */
package com.ixtetro.icontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elnotra.SingleClickListener;
import com.elnotra.util.RemoteNameUtil;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.database.DatabaseManager;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;

import java.util.ArrayList;
import java.util.List;

public class MbConfigIrChooseKeyActivity extends BaseActivity {


	@BindView(R.id.lst_keys)
	ListView    lst_keys;
	@BindView(R.id.txtview_title)
	TextView txtviewTitle;

	/**
	 * Keeps every key of type 800, and a type -90 key only when its infrared list is non-null and
	 * non-empty; keys of any other type are dropped. The order follows remote.getKeys().
	 */
	private List<RemoteKey> getSelectableKeys(Remote remote){
		List<RemoteKey> selectableKeys = new ArrayList<>();
		for (RemoteKey key : remote.getKeys()){
			if (key.getType() == 800 || (key.getType() == -90 && key.getInfrareds() !=null && key.getInfrareds().size() > 0) ){
				selectableKeys.add(key);
			}
		}
		return selectableKeys;
	}


	private class KeyListAdapter extends BaseAdapter {

		List<RemoteKey>   keys           = new ArrayList<>();

		KeyListAdapter(List<RemoteKey> keys) {
			// A null list leaves the empty default, so the adapter shows no rows.
			if (keys != null) {
				this.keys = keys;
			}
		}

		@Override
		public int getCount() {
			return keys.size();
		}

		@Override
		public Object getItem(int position) {
			return keys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {

				convertView = LayoutInflater.from(MbConfigIrChooseKeyActivity.this).inflate(R.layout.item_key, null);
				holder = new ViewHolder();
				holder.keyName = (TextView) convertView.findViewById(R.id.key_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final RemoteKey key = keys.get(position);
			holder.keyName.setText(getKeyDisplayName(key));

			// Rebound on every getView call because a recycled row may now show a different key.
			convertView.setOnClickListener(new SingleClickListener() {
				@Override
				public void onSingleClick(View v) {
					Intent i = new Intent();
					i.putExtra("remote_id", key.getRemote_id());
					i.putExtra("key_id", key.getId());
					// MbConfigIrChooseRemoteActivity passes 10000 and this intent unchanged to its
					// own caller.
					setResult(10000, i);
					MbConfigIrChooseKeyActivity.this.finish();
				}
			});

			return convertView;
		}

		private class ViewHolder {
			TextView keyName;
		}

		private String getKeyDisplayName(RemoteKey key){
			// Positive types get the built-in name for that type; zero or negative types, such as
			// -90 macro keys, use their stored name.
			if (key.getType() > 0){
				return RemoteNameUtil.getKeyName(key.getType());
			}else{
				return key.getName();
			}

		}
	}

	@OnClick(R.id.rlayout_left_btn)
	public void finishA(View v) {
		onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mb_choose_key);
		StatusBarUtil.apply(this);

		ButterKnife.bind(this);
		txtviewTitle.setText("选择按键");
		String remoteId = getIntent().getStringExtra("remote_id");
		// Without a remote id no adapter is set and the list stays empty.
		if (remoteId == null || remoteId.equals(""))
			return;
		Remote remote = DatabaseManager.getInstance().getRemote(remoteId);
		List<RemoteKey> keys = getSelectableKeys(remote);
		KeyListAdapter adapter = new KeyListAdapter(keys);
		lst_keys.setAdapter(adapter);
	}
}
