/*
 * Shows a tabbed TV program guide for the remote that the app is currently displaying, with a
 * loading dialog, a top menu, a time picker and a rename dialog. On each resume the fragment
 * registers on EventBus and loads the remote's channel configuration on a background executor.
 * That load posts event 32243, which comes back on the main thread to rebuild every page and start
 * a forenotice request. The request and its result pass through forenoticeHandler as messages 0, 1
 * and 2. Message 1 merges each channel's current program into channelList and broadcasts the list
 * as event 21102. Page 1 is a channel page, and each other tab is a forecast page fed the shared
 * channel list.
 */
package com.ixtetro.icontrol;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.tv.entity.ChannelForenoticeItem;
import com.elnotra.view.ChannelSendSignalView;
import com.elnotra.widget.ActionPopup;
import com.elnotra.widget.DropDownMenuFactory;
import com.elnotra.view.OnTimeSelectListener;
import com.elnotra.view.TimePickerDialog;
import com.elnotra.view.LoadingDialog;
import com.elnotra.SingleClickListener;
import com.elnotra.entity.CommonDialog;
import com.elnotra.db.DbManager;
import com.elnotra.dev.DeviceManager;
import com.elnotra.tv.TvRemoteManager;
import com.elnotra.util.AppExecutors;
import com.elnotra.util.AppLauncher;
import com.elnotra.util.DialogUtils;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.RemoteNameUtil;
import com.elnotra.util.SharedPrefsHelper;
import com.elnotra.util.VariableManager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.ixtetro.icontrol.remote.RemoteManagerFragment;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.tv.entity.ChannelConfig;
import com.ixtetro.tv.entity.ChannelNum;
import com.ixtetro.tv.entity.Forenotice;
import com.ixtetro.tv.entity.TvChannel;

import transition.ColorTransitionBuilder;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Bus registration is tied to onResume and onPause, so events posted while the fragment is paused
 * are not delivered to onEventMainThread.
 */
public class EpgFragment extends SyncStatusBaseFragment {

    private static final String TAG = "EpgFragment";

    /**
     * loadState becomes STATE_LOADING on handler message 0 and STATE_LOADED when results are
     * merged; onPageSelected only ever tests for STATE_LOADING.
     */
    private static final int STATE_NONE = 0;

    private static final int STATE_LOADING = 1;

    private static final int STATE_LOADED = 2;

    /**
     * timeType records which row of the time dialog was last picked, so that row is highlighted
     * the next time the dialog opens.
     */
    private static final int TIME_NOW = 0;
    private static final int TIME_BEST = 1;
    private static final int TIME_OTHER = 2;

    /**
     * The index into this array is also the page position: position 1 gets the channel page, and
     * every other position gets a forecast page named by its entry, so getCount equals this
     * length.
     */
    private static final int[] TITLES = new int[]{
            R.string.epg_favorite,
            R.string.after_remote,
            R.string.TvShowBroadsideMenu_Amuse,
            R.string.TvShowBroadsideMenu_Teleplay,
            R.string.TvShowBroadsideMenu_Movie,
            R.string.TvShowBroadsideMenu_News,
            R.string.TvShowBroadsideMenu_Sports,
            R.string.TvShowBroadSideMenu_documentary,
            R.string.TvShowBroadSideMenu_finance,
            R.string.TvShowBroadsideMenu_Kids,
            R.string.TvShowBroadSideMenu_science_edu,
            R.string.TvShowBroadSideMenu_tv_column,
            R.string.TvShowBroadSideMenu_life,
    };

    private static final String ARG_REMOTE_ID = "remoteid";

    /**
     * Rebuilt each time the time dialog opens and shared by its three rows; each row sets timeType
     * before calling it.
     */
    private OnTimeSelectListener timeSelectListener;

    private ImageButton helpButton;

    private TextView noIrText;
    ScrollIndicatorView indicatorView;
    MyViewPager viewPager;
    EpgTabAdapter pagerAdapter;

