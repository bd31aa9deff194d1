/*
 * Lets the user replace the remote used by the displayed scene's EPG channel configuration by
 * choosing one from a list of providers. On start, loadProviders reads the scene's ChannelConfig
 * and fetches candidate providers. Tapping a row sets selectedIndex, redraws the list, and
 * loadKeys fetches that provider's keys into keysCache, which getView shows as up to four test
 * keys. Confirm runs downloadRemote, which loads the full remote, swaps it for the current one in
 * the scene and database, updates the channel config locally and on the server, then finishes.
 * Callbacks write shared fields and make view changes through runOnUiThread.
 */
package com.ixtetro.icontrol;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnotra.app.IControlApplication;
import com.elnotra.db.DbManager;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.ScreenUtil;
import com.elnotra.util.ToastUtil;
import com.elnotra.util.VariableManager;
import com.elnotra.view.LoadingDialog;
import com.elnotra.view.remotelayout.TestKeyView;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.client.impl.RemoteClient;
import com.ixtetro.client.impl.SettingClient;
import com.ixtetro.icontrol.entity.remote.KeyStyle;
import com.ixtetro.remote.data.RemoteDataManager;
import com.ixtetro.remote.entity.RemoteKey;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.Scene;
import com.ixtetro.tv.entity.ChannelConfig;
import com.ixtetro.tv.entity.EpgProvider;

import app.callback.RemoteCallback;
import app.callback.TvListener;

import java.util.ArrayList;
import java.util.List;

public class EpgSelectRemoteActivity extends BaseActivity {

    @BindView(R.id.rlayout_left_btn)
    RelativeLayout mRlayoutLeftBtn;
    @BindView(R.id.txtview_title)
    TextView txtviewTitle;
    @BindView(R.id.listview_operator)
    ListView mListviewOperator;
    @BindView(R.id.btn_confirm)
    Button mBtnConfirm;
    @BindView(R.id.llayout_retry)
    LinearLayout mLlayoutRetry;

    /**
     * Providers from the last successful load; until then it is null and the adapter shows no
     * rows.
     */
    private List<EpgProvider> providers;

    /**
     * Position of the chosen row, or -1 when none is chosen. Only a row click sets it, and that
     * click also calls loadKeys, so downloadRemote's -1 check also means remoteClient has been
     * created.
     */
    private int selectedIndex = -1;

    /**
     * Test keys stored by provider position, each value being the List<RemoteKey> delivered for
     * that row; a missing entry means that row's keys are still loading.
     */
    private SparseArray keysCache = new SparseArray();

    /**
     * Placeholder remote built in onCreate and handed to every test key view as its remote and
     * machine type.
     */
    Remote remote;

    LoadingDialog loadingDialog;

