/*
 * Shows and edits the channel-number list of the TV config for the remote of the displayed scene.
 * onResume loads that config from the database into channelNums and channelMap and sorts it. The
 * inner adapter draws the list, and its dialogs edit, hide or delete entries, then write the
 * config back through saveChannelChanges. The title-bar menu can replace the list with numbers
 * fetched from the server for the config's city and provider. The activity and the adapter share
 * channelNums, channelMap, tvConfig and selectedPosition, and the server reload reads tvConfig, so
 * it relies on loadTvConfig having run in onResume.
 */
package com.ixtetro.icontrol;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elnotra.SingleClickListener;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.db.DbManager;
import com.elnotra.db.helper.ChannelConfigHelper;
import com.elnotra.entity.CommonDialog;
import com.elnotra.tv.entity.ChannelNumComparator;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.ToastUtil;
import com.elnotra.widget.ActionPopup;
import com.elnotra.widget.DropDownMenuFactory;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.client.impl.SettingClient;
import com.ixtetro.database.DatabaseManager;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.remote.entity.RemoteGroup;
import com.ixtetro.tv.entity.ChannelConfig;
import com.ixtetro.tv.entity.ChannelNum;
import com.ixtetro.tv.entity.EpgProvider2;
import com.ixtetro.tv.entity.ProviderNumsResult;
import com.ixtetro.tv.entity.TvChannel;

import org.greenrobot.eventbus.EventBus;

import api.SettingApi.ProviderNumsCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 电视频道配置界面
 */
public class TvProgramActivity extends BaseActivity {

    /**
     * Bound to channelAdapter in initViews; searchChannel scrolls it with setSelection.
     */
    private ListView tvChannelList;

    private TextView titleView;

    private PopupWindow popupWindow;

    private TvProgramListAdapter channelAdapter;

    /**
     * Used to re-sort channelNums after every load, server reload, edit and delete, so row
     * positions, selectedPosition and search indexes all refer to the sorted order.
     */
    private com.elnotra.tv.entity.ChannelNumComparator channelComparator = new com.elnotra.tv.entity.ChannelNumComparator();

    /**
     * Config of the current remote; null until onResume, and swapped for the default config when
     * the stored one is missing or has no channel numbers.
     */
    private ChannelConfig tvConfig;

    /**
     * Provider looked up from tvConfig's provider id and sent with the server reload request.
     */
    private EpgProvider2 tvProvider;

    /**
     * Index of the row whose edit panel is open, or -1 when none is open; reset to -1 after an
     * edit or delete because re-sorting moves rows.
     */
    private int selectedPosition = -1;

    private EditText searchInput;

    /**
     * Rows shown by the adapter; replaced wholesale by loadTvConfig and by the server reload
     * rather than filled in place.
     */
    List<ChannelNum> channelNums = new ArrayList<ChannelNum>();

    /**
     * Entries whose number changed in the edit dialog, each added once; handed to
     * ChannelConfigHelper.saveChangedNums, and a non-empty list makes the back button save before
     * leaving.
     */
    List<ChannelNum> changedChannelNums = new ArrayList<ChannelNum>();

    /**
     * 频道信息，channel_id -> channel info
     */
    Map<Integer, TvChannel> channelMap = new HashMap<Integer, TvChannel>();