    private LinearLayout titleLayout;
    private RelativeLayout viewpagerLayout;

    /**
     * Created lazily on first use and reused afterwards; showProgressDialog and
     * dismissProgressDialog are the only places that touch it.
     */
    LoadingDialog progressDialog;
    private ChannelSendSignalView channelSendView;


    /**
     * currentRemote and remoteConfig are assigned on the executor thread in loadRemoteAndChannels
     * and read later on the main thread by the adapter and the rename dialog.
     */
    private Remote currentRemote;
    private ChannelConfig remoteConfig;
    private PopupWindow popWindow;
    /**
     * Replaced as a whole list by loadRemoteAndChannels; the forenotice merge then updates the
     * items inside it in place.
     */
    private List<ChannelForenoticeItem> channelList = new ArrayList<>();
    /**
     * An empty list means the remote has no configured channels; event 32243 then skips the
     * forenotice refresh, and forecast pages get setHasChannels(false).
     */
    List<ChannelNum> channelNums = new ArrayList<>();

    private int timeType = TIME_NOW;
    /**
     * 保存用户选择的时间
     */
    private String timeText = null;

    /**
     * 记录加载数据的状态 默认未加载
     */
    private int loadState = STATE_NONE;

    /**
     * 存放所有创建的Fragment
     */
    private HashMap<Integer, SoftReference<Fragment>> fragmentCache = new HashMap<>();