    /**
     * Rows are built from providers; getItemId reports 0 for every row, so clicks are handled by
     * position.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            if (providers == null) {
                return 0;
            }
            return providers.size();
        }

        @Override
        public Object getItem(int position) {
            if (providers == null || providers.size() == 0) {
                return null;
            }
            return providers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(EpgSelectRemoteActivity.this).inflate(R.layout.epg_remote_select, null);
                viewHolder = new ViewHolder();
                viewHolder.radioButton = (RadioButton) convertView.findViewById(R.id.checkbox_provider);
                viewHolder.keyLayout = (RelativeLayout) convertView.findViewById(R.id.rlayout_key);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.provider_name);

                viewHolder.loadingText = (TextView) convertView.findViewById(R.id.txtview_loading_key);
                viewHolder.testKeyLayout = (LinearLayout) convertView.findViewById(R.id.llayout_test_key);
                viewHolder.keyViews = new ArrayList<TestKeyView>();
                viewHolder.keyViews.add((TestKeyView) convertView.findViewById(R.id.keyview_test_key1));
                viewHolder.keyViews.add((TestKeyView) convertView.findViewById(R.id.keyview_test_key2));
                viewHolder.keyViews.add((TestKeyView) convertView.findViewById(R.id.keyview_test_key3));
                viewHolder.keyViews.add((TestKeyView) convertView.findViewById(R.id.keyview_test_key4));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.nameText.setText(providers.get(position).getRemote_name());

            // Only the selected row is expanded and checked and the others collapse, so
            // notifyDataSetChanged after a new click closes the previously selected row.
            if (selectedIndex == position) {
                viewHolder.keyLayout.setVisibility(View.VISIBLE);
                viewHolder.radioButton.setChecked(true);
                // With no cached keys the row shows the loading text; once loadKeys stores them
                // and refreshes the list, the same row switches to the key views.
                if (keysCache.get(position) == null) {
                    viewHolder.loadingText.setVisibility(View.VISIBLE);
                    viewHolder.testKeyLayout.setVisibility(View.GONE);
                } else { //显示四个测试按键
                    viewHolder.loadingText.setVisibility(View.GONE);
                    viewHolder.testKeyLayout.setVisibility(View.VISIBLE);
                    List<RemoteKey> keys = (List<RemoteKey>) keysCache.get(position);
                    // At most four key views are used: with two cached keys, views one and two get
                    // keys and views three and four are hidden, and keys beyond the fourth are not
                    // shown.
                    for (int i = 0; i < viewHolder.keyViews.size(); i++) {
                        if (i >= keys.size()) {
                            viewHolder.keyViews.get(i).setVisibility(View.GONE);
                            continue;
                        } else {
                            viewHolder.keyViews.get(i).setVisibility(View.VISIBLE);
                        }
                        viewHolder.keyViews.get(i).setRemote(remote);
                        viewHolder.keyViews.get(i).setMachineType(remote.getType());
                        viewHolder.keyViews.get(i).setStyle(KeyStyle.white);
                        viewHolder.keyViews.get(i).setKey(keys.get(i));
                    }
                }

            } else {
                viewHolder.keyLayout.setVisibility(View.GONE);
                viewHolder.radioButton.setChecked(false);
            }
            return convertView;
        }
    };
    /**
     * ChannelConfig of the displayed scene, set in loadProviders; downloadRemote rewrites its
     * remote fields and saves it.
     */
    private ChannelConfig epgRemote;
    /**
     * Created lazily in loadKeys and reused by downloadRemote.
     */
    RemoteCallback remoteClient;

