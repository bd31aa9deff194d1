/*
 * Lets the user give TV channels numbers for the remote of the currently displayed scene. One list
 * offers channels that can be added, grouped by letter; a second list shows the configured
 * numbers; a side bar of A to Z letters scrolls the first list. onCreate builds the letter bar,
 * shows a loading dialog and starts ChannelLoadTask, which fills channelMap, channelConfig,
 * channelNums and letterIndex on a background thread, then creates both adapters and click
 * handlers and hides the dialog. Each number entered goes through applyChannelNum or
 * updateChannelNum, is re-sorted, saved by saveChannelConfig and shown again; the clear button
 * empties this state and deletes the config.
 */
package com.ixtetro.icontrol;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArrayMap;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnotra.SingleClickListener;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.db.DbManager;
import com.elnotra.db.helper.ChannelConfigHelper;
import com.elnotra.entity.CommonDialog.DialogBuilder;
import com.elnotra.tv.entity.ChannelNumComparator;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.ScreenUtil;
import com.elnotra.util.ToastUtil;
import com.elnotra.view.ChannelAddedAdapter;
import com.elnotra.view.LetterIndexAdapter;
import com.elnotra.view.LoadingDialog;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.icontrol.util.PinyinUtil;
import com.ixtetro.remote.entity.Scene;
import com.ixtetro.tv.entity.ChannelConfig;
import com.ixtetro.tv.entity.ChannelNum;
import com.ixtetro.tv.entity.TvChannel;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EpgNewChannelActivity extends BaseActivity {
    /**
     * Index order here matches letterViews, the bucket keys in letterIndex, and the fallback
     * bucket used for names that do not start with a letter.
     */
    private static final char[] LETTERS = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
    @BindView(R.id.rlayout_left_btn)
    RelativeLayout mRlayoutLeftBtn;
    @BindView(R.id.txtview_title)
    TextView mTxtviewTitle;
    @BindView(R.id.btn_clear_channel)
    Button mBtnClearChannel;
    @BindView(R.id.lstview_channel_adding)
    ListView mLstviewChannelAdding;
    @BindView(R.id.lstview_channel_added)
    ListView mLstviewChannelAdded;
    @BindView(R.id.linearlayout_first_char_select)
    LinearLayout mLinearlayoutFirstCharSelect;

    /**
     * 用于频道排序的比较器
     */
    private final ChannelNumComparator comparator = new ChannelNumComparator();
    /**
     * Created lazily by showProgress and reused, so repeated calls never stack a second dialog.
     */
    private LoadingDialog progressDialog;

    /**
     * Null until ChannelLoadTask finishes; applyChannelNum and the clear handler call it, and they
     * can only be reached through handlers set in initListeners.
     */
    ChannelAddedAdapter addedAdapter;
    /**
     * Replaced in the load task by the config's number list and kept sorted with comparator; the
     * added list resolves a click position through it, so its order must match what the adapter
     * shows.
     */
    List<ChannelNum> channelNums = new ArrayList<>();
    /**
     * Collects each ChannelNum whose number was set on an existing entry, at most once each, and
     * is passed to syncChangedNums on every save; only the clear action empties it.
     */
    List<ChannelNum> changedNums = new ArrayList<>();
    LetterIndexAdapter addingAdapter;
    /**
     * Maps each letter to a list whose first element is the Character itself, used as a section
     * header, followed by the TvChannel objects filed under it.
     */
    ArrayMap<Character, List<Object>> letterIndex = new ArrayMap<>();
    /**
     * Parallel to LETTERS: entry i is the bar view for LETTERS[i], which the scroll listener
     * relies on when it highlights by index.
     */
    List<TextView> letterViews;
    /**
     * Maps channel id to TvChannel, filled with every channel in the load task. It is a raw
     * SparseArray, so every read is cast to TvChannel.
     */
    final SparseArray channelMap = new SparseArray();
    private ChannelConfig channelConfig;

    /**
     * Holds the activity only through a WeakReference, so a running task does not keep it alive;
     * once it has been collected, get() returns null and both steps do nothing.
     */
    private static class ChannelLoadTask extends AsyncTask {

        private final WeakReference<EpgNewChannelActivity> activityRef;

        public ChannelLoadTask(EpgNewChannelActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Object doInBackground(Object[] objects) {


            // doInBackground runs off the UI thread and writes the activity's fields directly;
            // AsyncTask runs onPostExecute on the UI thread only after it returns, so the adapters
            // are built from finished data.
            EpgNewChannelActivity activity = activityRef.get();
            if (activity == null) {
                return null;
            }
            // The config is keyed by the remote of the room that belongs to the scene on display.
            int displayedSceneId = IControlApplication.peekInstance().getDisplayedSceneId();
            String remoteId = IControlApplication.peekInstance().getRoomRemoteIdByIndex(displayedSceneId);
            ChannelConfig channelConfig = DbManager.getInstance().getChannelConfig(remoteId);
            List<TvChannel> tvChannels = DbManager.getInstance().queryAllChannels();
            for (TvChannel tvChannel : tvChannels) {

                activity.channelMap.put(tvChannel.getId(), tvChannel);
            }

            // A missing config, or one without a number list, is replaced by the default config
            // for the same remote.
            if (channelConfig == null || channelConfig.getChannelNums() == null) {
                channelConfig = DbManager.getInstance().getDefaultChannelConfig(remoteId);
            }

            setChannelConfig(activity,channelConfig);

            activity.channelNums = channelConfig.getChannelNums();

            // Sorted once here; later edits sort again in applyChannelNum and in the dialog
            // handlers.
            Collections.sort(activity.channelNums, getComparator(activity));

            List<TvChannel> channelsToAdd = DbManager.getInstance().queryChannelsToAdd();

            // Creates all 26 buckets up front, each headed by its letter, so every letter has a
            // section even when no channel falls under it.
            for (char c : getLetters()) {
                List<Object> list = new ArrayList<>();
                list.add(Character.valueOf(c));
                activity.letterIndex.put(c, list);
            }

            // channels whose first letter is not A-Z go under the first letter
            for (TvChannel tvChannel : channelsToAdd) {
                // Upper-casing makes the first pinyin character match the upper-case keys.
                char[] chars = PinyinUtil.toPinyin(tvChannel.getName()).toUpperCase().toCharArray();
                // For example, a name whose pinyin begins with "c" lands in the 'C' bucket, while
                // one beginning with a digit finds no bucket and goes to 'A'.
                List<Object> bucket = activity.letterIndex.get(chars[0]);
                if (bucket == null) {
                    bucket = activity.letterIndex.get(getLetters()[0]);

                }
                bucket.add(tvChannel);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            EpgNewChannelActivity activity = activityRef.get();

            if (null != activity) {
                // Adapters and listeners are created only here, after the data exists, and then
                // the loading dialog is closed.
                initListenersOf(activity);
                dismissProgressOf(activity);
            }
        }
    }

    /**
     * Adds the channel with the given number, or renumbers it if channelNums already has an entry
     * with the same channel id. Input that is not a positive integer is ignored and nothing
     * changes.
     */
    private void applyChannelNum(String strNum, TvChannel tvChannel) {
        try {
            // Non-numeric text such as "abc" throws NumberFormatException, which is caught below,
            // leaving every list and the adapter untouched.
            int num = Integer.parseInt(strNum);

            ChannelNum channelNum = null;
            boolean isExisted = false;
            // A linear search by channel id; only the first matching entry is used.
            for (ChannelNum cNum : channelNums) {
                if (cNum.getChannel_id() == tvChannel.getId()) {
                    isExisted = true;
                    channelNum = cNum;
                    break;
                }
            }

            // When no entry exists and the number is zero or negative, channelNum stays null and
            // nothing is added, though the adapter is still given the data below.
            if (channelNum == null && num > 0) {
                channelNum = new ChannelNum();
                channelNum.setEnable(true);
                channelNum.setCfg_id(channelConfig.getId());
                channelNum.setChannel_id(tvChannel.getId());
                channelNum.setNum(num);

                channelNums.add(channelNum);
                // Putting the channel in the map lets the added list resolve its name, which
                // matters after the clear action has emptied channelMap.
                channelMap.put(tvChannel.getId(), tvChannel);
            }
            String channelName = tvChannel.getName();

            // For a newly created entry getNum() already equals num, so this branch runs only for
            // an existing entry. New entries are therefore neither sorted here nor added to
            // changedNums. An existing entry takes only a positive number.
            if (isExisted && num > 0) {
                channelNum.setNum(num);
                Collections.sort(channelNums, comparator);

                Logger.log("EpgNewChannelActivity", "频道 -> " + channelName + " 的号码配置已经改变 ：" + channelNum.getNum());

                if (!changedNums.contains(channelNum)) {
                    changedNums.add(channelNum);
                }
            }

            // Runs for every parsed input, including ignored ones; the dialog that called this
            // sorts again and calls notifyDataSetChanged.
            addedAdapter.setData(channelNums, channelMap);
        } catch (NumberFormatException e) {
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Divides the screen height, less 110 dp, evenly among the 26 letters. For example, if
     * screenHeight is 1920 and dipToPx returns 330, each letter is 1590 / 26 = 61 px tall; integer
     * division drops the 4 px left over.
     */
    private void initLetterBar() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        letterViews = new ArrayList<>();
        int padding_height = ScreenUtil.dipToPx(getApplicationContext(), 110);
        int dimen_height = ScreenUtil.screenHeight - padding_height;
        int tv_height = dimen_height / LETTERS.length;
        layoutParams.height = tv_height;

        for (char i : LETTERS) {
            final TextView letterView = new TextView(getApplicationContext());
            // All letter views share a single LayoutParams instance, each with the same computed
            // height.
            letterView.setLayoutParams(layoutParams);
            letterView.setText(String.valueOf(i));
            letterView.setTextAppearance(this, R.style.letterNavStyle);
            letterView.setGravity(Gravity.CENTER);
            // A click shows the letter as a toast, scrolls the add list to that letter's section
            // when the adapter exists, and moves the highlight to that letter.
            letterView.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    String text = letterView.getText().toString();
                    Toast.makeText(EpgNewChannelActivity.this, text, Toast.LENGTH_SHORT).show();
                    if (!text.equals("")) {
                        char c = text.charAt(0);
                        if (mLstviewChannelAdding.getAdapter() != null) {
                            LetterIndexAdapter letterIndexAdapter = (LetterIndexAdapter) mLstviewChannelAdding.getAdapter();
                            int selection = letterIndexAdapter.getPositionForLetter(c);
                            mLstviewChannelAdding.setSelection(selection);
                        }
                    }

                    // This loop variable shadows the captured letterView only inside the loop; the
                    // line after it styles the view that was clicked.
                    for (TextView letterView : letterViews) {
                        letterView.setTextAppearance(EpgNewChannelActivity.this, R.style.letterNavStyle);
                    }

                    letterView.setTextAppearance(EpgNewChannelActivity.this, R.style.letterNavStyle_selected);

                }
            });

            mLinearlayoutFirstCharSelect.addView(letterView);
            letterViews.add(letterView);
        }
    }

    /**
     * The adapter blocks run only on the first call, while the back and clear listeners are
     * reassigned on every call.
     */
    private void initListeners() {
        if (addingAdapter == null) {
            addingAdapter = new LetterIndexAdapter(letterIndex, this);
            mLstviewChannelAdding.setAdapter(addingAdapter);
            mLstviewChannelAdding.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Section headers are Character items and are ignored; only a TvChannel item
                    // opens the add dialog.
                    Object o = addingAdapter.getItem(position);
                    if (o instanceof TvChannel) {
                        TvChannel tvChannel = (TvChannel) o;
                        showAddNumDialog(tvChannel);
                    }
                }
            });

            mLstviewChannelAdding.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // highlight the letter of the visible section
                    char c = addingAdapter.getVisibleLetter(firstVisibleItem, visibleItemCount);
                    for (int i1 = 0; i1 < LETTERS.length; i1++) {
                        if (LETTERS[i1] == c) {
                            letterViews.get(i1).setTextAppearance(EpgNewChannelActivity.this, R.style.letterNavStyle_selected);
                        } else {
                            letterViews.get(i1).setTextAppearance(EpgNewChannelActivity.this, R.style.letterNavStyle);
                        }
                    }
                }
            });
        }

        if (addedAdapter == null) {

            addedAdapter = new ChannelAddedAdapter(channelNums, channelMap, EpgNewChannelActivity.this);
            mLstviewChannelAdded.setAdapter(addedAdapter);
            mLstviewChannelAdded.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes channelNums directly, and the channel id of that entry
                    // is then looked up in channelMap to get the TvChannel.
                    showEditNumDialog((TvChannel) channelMap.get(channelNums.get(position).getChannel_id()), channelNums.get(position));
                }
            });
        }

        mRlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mBtnClearChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmClearChannels();
            }
        });
    }

    /**
     * Input is rejected with a toast when it is blank after trimming; otherwise the number is
     * applied, channelNums is sorted, the config is saved and the list is refreshed.
     */
    private void showAddNumDialog(final TvChannel tvChannel) {

        DialogBuilder builder = new DialogBuilder(this);

        builder.setTitle(getString(R.string.add_what_channel, tvChannel.getName()));

        View view = LayoutInflater.from(this).inflate(R.layout.channel_num_edit, null);
        final EditText input = view.findViewById(R.id.edittxt_channel_edit);
        // The hint is only placeholder text; an empty field is still rejected below rather than
        // being read as 1.
        input.setHint("1");
        builder.setView(view);
        builder.setPositiveButton(R.string.public_ok, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (input.getText().toString().trim().length() == 0) {
                    ToastUtil.showToast(EpgNewChannelActivity.this, getString(R.string.dialog_feature_add_favorite_channel_chNum_empty_notice));
                    return;
                }
                applyChannelNum(input.getText().toString().trim(), tvChannel);
                Collections.sort(channelNums, comparator);
                saveChannelConfig();
                addedAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.public_cancel, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.create().show();
    }

    /**
     * After confirmation, clears the numbers, the pending changes and the whole channel map in
     * memory, deletes the stored config, and shows the now empty list; the channelConfig field
     * stays set, so later saves still use it.
     */
    private void confirmClearChannels() {
       DialogBuilder builder = new DialogBuilder(this);
        builder.setMessage(R.string.confirm_to_clear_config);
        builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                channelNums.clear();
                changedNums.clear();
                channelMap.clear();
                DbManager.getInstance().deleteChannelConfig(channelConfig);
                addedAdapter.setData(channelNums, channelMap);
                addedAdapter.notifyDataSetChanged();
            }
        });
        builder.create().show();
    }

    private void showEditNumDialog(final TvChannel tvChannel, final ChannelNum channelNum) {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(getString(R.string.what_channel_config, tvChannel.getName()));

        View view = LayoutInflater.from(this).inflate(R.layout.channel_num_edit, null);
        final EditText input = view.findViewById(R.id.edittxt_channel_edit);
        // The current number is shown as a hint rather than as text, so the user must type a value
        // for it to be accepted.
        input.setHint(channelNum.getNum() + "");

        builder.setView(view);
        builder.setPositiveButton(R.string.public_ok, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (input.getText().toString().trim().length() == 0) {
                    ToastUtil.showToast(EpgNewChannelActivity.this, getString(R.string.dialog_feature_add_favorite_channel_chNum_empty_notice));
                    return;
                }
                // The sort, save and refresh below run even when updateChannelNum ignored the
                // input.
                updateChannelNum(input.getText().toString().trim(), channelNum);
                Collections.sort(channelNums, comparator);
                saveChannelConfig();
                addedAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.public_cancel, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Changes the number only when the input is positive and differs from the current one. For
     * example, with a current value of 5, "5" and "-3" do nothing, while "08" parses to 8 and is
     * applied.
     */
    public void updateChannelNum(String strNum, ChannelNum channelNum) {
        try {
            int num = Integer.parseInt(strNum);

            // The lookup can be null after the clear action has emptied channelMap, in which case
            // an empty name is logged.
            TvChannel channel = (TvChannel) channelMap.get(channelNum.getChannel_id());
            String channelName = "";
            if (channel != null) {
                channelName = channel.getName();
            }

            // Unlike applyChannelNum, this does not sort; the dialog handler sorts before saving.
            if (num > 0 && channelNum.getNum() != num) {
                channelNum.setNum(num);
                Logger.log("EpgNewChannelActivity", "频道 -> " + channelName + " 的号码配置已经改变 ：" + channelNum.getNum());
                // contains relies on ChannelNum's equals, so an entry is recorded at most once
                // however often it changes.
                if (!changedNums.contains(channelNum)) {
                    changedNums.add(channelNum);
                }
            }
        } catch (NumberFormatException e) {

        }
    }

    /**
     * Does nothing while channelConfig is null. Otherwise it enables the config, names it after
     * the current scene, writes the config and then its numbers, announces the change on the
     * EventBus, and passes changedNums to syncChangedNums.
     */
    public void saveChannelConfig() {
        if (channelConfig != null) {
            channelConfig.setEnable(true);
            Scene scene = RemoteManager.getInstance().getCurrentScene();
            channelConfig.setConfig_name(scene.getName());

            // When the config reports no numbers, the activity's list is attached before saving,
            // so the numbers written below are the ones the user edited.
            if (channelConfig.getChannelNums() == null || channelConfig.getChannelNums().size() == 0) {
                channelConfig.setChannelNums(channelNums);
            }

            DbManager.getInstance().updateChannelConfig(channelConfig);
            DbManager.getInstance().saveChannelConfigNums(channelConfig);

            // Posted only after both database writes, so subscribers that react to it read stored
            // data.
            Event event = new Event();
            event.setId(30002);
            EventBus.getDefault().post(event);

            // changedNums is not cleared here, so each save passes every number changed since the
            // activity opened or since the last clear.
            ChannelConfigHelper.syncChangedNums(changedNums, channelConfig.getCity_id(), channelConfig.getProvider_id(), channelConfig.getRemote_id());
        }
    }

    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epg_new_channel);

        StatusBarUtil.setStatusBar(this);

        ButterKnife.bind(this);

        mTxtviewTitle.setText(R.string.add_channel_list);

        initLetterBar();

        showProgress();

        // The task reaches back through the static helpers below; progress stays visible until its
        // onPostExecute runs.
        new ChannelLoadTask(this).execute();
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the loading dialog from outliving its window
        // when the task has not finished.
        dismissProgress();
        super.onDestroy();
    }

    /**
     * Called from ChannelLoadTask in doInBackground to sort with the activity's comparator.
     */
    static ChannelNumComparator getComparator(EpgNewChannelActivity activity) {
        return activity.comparator;
    }

    /**
     * Called from the background thread, before channelNums is read, so that later saves and
     * deletes use this config.
     */
    static void setChannelConfig(EpgNewChannelActivity activity,ChannelConfig channelConfig) {
        activity.channelConfig=channelConfig;
    }

    /**
     * Called from ChannelLoadTask's onPostExecute on the UI thread.
     */
    static void dismissProgressOf(EpgNewChannelActivity activity) {
        activity.dismissProgress();
    }

    static void initListenersOf(EpgNewChannelActivity activity) {
        activity.initListeners();
    }

    /**
     * Returns the shared array itself, so the caller must not modify it.
     */
    static char[] getLetters(){
        return LETTERS;
    }
}