    /**
     * Handler() with no looper argument binds to the looper of the thread that constructs the
     * fragment. Message 0 starts a load, message 1 carries a non-empty List<Forenotice> in obj,
     * and message 2 reports an empty or failed result.
     */
    private Handler forenoticeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the fragment has left its activity are dropped, so no
            // dialog is touched without a window.
            if (getActivity() == null)
                return;
            switch (msg.what) {
                case 0:
                    //显示
                    loadState = STATE_LOADING;
                    showProgressDialog();
                    requestForenotice();
                    return;

                case 1: {
                    List<Forenotice> forenotices = (List<Forenotice>) msg.obj;
                    if (forenotices != null && forenotices.size() > 0) {
                        loadState = STATE_LOADED;
                        // For each channel, the first forenotice with the same channel id wins.
                        // Channels without a match keep whatever nowForenotice they already had.
                        // For example, channels 5 and 7 with forenotices for 7 and 9: only channel
                        // 7 is updated, and 9 is ignored.
                        for (ChannelForenoticeItem channelItem : channelList) {
                            for (Forenotice forenotice : forenotices) {
                                if (forenotice.getChannel_id() == channelItem.getTvChannel().getId()) {
                                    channelItem.setNowForenotice(forenotice);
                                    break;
                                }
                            }
                        }
                        // The whole merged list is broadcast as event 21102 so that subscribed
                        // pages can redraw the current programs.
                        Event eventTemp = new Event(21102);
                        eventTemp.setData(channelList);
                        EventBus.getDefault().post(eventTemp);

                    } else {
                        // 加载失败
                        loadState = 3;
                    }

                    // The dialog is dismissed whether or not the list was empty.
                    dismissProgressDialog();
                    break;
                }
                case 2:
                    // 加载失败
                    loadState = 3;
                    dismissProgressDialog();
                    break;
            }
        }
    };

    /**
     * Reached from initContentView whenever page 1 is not showing. Each menu action either opens
     * another activity or opens one of this fragment's dialogs.
     */
    private void showPopWindow(View view) {
        Logger.log(TAG, "showPopWindow.......");
        ActionPopup popup = new ActionPopup(getActivity(), DropDownMenuFactory.create(), getActivity().getWindow());
        popup.setOnActionListener(new ActionPopup.ActionListener() {
            @Override
            public void onAction(DropDownMenuFactory actionItem) {
                switch (actionItem) {
                    case EPG_MENU_CHANNEL_CONFIG:
                        Intent intent = new Intent(getActivity(), TvProgramActivity.class);
                        startActivity(intent);
                        break;
                    case EPG_MENU_TIME_CHOOSE:
                        showTimeChooseDialog();
                        break;
                    case EPG_MENU_SEARCH:
                        Intent SearchIntent = new Intent(getActivity(), TvForenoticeSearchActivity.class);
                        startActivity(SearchIntent);
                        break;
                    case EPG_MENU_PROGRAM:
                        Intent ProGramIntent = new Intent(getActivity(), TvForenoticeChannelActivity.class);
                        startActivity(ProGramIntent);
                        break;
                    case EPG_MENU_CHANGE_REMOTE:
                        Intent changeRemoteIntend = new Intent(getActivity(), EpgSelectRemoteActivity.class);
                        startActivity(changeRemoteIntend);
                        break;
                    case EPG_MENU_RENAME:
                        showRenameDialog();
                        break;
                    case EPG_MENU_DELETE:
                        // Deletion goes to the field handler, not forenoticeHandler, as message
                        // 101; nothing happens when handler is null.
                        if (handler != null) {
                            handler.sendEmptyMessage(101);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // The popup drops below the anchor and is shifted up by 7 pixels.
        popup.showAsDropDown(view, 0, -7);
    }

    /**
     * The dialog is skipped when the fragment is detached, when the pager does not exist yet, or
     * when page 1 is current; onPageSelected covers a later switch away from page 1.
     */
    private void showProgressDialog() {
        if (!isDetached()) {
            // 第1页（EpgChannelFragment）不显示加载框
            if (viewPager != null && viewPager.getCurrentItem() != 1) {
                if (progressDialog == null) {
                    progressDialog = new LoadingDialog(getContext(), R.style.CustomProgressDialog);
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so onPause and both
     * failure and success paths can call it unconditionally.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param remoteId 待显示的遥控器的ID
     * @return A new instance of fragment EpgFragment.
     */
    public static EpgFragment newInstance(String remoteId) {
        // The id is stored under ARG_REMOTE_ID in the argument bundle.
        EpgFragment fragment = new EpgFragment();
        Bundle args = new Bundle();
        args.putString(ARG_REMOTE_ID, remoteId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs on the shared executor, so the database queries stay off the main thread. The remote id
     * comes from the displayed scene index, not from the fragment arguments.
     */
    private void loadRemoteAndChannels() {
        AppExecutors.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int remoteIndex = IControlApplication.peekInstance().getDisplayedSceneId();
                String remoteId = IControlApplication.peekInstance().getRoomRemoteIdByIndex(remoteIndex);
                currentRemote = RemoteManager.getInstance().fetchCurrentRemote();

                remoteConfig = DbManager.getInstance().queryRemoteConfig(remoteId, currentRemote);

                // With no stored configuration, an enabled one is created and saved. In this
                // branch no channel list is built and no event is posted, so pages are not rebuilt
                // and no forenotice request starts from this call.
                if (remoteConfig == null) {
                    remoteConfig = new ChannelConfig();
                    remoteConfig.setRemote_id(remoteId);
                    remoteConfig.setEnable(true);
                    DbManager.getInstance().insertChannelConfig(remoteConfig);
                    DbManager.getInstance().updateChannelConfig(remoteConfig);
                } else {
                    remoteConfig.setEnable(true);
                    DbManager.getInstance().updateChannelConfig(remoteConfig);

                    List<TvChannel> tvChannels = DbManager.getInstance().queryTvChannels();

                    channelNums = remoteConfig.getChannelNums();
                    List<ChannelForenoticeItem> newChannelList = new ArrayList<>();
                    // Joins the remote's channel numbers with all known channels. Each enabled
                    // ChannelNum gets one item per TvChannel whose id matches, in channelNums
                    // order. For example, [channel 3 enabled, channel 8 disabled] yields a single
                    // item, for channel 3.
                    for (ChannelNum channelNum : channelNums) {
                        for (TvChannel tvChannel : tvChannels) {
                            if (channelNum.isEnable() && tvChannel.getId() == channelNum.getChannel_id()) {
                                ChannelForenoticeItem channelForenoticeItem = new ChannelForenoticeItem();
                                channelForenoticeItem.setTvChannel(tvChannel);
                                channelForenoticeItem.setChannelNum(channelNum);
                                newChannelList.add(channelForenoticeItem);
                            }
                        }
                    }
                    // The list is built locally and swapped in at the end, rather than filled in
                    // place while other code may be reading channelList.
                    channelList = newChannelList;

                    //重新加载EpgChannelFragment和EpgDayFragment的列表内容
                    new Event(32243).post();
                }

            }
        });

    }


    /**
     * 选择时间的弹框
     */
    private void showTimeChooseDialog() {
        // Shows three choices: now, 20:00 today, or a time taken from a picker. Every choice ends
        // in refreshForenotice.
        final CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(getActivity());
        CommonDialog dialog = builder.create();

        builder.setTitle(R.string.epg_menu_time_choose);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.epg_choose_time_layout, null);
        RelativeLayout currentTimeLayout = (RelativeLayout) contentView.findViewById(R.id.current_layout);
        RelativeLayout bestTimeLayout = (RelativeLayout) contentView.findViewById(R.id.best_layout);
        RelativeLayout otherTimeLayout = (RelativeLayout) contentView.findViewById(R.id.other_layout);

        TextView txtTimeNow = (TextView) contentView.findViewById(R.id.txt_time_now);
        TextView txtOtherTimeContent = (TextView) contentView.findViewById(R.id.txt_other_time_content);

        TextView currentTimeTextTime = (TextView) contentView.findViewById(R.id.current_time);
        TextView currentTimeText = (TextView) contentView.findViewById(R.id.txt_other_time);
        TextView bestTimeTextTime = (TextView) contentView.findViewById(R.id.best_time);
        TextView bestTimeText = (TextView) contentView.findViewById(R.id.txt_best_time);

        // The row matching timeType is drawn in brilliant_blue and the rest in
        // dialog_content_black. The stored custom time text is shown only for TIME_OTHER.
        if (timeType == TIME_NOW) {
            txtTimeNow.setTextColor(ContextCompat.getColor(getContext(), R.color.brilliant_blue));
            currentTimeTextTime.setTextColor(ContextCompat.getColor(getContext(), R.color.brilliant_blue));
            bestTimeText.setTextColor(ContextCompat.getColor(getContext(), R.color.dialog_content_black));
            bestTimeTextTime.setTextColor(ContextCompat.getColor(getContext(), R.color.dialog_content_black));
            currentTimeText.setTextColor(ContextCompat.getColor(getContext(), R.color.dialog_content_black));
            txtOtherTimeContent.setTextColor(ContextCompat.getColor(getContext(), R.color.dialog_content_black));
            txtOtherTimeContent.setVisibility(View.GONE);
        } else if (timeType == TIME_BEST) {
            txtTimeNow.setTextColor(ContextCompat.getColor(getContext(), R.color.dialog_content_black));
            currentTimeTextTime.setTextColor(ContextCompat.getColor(getContext(), R.color.dialog_content_black));
            bestTimeText.setTextColor(ContextCompat.getColor(getContext(), R.color.brilliant_blue));
            bestTimeTextTime.setTextColor(ContextCompat.getColor(getContext(), R.color.brilliant_blue));
            currentTimeText.setTextColor(ContextCompat.getColor(getContext(), R.color.dialog_content_black));
            txtOtherTimeContent.setTextColor(ContextCompat.getColor(getContext(), R.color.dialog_content_black));
            txtOtherTimeContent.setVisibility(View.GONE);
        } else if (timeType == TIME_OTHER) {
            txtTimeNow.setTextColor(ContextCompat.getColor(getContext(), R.color.dialog_content_black));
            currentTimeTextTime.setTextColor(ContextCompat.getColor(getContext(), R.color.dialog_content_black));
            bestTimeText.setTextColor(ContextCompat.getColor(getContext(), R.color.dialog_content_black));
            bestTimeTextTime.setTextColor(ContextCompat.getColor(getContext(), R.color.dialog_content_black));
            currentTimeText.setTextColor(ContextCompat.getColor(getContext(), R.color.brilliant_blue));
            txtOtherTimeContent.setTextColor(ContextCompat.getColor(getContext(), R.color.brilliant_blue));
            txtOtherTimeContent.setVisibility(View.VISIBLE);
            txtOtherTimeContent.setText(timeText);

        }

        Date dateNow = new Date();

        // HH is the 24-hour field, so 8 pm shows as 20:00.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        txtTimeNow.setText(format.format(dateNow));

        // The label is rebuilt only when the date is at least 3 s from now, so choosing now keeps
        // the previous label. The index is the day-of-week difference mod 7. For example, with
        // today Friday (6) and a Saturday pick (7), (7 - 6 + 7) % 7 = 1, giving weekDay[1]
        // followed by the time.
        timeSelectListener = new OnTimeSelectListener() {
            @Override
            public void onTimeSelected(Date date) {
                if (date != null && Math.abs(new Date().getTime() - date.getTime()) >= 3000L) {
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    Calendar currentCal = Calendar.getInstance();
                    String weekDay[] = {"今天", "明天", "后天"};
                    int week = (cal.get(Calendar.DAY_OF_WEEK) - currentCal.get(Calendar.DAY_OF_WEEK) + 7) % 7;
                    timeText = weekDay[week] + format.format(date);
                }
                // Runs for every choice, including now; refreshForenotice decides whether the date
                // is kept or treated as now.
                refreshForenotice(date);
                if (dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        };


        currentTimeLayout.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (timeSelectListener != null) {
                    timeType = TIME_NOW;
                    timeSelectListener.onTimeSelected(new Date());
                }
            }
        });

        bestTimeLayout.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (timeSelectListener != null) {
                    timeType = TIME_BEST;
                    // The date is today at 20:00:00 with the milliseconds of the current time.
                    // After 20:00 this is a time earlier today, and it is still used unless it
                    // falls within 3 s of now.
                    Date date = new Date();
                    //8点的时间
                    date.setHours(20);
                    date.setMinutes(0);
                    date.setSeconds(0);
                    timeSelectListener.onTimeSelected(date);
                }
            }
        });

        // The local dialog is copied into a final variable so the anonymous click listener can
        // dismiss it.
        final CommonDialog finalDialog = dialog;
        otherTimeLayout.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The time dialog is dismissed as soon as the picker opens. When the picker later
                // reports a time, timeType becomes TIME_OTHER, and the listener's dismiss check
                // finds the dialog already hidden.
                new TimePickerDialog(getActivity(), new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelected(Date date) {
                        if (timeSelectListener != null) {
                            timeType = TIME_OTHER;
                            timeSelectListener.onTimeSelected(date);
                        }
                    }
                }).show();

                finalDialog.dismiss();

            }
        });

        // Cancel only closes the dialog; timeType, timeText and forenoticeDate stay as they were.
        builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.setView(contentView);
        dialog.show();

    }

    @Override
    public void onLoginStateChanged(boolean isLogin) {
        if (isLogin) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initContentView(View anchor) {
        if (viewPager != null && viewPager.getCurrentItem() != 1) {
            showPopWindow(anchor);
        } else {
            Fragment fragment = pagerAdapter.getCurrentFragment();
            if (fragment instanceof EpgChannelFragment) {
                ((EpgChannelFragment) fragment).initContentView(anchor);
            }
        }
    }

    @Override
    public void onNetworkStateChanged(boolean isNetworkConnected) {
        if (viewPager == null) {
            return;
        }
        viewPager.setCanMove(isNetworkConnected);
    }


    /**
     * 网络请求
     */
    public void requestForenotice() {
        TvRemoteManager.getInstance(IControlApplication.getAppContext())
                .queryChannelForenotice(true, forenoticeDate, new TvRemoteManager.EpgCallback() {
                    @Override
                    public void onForenoticeLoaded(final List<Forenotice> forenotices) {
                        // The callback may arrive on any thread. The message is bound to forenoticeHandler,
                        // so list handling and dialog changes run on that handler's looper thread.
                        Message message = Message.obtain(forenoticeHandler);
                        // A null or empty result is sent as message 2, which leaves the channel
                        // list untouched.
                        if (forenotices != null && forenotices.size() > 0) {
                            message.what = 1;
                            message.obj = forenotices;
                            message.sendToTarget();
                        } else {
                            message.what = 2;
                            message.sendToTarget();
                        }
                    }
                });

    }

    /**
     * Null stands for "now" as decided by refreshForenotice. The last chosen value is reused by
     * later refreshes from event 32243 and from the Wi-Fi dialog.
     */
    private Date forenoticeDate = null;

    /**
     * 获取指定日期的节目预告
     *
     * @param date 日期对象
     */
    public void refreshForenotice(Date date) {
        // A 3000 ms tolerance treats a freshly created "now" date as null. For example, a date
        // 1,500 ms old is stored as null, while 20:00 picked two hours ahead is stored as is.
        if (date == null || Math.abs(new Date().getTime() - date.getTime()) < 3000L) {
            forenoticeDate = null;
        } else {
            forenoticeDate = date;
        }
        // The load is started through the handler, so the state change, dialog and request run on
        // the handler's thread, not on the caller's.
        forenoticeHandler.sendEmptyMessage(0);
    }

    /**
     * 重名名遥控器对话框
     */
    public void showRenameDialog() {
        // The field is prefilled with the remote's current display name from RemoteNameUtil.
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(getActivity());
        builder.setTitle(R.string.dialog_title_rename_remote);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_rename_remote, null);
        final EditText nameEdit = (EditText) view.findViewById(R.id.edittext_rename_remote);
        nameEdit.setText(RemoteNameUtil.getName(currentRemote));
        builder.setView(view);
        builder.setPositiveButton(R.string.public_ok, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                // An empty or whitespace-only entry only shows a toast, and dismiss is not called
                // on that path.
                if (nameEdit.getText() == null || nameEdit.getText().toString().trim().equals("")) {
                    Toast.makeText(getActivity(), R.string.notice_rename_remote_empty, Toast.LENGTH_SHORT).show();
                } else {
                    // The trimmed name is saved together with the user identity, and
                    // MSG_REFRESH_ALL is then sent through handler.
                    currentRemote.setName(nameEdit.getText().toString().trim());
                    DbManager.getInstance().updateRemote(currentRemote, RemoteManager.getInstance().getUserIdentity());
                    handler.sendMessage(handler.obtainMessage(RemoteManagerFragment.MSG_REFRESH_ALL));
                    dialog.dismiss();

                }
            }
        });
        builder.setNegativeButton(R.string.public_cancel, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog,
                                int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_REMOTE_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_epg, container, false);

        channelSendView = (ChannelSendSignalView) view.findViewById(R.id.channel_send_view);

        titleLayout = (LinearLayout) view.findViewById(R.id.llayout_title);
        viewPager = (MyViewPager) view.findViewById(R.id.moretab_viewPager);
        viewpagerLayout = (RelativeLayout) view.findViewById(R.id.rlayout_viewpager);

        indicatorView = (ScrollIndicatorView) view.findViewById(R.id.moretab_indicator);
        indicatorView.setOnTransitionListener(new ColorTransitionBuilder().setColors(
                ContextCompat.getColor(getContext(), R.color.color_1d82d2),
                ContextCompat.getColor(getContext(), R.color.color_8d98ab)).setTextSize(14, 14));
        indicatorView.setScrollBar(new ColorBar(getContext(), ContextCompat.getColor(getContext(), R.color.color_1d82d2), 6));

        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);

        IndicatorViewPager binder = new IndicatorViewPager(indicatorView, viewPager);
        pagerAdapter = new EpgTabAdapter(getChildFragmentManager());
        binder.setAdapter(pagerAdapter);
        // Reopens on the tab last saved by onPageSelected through VariableManager.
        binder.getViewPager().setCurrentItem(VariableManager.getInstance().getEpgPageIndex());

        syncBannerLayout = (RelativeLayout) view.findViewById(R.id.rlayout_connect_help);

        syncPromptLayout = (LinearLayout) view.findViewById(R.id.ll_sync_config_state);
        syncProgressLayout = (RelativeLayout) view.findViewById(R.id.rl_config_ing);
        syncErrorLayout = (RelativeLayout) view.findViewById(R.id.rl_config_error);
        networkErrorLayout = (RelativeLayout) view.findViewById(R.id.rl_config_sync);
        changeHintText = (TextView) view.findViewById(R.id.text_config_desc);
        syncButtonText = (TextView) view.findViewById(R.id.text_config_right);
        progressText = (TextView) view.findViewById(R.id.text_config_ing);
        errorText = (TextView) view.findViewById(R.id.text_config_error);
        syncIcon = (ImageView) view.findViewById(R.id.img_config_delete);
        errorIcon = (ImageView) view.findViewById(R.id.img_config_delete_error);
        // Both close icons only dismiss the sync prompt, while the error row and the sync button
        // call startSyncIfNeeded.
        syncIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissSyncPrompt();
            }
        });
        errorIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissSyncPrompt();
            }
        });
        syncErrorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startSyncIfNeeded();
            }
        });
        syncButtonText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startSyncIfNeeded();
            }
        });

        helpButton = (ImageButton) view.findViewById(R.id.imgbtn_help);
        noIrText = (TextView) view.findViewById(R.id.text_no_ir);

        helpButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                DialogUtils.showNoIrVirtualTip(getActivity(), "标题上的帮助按钮", false);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // The index is saved for the next onCreateView. The loading dialog is shown again
                // because showProgressDialog skips it while page 1 is current.
                VariableManager.getInstance().setEpgPageIndex(i);
                if (loadState == STATE_LOADING){
                    showProgressDialog();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Delivered on the main thread. 21103 shows the Integer in data as the sent channel, 21104
     * scrolls to page 1 with animation, and 32243 rebuilds the pages.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        switch (event.getType()) {
            case 21103:
                channelSendView.setChannelSend("" + ((Integer) event.getData()).intValue());
                break;
            case 21104:
                viewPager.setCurrentItem(1, true);
                break;

            case 32243:
                // Combined with getItemPosition returning POSITION_NONE, this makes the pager
                // request every page again from getFragmentForPage, which hands it the new channel
                // list.
                pagerAdapter.notifyDataSetChanged();
                Log.e("gah", "tip EVENT_EPG_ROOMCFG_INIT");
                //当没有遥控器频道时，不应该刷新节目预告
                if (channelNums == null || channelNums.size() == 0){
                    return;
                }
                //刷新节目预告
                refreshForenotice(forenoticeDate);

                //当手机不是连接WIFI的时候，提示用户下次是否启用非WIFI获取节目的功能
                showWifiNoticeDialog();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. EventBus throws if a subscriber registers
        // twice, so these two calls must stay balanced.
        dismissProgressDialog();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration comes before loadRemoteAndChannels so that the event 32243 posted by the
        // background load reaches this fragment.
        EventBus.getDefault().register(this);
        loadRemoteAndChannels();
        // The banner follows the device connection state on each resume.
        if (DeviceManager.getInstance().isConnected()) {
            hideBanner();
        } else {
            showBanner();
        }
    }

    private void showWifiNoticeDialog(){

        // Asks only when Wi-Fi is off, Wi-Fi-only loading is not set, and the
        // "vaiable_wifi_setting" preference, true by default, is still true. Pressing OK stores
        // false there, so the prompt does not return, while Cancel leaves it to be asked again.
        boolean isNetConnect = AppLauncher.isWifiConnected(getContext());
        if (isNetConnect || VariableManager.getInstance().isEpgOnlyUseWifi() || !SharedPrefsHelper.getInstance().getPreferences().getBoolean("vaiable_wifi_setting", true)){
            return;
        }

        //当手机不是连接WIFI的时候，提示用户下次是否启用非WIFI获取节目的功能
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(getContext());
        builder.setTitle(R.string.public_dialog_tittle_notice);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_notice_date_traffic_layout, null);
        TextView txt = (TextView)view.findViewById(R.id.txtView_notice_data_traffic);
        txt.setText(R.string.epg_getting_not_use_with_wifi);
        final CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkbox_notice_data_traffic);
        builder.setView(view);
        builder.setPositiveButton(R.string.public_ok, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                if (checkBox.isChecked()) {
                    // Ticking the checkbox turns on Wi-Fi-only loading, which also stops this
                    // prompt from appearing again.
                    VariableManager.getInstance().setEpgOnlyUseWifi(true);
                }

                SharedPrefsHelper.getInstance().getPreferences().edit().putBoolean("vaiable_wifi_setting", false).apply();
                // The forenotice request is repeated for the last chosen time after the user
                // answers.
                refreshForenotice(forenoticeDate);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.public_cancel, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog,
                                int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        // The dialog can only be closed through its two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }



    /**
     * Tab适配器，使用SoftReference（软引用）的方式缓存创建的Fragment
     */
    private class EpgTabAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        /**
         * 创建一个Fragment适配器
         *
         * @param fm {@link androidx.fragment.app.FragmentManager}
         */
        public EpgTabAdapter(FragmentManager fm) {
            // Pages are cached by position in fragmentCache through soft references, so a page the
            // garbage collector has cleared is created again on its next request.
            super(fm);
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Page 1 is a single channel page linked back to this fragment. Every other position
            // gets its own forecast page named after its title, and cached forecast pages are
            // refreshed with the current channels, operator flag and channel flag on each call.
            Fragment fragment = null;
            if (position == 1) {
                if (fragmentCache.get(position) == null ||
                        fragmentCache.get(position).get() == null) {
                    fragment = EpgChannelFragment.newInstance();
                    ((EpgChannelFragment) fragment).setParentFragment(EpgFragment.this);
                    fragmentCache.put(position, new SoftReference<Fragment>(fragment));
                }
                fragment = fragmentCache.get(position).get();
            } else {
                if (fragmentCache.get(position) == null ||
                        fragmentCache.get(position).get() == null) {
                    fragment = EpgForecastFragment.newInstance(getString(TITLES[position]));    //初始化fragment
                    ((EpgForecastFragment) fragment).setChannels(channelList);
                    ((EpgForecastFragment) fragment).setHasOperator(remoteConfig == null || remoteConfig.getProvider() != null);
                    ((EpgForecastFragment) fragment).setHasChannels(!(channelNums == null || channelNums.isEmpty()));
                    fragmentCache.put(position, new SoftReference<Fragment>(fragment));
                } else {                        //如果取到了fragment，说明这个fragment以前已经加载过啦
                    EpgForecastFragment epgDayFragment = (EpgForecastFragment) fragmentCache.get(position).get();
                    epgDayFragment.setChannels(channelList);
                    epgDayFragment.setHasOperator(remoteConfig == null || remoteConfig.getProvider() != null);
                    epgDayFragment.setHasChannels(!(channelNums == null || channelNums.isEmpty()));
                }
                fragment = fragmentCache.get(position).get();
            }
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager that every existing page is stale, so
            // notifyDataSetChanged rebuilds all of them.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            // Positions are always below getCount, so the modulo returns them unchanged.
            textView.setText(IControlApplication.getAppContext().getString(TITLES[position % TITLES.length]));
            // 10 dp is converted to pixels for the current screen density before it is used as
            // padding.
            int tabTextPadding = AppLauncher.dp2px(10, getContext());
            textView.setPadding(tabTextPadding, 0, tabTextPadding, 0);
            return convertView;
        }
    }

}