    /**
     * Counterpart to showDialog; does nothing if the dialog was never created or is already
     * hidden.
     */
    private void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Fetches the selected provider's full remote and, on success, replaces the scene's current
     * remote with it.
     */
    private void downloadRemote() {
        if (selectedIndex == -1) {
            return;
        }
        showDialog();
        // Stays 0 when the app is not ready or no user is signed in; otherwise the current user's
        // id is sent.
        long userId = 0;
        if (VariableManager.getInstance().isAppReady() && VariableManager.getInstance().getCurrentUser() != null) {
            userId = VariableManager.getInstance().getCurrentUser().getId();
        }
        remoteClient.loadRemote(true, userId, providers.get(selectedIndex).getRemote_id(), 0, ScreenUtil.screenWidth, ScreenUtil.screenHeight, 0, new RemoteCallback.RemoteAddResult() {
            @Override
            public void onRemoteLoaded(int retCode, Remote remote) {
                // A non-zero code, a missing remote or a missing key list all count as failure:
                // the dialog closes, a toast appears, and the activity stays open so another
                // choice can be confirmed.
                if (retCode != 0 || remote == null || remote.getKeys() == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            ToastUtil.show(EpgSelectRemoteActivity.this, getString(R.string.down_load_error));
                        }
                    });
                    return;
                }
                //删除掉以前的红外
                int sceneno = IControlApplication.peekInstance().getDisplayedSceneId();

                Scene scene = RemoteManager.getInstance().getScene(sceneno);
                // The old remote's id is read again after its records are deleted, to remove it
                // from widgets and to tell the server which remote was replaced.
                Remote oldremote = RemoteManager.getInstance().getCurrentRemote();
                DbManager.getInstance().deleteSceneRemote(scene, oldremote);
                RemoteManager.getInstance().removeRemote(scene, oldremote);
                DbManager.getInstance().deleteRemoteById(oldremote.getId());
                VariableManager.getInstance().removeWidgetRemoteId(oldremote.getId());

                //持久化
                DbManager.getInstance().saveRemote(remote);
                // The new remote and its keys are stored before it is linked to the scene and
                // recorded as the room's remote id, so the scene is linked to a remote already in
                // the database.
                DbManager.getInstance().saveRemoteKeys(remote);
                DbManager.getInstance().addRemoteToScene(scene, remote);
                RemoteDataManager.INSTANCE.notifyDataChanged(2);
                IControlApplication.peekInstance().saveRoomRemoteId(scene.getNo(), remote.getId());

                // The channel config is pointed at the new remote and given the scene's name
                // before being saved.
                epgRemote.setRemote(remote);
                epgRemote.setRemote_id(remote.getId());
                epgRemote.setConfig_name(scene.getName());
                DbManager.getInstance().saveChannelConfig(epgRemote);
                SettingClient settingClient = new SettingClient(EpgSelectRemoteActivity.this);
                // The server gets the city, provider, old and new remote ids; the result callback
                // is empty, so a failed update does not stop the activity from finishing.
                settingClient.updateEpgRemote(epgRemote.getCity_id(), epgRemote.getProvider_id(), oldremote.getId(), epgRemote.getRemote_id(), new TvListener.ChannelCallback() {
                    @Override
                    public void onEpgRemoteUpdated(int ret) {
                    }
                });
                // Closing the dialog and finishing are done on the UI thread, whichever thread
                // delivered this callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        EpgSelectRemoteActivity.this.finish();
                    }
                });
            }
        });

    }

    /**
     * Shows the dialog, loads the displayed scene's channel config, then requests providers for
     * that config's provider id.
     */
    private void loadProviders() {
        showDialog();
        int sceneno = IControlApplication.peekInstance().getDisplayedSceneId();
        String roomRemoteId = IControlApplication.peekInstance().getRoomRemoteIdByIndex(sceneno);
        epgRemote = DbManager.getInstance().getChannelConfig(roomRemoteId);
        SettingClient settingClient = new SettingClient(this);
        settingClient.loadEpgRemotes(epgRemote.getProvider_id(), new TvListener.ProvidersCallback() {
            @Override
            public void onProvidersLoaded(int ret, final List<EpgProvider> epgProviders) {
                // A zero result replaces the list. Any other code hides the list and confirm
                // button and shows the retry layout, whose listener in onCreate restores them and
                // calls this method again.
                if (ret == 0) {
                    providers = epgProviders;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            dismissDialog();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLlayoutRetry.setVisibility(View.VISIBLE);
                            mBtnConfirm.setVisibility(View.GONE);
                            mListviewOperator.setVisibility(View.GONE);
                            dismissDialog();
                        }
                    });
                }
            }
        });
    }

    /**
     * Requests the selected provider's keys unless they are already cached.
     */
    private void loadKeys() {
        if (keysCache.size() > 0 && keysCache.get(selectedIndex) != null) {
            return;
        }
        if (remoteClient == null) {
            remoteClient = new RemoteClient(this);
        }
        // The position is copied so the keys are stored under the row that was clicked, even if
        // another row is selected before they arrive.
        final int index = selectedIndex;
        remoteClient.loadRemoteKeys(providers.get(index).getRemote_id(), new RemoteCallback.KeysCallback() {
            @Override
            public void onKeysLoaded(List<RemoteKey> keyList) {
                keysCache.put(index, keyList);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });

    }
    /**
     * Creates the dialog once and reuses it; show is skipped while it is visible, so overlapping
     * loads share one dialog.
     */
    private void showDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Binds views, wires the back, confirm, row-click and retry handlers, then starts the first
     * provider load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epg_select_remote);
        StatusBarUtil.setStatusBar(this);
        ButterKnife.bind(this);
        // Each test key view also takes this type as its machine type through remote.getType().
        remote = new Remote();
        remote.setType(5);
        txtviewTitle.setText(R.string.change_epg_remote);
        mRlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EpgSelectRemoteActivity.this.onBackPressed();
            }
        });
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadRemote();
            }
        });
        mListviewOperator.setAdapter(adapter);
        mListviewOperator.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //按键未加载过时才请求接口
                selectedIndex = position;
                // Refreshing before loadKeys expands the clicked row at once, showing either its
                // loading text or its cached keys.
                adapter.notifyDataSetChanged();
                loadKeys();
            }
        });
        mLlayoutRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLlayoutRetry.setVisibility(View.GONE);
                mBtnConfirm.setVisibility(View.VISIBLE);
                mListviewOperator.setVisibility(View.VISIBLE);
                loadProviders();
            }
        });

        loadProviders();
    }

    /**
     * Views of one row, kept as the row view's tag so that recycled rows skip the findViewById
     * lookups.
     */
    private class ViewHolder {
        TextView nameText;
        RadioButton radioButton;
        RelativeLayout keyLayout;
        TextView loadingText;
        LinearLayout testKeyLayout;
        List<TestKeyView> keyViews;
    }

}
