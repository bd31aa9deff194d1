/*
 * Shows every remote from RemoteManager with its type icon and name, and tapping one opens
 * MbConfigIrChooseKeyActivity for that remote. Whatever that screen returns, including a cancel
 * from back, becomes this screen's own result, and this screen then finishes. The caller therefore
 * gets the remote and key ids straight from the key chooser.
 */
package com.ixtetro.icontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elnotra.SingleClickListener;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.RemoteNameUtil;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.icontrol.baseremote.RemoteIconLoader;
import com.ixtetro.remote.entity.Remote;

import java.util.ArrayList;
import java.util.List;

public class MbConfigIrChooseRemoteActivity extends BaseActivity {
	@BindView(R.id.lst_remotes)
	ListView lst_remotes;
	@BindView(R.id.rlayout_left_btn)
	RelativeLayout rlayout_left_btn;
	@BindView(R.id.txtview_title)
	TextView txtviewTitle;






	private class RemoteListAdapter extends BaseAdapter {
		List<Remote> remotes = new ArrayList<>();
		/**
		 * A null list is replaced by the empty default, so getCount returns 0.
		 */
		RemoteListAdapter(List<Remote> remotes ) {
			if (remotes != null)
				this.remotes = remotes;
		}

		@Override
		public int getCount() {
			return remotes.size();
		}

		@Override
		public Object getItem(int position) {
			return remotes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {

				convertView = LayoutInflater.from(MbConfigIrChooseRemoteActivity.this).inflate(R.layout.item_remote, null);
				holder = new ViewHolder();
				holder.machineTag = (ImageView) convertView.findViewById(R.id.machine_tag);
				holder.remoteName = (TextView) convertView.findViewById(R.id.remote_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Remote remote = remotes.get(position);

			holder.remoteName.setText(RemoteNameUtil.getRemoteName(remote));

			// RemoteIconLoader picks the icon from the remote's type.
			holder.machineTag.setImageResource(RemoteIconLoader.getIconRes(remote.getType()));

			// Set on every bind because recycled rows may show a different remote.
			convertView.setOnClickListener(new SingleClickListener() {
				@Override
				public void onSingleClick(View v) {

					Intent i = new Intent(MbConfigIrChooseRemoteActivity.this, MbConfigIrChooseKeyActivity.class);
					i.putExtra("remote_id",remote.getId());
					// Request code 0 is not checked in onActivityResult; any result from this
					// launch ends this screen.
					startActivityForResult(i,0);
				}
			});

			return convertView;
		}

		private class ViewHolder {
			ImageView machineTag;
			TextView remoteName;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards resultCode and data as they came. Example: 10000 with remote_id and key_id
		// after a pick, or RESULT_CANCELED with null data when the key chooser is left by back.
		setResult(resultCode,data);
		finish();
	}

	@OnClick(R.id.rlayout_left_btn)
	void finishA(View v) {
		onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_mb_choose_remote);
			StatusBarUtil.apply(this);

			ButterKnife.bind(this);
			txtviewTitle.setText("选择遥控器");
			List<Remote> remotes = RemoteManager.getInstance().getAllRemotes();
			RemoteListAdapter adapter = new RemoteListAdapter(remotes);
			lst_remotes.setAdapter(adapter);
	}
}