    /**
     * Wires the title bar, search box and list; the adapter is created here but only gets data in
     * onResume.
     */
    private void initViews() {
        tvChannelList = (ListView) findViewById(R.id.lv_tvchannel);
        RelativeLayout rl_left = (RelativeLayout) findViewById(R.id.rlayout_left_btn);
        titleView = (TextView) findViewById(R.id.txtview_title);
        titleView.setText(R.string.config_channel);

        RelativeLayout rl_right = (RelativeLayout) findViewById(R.id.rlayout_right_btn);
        ImageButton imgBtn = (ImageButton) findViewById(R.id.imgbtn_right);
        rl_right.setVisibility(View.VISIBLE);
        TextView txtbtn_right = (TextView) findViewById(R.id.txtbtn_right);
        imgBtn.setVisibility(View.VISIBLE);
        txtbtn_right.setVisibility(View.GONE);
        imgBtn.setBackgroundResource(R.drawable.navbar_small);

        // Saves only when a number was edited; toggling visibility does not add to
        // changedChannelNums, so on its own it does not trigger this save.
        rl_left.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                if(changedChannelNums.size()>0){
                    saveConfig();
                }

                onBackPressed();
            }
        });

        searchInput = (EditText) findViewById(R.id.edittext_remotes_lib_input);
        TextView searchTxt = (TextView) findViewById(R.id.txtview_search);
        searchTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only query is ignored; otherwise the trimmed text is
                // searched as a number and then as a name.
                if (searchInput.getText().toString().trim().length() == 0) {
                    return;
                }
                channelAdapter.searchChannel(searchInput.getText().toString().trim());
            }
        });

        channelAdapter = new TvProgramListAdapter();
        tvChannelList.setAdapter(channelAdapter);

        rl_right.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showMenu(v);
            }
        });
    }

    /**
     * 从服务器重新获取频道号码和电视提供商；相当于重新配置
     */
    private void loadChannelsFromServer() {
        //从网络获取关于tv频道信息
        SettingClient stClient = new SettingClient(getApplicationContext());
        // Reads tvConfig directly, so this needs loadTvConfig to have filled it.
        int cityId = tvConfig.getCity_id();
        // The result can arrive off the main thread, so it is handled on the UI thread.
        stClient.loadProviderNums(cityId, tvProvider, new ProviderNumsCallback() {
            @Override
            public void onProviderNums(int responseCode, final ProviderNumsResult result) {
                TvProgramActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                // A null result shows a failure toast and leaves the current list and config as
                // they are.
                if (result == null) {
                    ToastUtil.show(TvProgramActivity.this, TvProgramActivity.this.getString(R.string.get_something_failed));
                    return;
                }

                List<ChannelNum> tempChannelNums = result.getNums();
                EpgProvider2 provider = result.getReset_provider();

                // When numbers come back, every entry is enabled, becomes the shown list and is
                // stored in the config; the returned provider replaces the config's provider only
                // when it is not null.
                if (tempChannelNums != null) {
                    for (ChannelNum channelNum : tempChannelNums)
                        channelNum.setEnable(true);
                    channelNums = tempChannelNums;
                    getTvConfig(TvProgramActivity.this).setChannelNums(tempChannelNums);

                    if (provider != null) {
                        getTvConfig(TvProgramActivity.this).setProvider(provider);
                        getTvConfig(TvProgramActivity.this).setProvider_id(provider.getId());
                    }
                }

                // The config is marked enabled and written even when the result carried no
                // numbers.
                getTvConfig(TvProgramActivity.this).setEnable(true);
                DbManager.getInstance().updateChannelConfig(getTvConfig(TvProgramActivity.this));

                // channelMap is cleared and rebuilt from the database so channel ids in the new
                // list resolve to names.
                List<TvChannel> tvChannels = DbManager.getInstance().getAllChannels();
                channelMap.clear();
                for (TvChannel tvChannel : tvChannels) {
                    channelMap.put(tvChannel.getId(), tvChannel);
                }

                //对列表进行排序
                Collections.sort(channelNums, getChannelComparator(TvProgramActivity.this));

                getChannelAdapter(TvProgramActivity.this).notifyDataSetChanged();

                // Posts an event with id 30002 on the default EventBus, the same id
                // saveChannelChanges posts.
                Event event = new Event();
                event.setId(30002);
                EventBus.getDefault().post(event);
                    }
                });
            }
        });
    }

    /**
     * Opens the EPG action popup under the title-bar button, shifted 7 pixels up; restore reloads
     * from the server, while the other two items open separate screens.
     */
    private void showMenu(View v) {
        ActionPopup actionPopup = new ActionPopup(this, DropDownMenuFactory.getEpgMenuItems(), getWindow());
        actionPopup.setActionListener(new ActionPopup.ActionListener() {

            @Override
            public void onAction(DropDownMenuFactory item) {
                switch (item) {
                    case EPG_MENU_CHANNEL_RESTORE:
                        loadChannelsFromServer();
                        break;
                    case EPG_MENU_ADD_CHANNEL:
                        Intent intent = new Intent(TvProgramActivity.this, EpgNewChannelActivity.class);
                        startActivity(intent);
                        break;
                    case EPG_MENU_CHANGE_OPERATOR:
                        Intent operatorIntent = new Intent(TvProgramActivity.this, SelectEpgOperatorActivity.class);
                        startActivity(operatorIntent);
                        break;
                    default:
                        break;
                }
            }
        });
        actionPopup.showAsDropDown(v, 0, -7);
    }

    /**
     * The remote id comes from the room remote at the displayed scene's index and selects which
     * channel config is read.
     */
    private void loadTvConfig() {
        int index = IControlApplication.peekInstance().getDisplayedSceneId();
        String remd = IControlApplication.peekInstance().getRoomRemoteIdByIndex(index);

        tvConfig = DbManager.getInstance().getChannelConfig(remd);

        // channelMap is filled here without being cleared first, so an id loaded again simply
        // overwrites its old entry.
        List<TvChannel> tvChannels = DbManager.getInstance().getAllChannels();
        for (TvChannel tvChannel : tvChannels) {
            channelMap.put(tvChannel.getId(), tvChannel);
        }

        // Falls back to the default config when none is stored or the stored one has no channel
        // numbers.
        if(tvConfig == null || tvConfig.getChannelNums() == null){
            tvConfig = DbManager.getInstance().getDefaultChannelConfig(remd);
        }
        tvProvider = DatabaseManager.getInstance().getProvider(tvConfig.getProvider_id());

        channelNums = tvConfig.getChannelNums();

        // Sorted once on load so positions match what the adapter and the dialogs index.
        Collections.sort(channelNums, channelComparator);
    }

    /**
     * Delegates to the adapter, which writes tvConfig and the changed numbers.
     */
    protected void saveConfig() {
        channelAdapter.saveChannelChanges();
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android needs window features requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tv_list);
        StatusBarUtil.setStatusBar(this);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume so changes made in the add-channel or operator screens show when
        // the user comes back.
        loadTvConfig();
        channelAdapter.notifyDataSetChanged();
    }

    /**
     * 处理电视频道配置列表的适配器
     */
    private class TvProgramListAdapter extends BaseAdapter {

        /**
         * Log tag used by updateChannelNum's trace.
         */
        protected static final String TAG = "TvProgramListAdapter";

        /**
         * Caches the row's views on the recycled convertView so findViewById runs once per
         * inflated row.
         */
        class ViewHolder {
            TextView channelNumView;
            TextView channelNameView;
            ImageView eyeIcon;
            ImageView moreIcon;
            RelativeLayout mainEditLayout;
            LinearLayout editLayout;
            LinearLayout deleteLayout;
            RelativeLayout showLayout;
            RelativeLayout editShowLayout;
        }

        @Override
        public int getCount() {
            return channelNums.size();
        }

        @Override
        public Object getItem(int position) {
            return channelNums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflated rows get a ViewHolder as their tag; recycled rows reuse it, and every listener
         * is set again so it captures the current position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(TvProgramActivity.this).inflate(R.layout.list_item_tv_program, null);
                holder = new ViewHolder();
                holder.channelNumView = (TextView) convertView.findViewById(R.id.channel_num);
                holder.channelNameView = (TextView) convertView.findViewById(R.id.channel_name);

                holder.eyeIcon = (ImageView) convertView.findViewById(R.id.imgview_show);
                holder.moreIcon = (ImageView) convertView.findViewById(R.id.imgview_edit_show);
                holder.mainEditLayout = (RelativeLayout) convertView.findViewById(R.id.rlayout_main_edit);
                holder.editLayout = (LinearLayout) convertView.findViewById(R.id.llayout_edit);
                holder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.llayout_delete);
                holder.showLayout = (RelativeLayout) convertView.findViewById(R.id.rlayout_show);
                holder.editShowLayout = (RelativeLayout) convertView.findViewById(R.id.rlayout_edit_show);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ChannelNum channelNum = channelNums.get(position);
            // The name comes from channelMap by the entry's channel id.
            final TvChannel tvChannel = channelMap.get(channelNum.getChannel_id());
            final int chNum = channelNum.getNum();

            holder.channelNumView.setText(chNum + "");
            holder.channelNameView.setText(tvChannel.getName());

            if (channelNums.get(position).isEnable()) {
                holder.eyeIcon.setImageResource(R.drawable.epg_list_eyes_s);
            } else {
                holder.eyeIcon.setImageResource(R.drawable.epg_list_eyes_n);
            }

            // Flips the entry's enable flag in memory and updates only this row's icon; the flag
            // is stored only when a later save writes the config.
            holder.showLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    channelNums.get(position).setEnable(!channelNums.get(position).isEnable());
                    if (channelNums.get(position).isEnable()) {
                        holder.eyeIcon.setImageResource(R.drawable.epg_list_eyes_s);
                    } else {
                        holder.eyeIcon.setImageResource(R.drawable.epg_list_eyes_n);
                    }
                }
            });

            // Only the row at selectedPosition shows its edit and delete panel.
            if (selectedPosition == position) {
                holder.moreIcon.setImageResource(R.drawable.epg_list_more_s);
                holder.mainEditLayout.setVisibility(View.VISIBLE);
            } else {
                holder.moreIcon.setImageResource(R.drawable.epg_list_more_n);
                holder.mainEditLayout.setVisibility(View.GONE);
            }

            // Tapping the same row closes its panel and tapping another moves it: selectedPosition
            // -1 becomes 3, tapping row 3 again gives -1, tapping row 5 gives 5; the full refresh
            // closes the panel on the old row.
            holder.editShowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedPosition == position) {
                        selectedPosition = -1;
                    } else {
                        selectedPosition = position;
                    }
                    notifyDataSetChanged();
                }
            });
            holder.editLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    promptEdit(position);
                }
            });
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    promptDelete(position);
                }
            });

            // Opens the channel's programme list, passing the channel serialised to JSON with
            // fastjson.
            convertView.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    Intent intent = new Intent(TvProgramActivity.this, TvForenoticeForChannelListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("com.ixtetro.icontrol.forenotice_for_channel_json", JSON.toJSONString(tvChannel));
                    startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * 弹出编辑对话框
         *
         * @param position 频道号码的索引
         */
        @SuppressLint("InflateParams")
        private void promptEdit(final int position) {
            showEditDialog(position);
        }

        @SuppressLint("InflateParams")
        private void promptDelete(final int position) {
            showDeleteDialog(position);

        }

        /**
         * 展示删除提示对话框
         *
         * @param position 要删除的频道号码相对于当前显示列表的索引
         */
        @SuppressLint("InflateParams")
        private void showDeleteDialog(final int position) {
            ChannelNum channelNum = TvProgramActivity.this.channelNums.get(position);
            final TvChannel tvChannel = channelMap.get(channelNum.getChannel_id());

            CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(TvProgramActivity.this);
            builder.setTitle(TvProgramActivity.this.getString(R.string.delete_channel_title));
            View contentView = LayoutInflater.from(TvProgramActivity.this).inflate(R.layout.delete_channel_dialog, null);
            TextView txt_view = (TextView) contentView.findViewById(R.id.confirm_delete_channel);
            txt_view.setText(TvProgramActivity.this.getString(R.string.confirm_deleting_channel, tvChannel.getName()));
            final CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.checkbox_decrease_channel);

            checkBox.setText(TvProgramActivity.this.getString(R.string.want_to_decrease_channel, channelNum.getNum()));

            builder.setView(contentView);
            builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // When checked, every entry after the deleted one moves down by one: deleting
                    // index 1 from numbers 2, 3, 4 turns the last entry into 3.
                    if (checkBox.isChecked()) {
                        for (int i = position + 1; i < TvProgramActivity.this.channelNums.size(); i++) {
                            TvProgramActivity.this.channelNums.get(i).setNum(TvProgramActivity.this.channelNums.get(i).getNum() - 1);
                        }
                    }
                    // The entry is taken again and removed by object after renumbering, and its
                    // channel id is also removed from channelMap.
                    ChannelNum channelNum = channelNums.get(position);
                    TvProgramActivity.this.channelNums.remove(channelNum);
                    channelMap.remove(channelNum.getChannel_id());
                    // Re-sorts, saves at once, closes any open panel and redraws.
                    Collections.sort(channelNums, getChannelComparator(TvProgramActivity.this));
                    saveChannelChanges();
                    setSelectedPosition(TvProgramActivity.this, -1);
                    notifyDataSetChanged();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }

        /**
         * 展示编辑对话框
         *
         * @param position 要编辑的频道号码相对于当前显示列表的索引
         */
        @SuppressLint("InflateParams")
        private void showEditDialog(final int position) {
            ChannelNum channelNum = channelNums.get(position);

            TvChannel tvChannel = channelMap.get(channelNum.getChannel_id());

            CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(TvProgramActivity.this);
            builder.setTitle(TvProgramActivity.this.getString(R.string.what_channel_config, tvChannel.getName()));
            View contentView = LayoutInflater.from(TvProgramActivity.this).inflate(R.layout.channel_num_edit, null);
            final EditText editText = (EditText) contentView.findViewById(R.id.edittxt_channel_edit);
            // The current number is shown as the hint, so an empty field means no new value was
            // typed.
            editText.setHint(channelNum.getNum() + "");

            builder.setView(contentView);
            builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Empty input only shows a toast and returns, so no number is changed or
                    // saved.
                    if (editText.getText().toString().trim().length() == 0) {
                        ToastUtil.show(TvProgramActivity.this, TvProgramActivity.this.getString(
                                R.string.dialog_feature_add_favorite_channel_chNum_empty_notice));
                        return;
                    }

                    // updateChannelNum applies the number, then the list is re-sorted and saved,
                    // and the open panel is closed.
                    updateChannelNum(editText.getText().toString().trim(), position);
                    Collections.sort(channelNums, getChannelComparator(TvProgramActivity.this));
                    saveChannelChanges();
                    setSelectedPosition(TvProgramActivity.this, -1);
                    notifyDataSetChanged();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    dialog.dismiss();
                }
            });
            builder.create().show();
        }

        /**
         * Parses the text and applies it only when it is above zero and differs from the entry's
         * current number: "12" on an entry numbered 7 sets 12, while "0", "-3" or "7" change
         * nothing. Text that is not a number, or too large for an int, throws
         * NumberFormatException, which is caught, so nothing changes.
         */
        public void updateChannelNum(String num, int index) {
            try {
                int chNum = Integer.parseInt(num);
                ChannelNum channelNum = channelNums.get(index);

                TvChannel tvChannel = channelMap.get(channelNum.getChannel_id());

                String channelName = "";
                if (tvChannel != null) {
                    channelName = tvChannel.getName();
                }
                if (chNum > 0 && channelNum.getNum() != chNum) {
                    channelNum.setNum(chNum);

                    Logger.trace(TAG, "频道 -> " + channelName + " 的号码配置已经改变 ：" + channelNum.getNum());

                    // contains keeps each entry in the changed list at most once, however often it
                    // is edited.
                    if (!changedChannelNums.contains(channelNum)) {
                        changedChannelNums.add(channelNum);
                    }

                    // Posts an event with id 30001 only when a number actually changed.
                    Event event = new Event();
                    event.setId(30001);
                    EventBus.getDefault().post(event);
                }
            } catch (NumberFormatException e) {

            }
        }

        /**
         * Does nothing while tvConfig is null; otherwise marks it enabled and names it after the
         * current remote group.
         */
        public void saveChannelChanges() {
            if (getTvConfig(TvProgramActivity.this) != null) {
                getTvConfig(TvProgramActivity.this).setEnable(true);

                RemoteGroup remoteController = RemoteManager.getInstance().getCurrentRemoteGroup();
                getTvConfig(TvProgramActivity.this).setConfig_name(remoteController.getName());

                // The shown list is attached only when the config has no channel numbers, so an
                // existing list in the config is not replaced here.
                if(getTvConfig(TvProgramActivity.this).getChannelNums() == null || getTvConfig(TvProgramActivity.this).getChannelNums().size() == 0){
                    getTvConfig(TvProgramActivity.this).setChannelNums(channelNums);
                }

                // The config is both updated and saved, then an event with id 30002 is posted and
                // the changed numbers are stored under the config's city, provider and remote ids.
                DbManager.getInstance().updateChannelConfig(getTvConfig(TvProgramActivity.this));

                DbManager.getInstance().saveChannelConfig(getTvConfig(TvProgramActivity.this));

                Event event = new Event();
                event.setId(30002);
                EventBus.getDefault().post(event);

                ChannelConfigHelper.saveChangedNums(changedChannelNums ,getTvConfig(TvProgramActivity.this).getCity_id(),getTvConfig(TvProgramActivity.this).getProvider_id(),getTvConfig(TvProgramActivity.this).getRemote_id());
            }
        }

        /**
         * Scrolls to the first row whose number contains the text, e.g. "1" matches 10 or 21;
         * failing that, it scans channel names in channelMap's HashMap order and scrolls to the
         * first row with a matching channel. Nothing moves when neither matches.
         */
        public void searchChannel(String num) {
            boolean isFind = false;
            for (int i = 0; i < channelNums.size(); i++) {
                if (Integer.toString(channelNums.get(i).getNum()).contains(num)) {
                    getListView(TvProgramActivity.this).setSelection(i);
                    isFind = true;
                    break;
                }
            }

            if (!isFind) {
                for (Map.Entry<Integer, TvChannel> channelEntry : channelMap.entrySet()) {
                    if (channelEntry.getValue().getName().contains(num)) {
                        int channelId = channelEntry.getKey();
                        for (int i = 0; i < channelNums.size(); i++) {
                            if (channelNums.get(i).getChannel_id() == channelId) {
                                getListView(TvProgramActivity.this).setSelection(i);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Static accessors let the inner adapter and callbacks reach the activity's private state.
     */
    static TvProgramActivity.TvProgramListAdapter getChannelAdapter(TvProgramActivity tvActivity){
        return tvActivity.channelAdapter;
    }

    static ChannelNumComparator getChannelComparator(TvProgramActivity tvActivity){
        return tvActivity.channelComparator;
    }

    static int getSelectedPosition(TvProgramActivity tvActivity){
        return tvActivity.selectedPosition;
    }

    static EditText getSearchInput(TvProgramActivity tvActivity){
        return tvActivity.searchInput;
    }

    static ListView getListView(TvProgramActivity tvActivity){
        return tvActivity.tvChannelList;
    }

    static ChannelConfig getTvConfig(TvProgramActivity tvActivity){
        return tvActivity.tvConfig;
    }

    static void setSelectedPosition(TvProgramActivity tvActivity,int position){
        tvActivity.selectedPosition = position;
    }

    static void reloadChannels(TvProgramActivity tvActivity){
        tvActivity.loadChannelsFromServer();
    }

    static void showMenuFor(TvProgramActivity tvActivity, View v){
        tvActivity.showMenu(v);
    }
}
