/*
 * Lists the timer tasks of the current Wi-Fi plug and acts as the view for a TimerTaskPresenter,
 * which does the loading and event handling. onCreate binds views, registers on EventBus, sets up
 * an empty TimerTaskAdapter and asks the presenter to load. The presenter then drives the screen
 * through setViewState, showTasks, showTimerTasks, refreshTaskList, setRightBtnVisible and
 * showWeekTimerTip. TimerTaskResult and Event posts are forwarded to the presenter on the main
 * thread. Registration lasts from onCreate to onDestroy, so events still arrive while the activity
 * is stopped, and onPause and onResume are passed on to the presenter.
 */
package com.ixtetro.icontrol;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elnotra.app.Event;
import com.elnotra.entity.CommonDialog;
import com.elnotra.entity.PlugTimerTask;
import com.elnotra.rfdevice.presenter.TimerTaskPresenterImpl;
import com.elnotra.rfdevice.view.TimerTaskContract.TimerTaskPresenter;
import com.elnotra.rfdevice.view.TimerTaskContract.TimerTaskView;
import com.elnotra.view.TimerTaskAdapter;
import com.ixtetro.plug.bean.PlugTimer;
import com.ixtetro.wifi.TimerTaskResult;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;
import com.elnotra.widget.statusbar.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UbangTimerTaskActivity extends BaseActivity implements TimerTaskView {

    @BindView(R.id.rlayout_add_task)
    RelativeLayout rlayoutAddTask;
    @BindView(R.id.img_add_task)
    ImageView imgAddTask;
    @BindView(R.id.txt_add_task)
    TextView txtAddTask;
    @BindView(R.id.rlayout_loading)
    RelativeLayout rlayoutLoading;
    @BindView(R.id.rlayout_error_loading)
    RelativeLayout rlayoutErrorLoading;
    @BindView(R.id.txtview_loading)
    TextView txtviewLoading;
    @BindView(R.id.list_task)
    ListView listTask;
    @BindView(R.id.imgbtn_right)
    ImageButton imgbtnRight;
    @BindView(R.id.txtbtn_right)
    TextView txtbtnRight;
    @BindView(R.id.rlayout_left_btn)
    RelativeLayout rlayoutLeftBtn;
    @BindView(R.id.txtview_title)
    TextView txtviewTitle;
    @BindView(R.id.rlayout_right_btn)
    RelativeLayout rlayoutRightBtn;
    String extra;
    TimerTaskAdapter taskAdapter;

    TimerTaskPresenter presenter;

    /**
     * The empty-list add area and the right toolbar button both open the configuration screen;
     * tapping the error panel asks the presenter to reload.
     */
    @OnClick({R.id.rlayout_left_btn, R.id.rlayout_add_task, R.id.rlayout_error_loading, R.id.rlayout_right_btn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlayout_left_btn:
                onBackPressed();
                break;
            case R.id.rlayout_add_task:
            case R.id.rlayout_right_btn:
                openConfigTimerTask();
                break;
            case R.id.rlayout_error_loading:
                presenter.loadTasks();
                break;
            default:
                break;
        }
    }

    /**
     * Starts the configuration screen with no extras and does not wait for a result.
     */
    private void openConfigTimerTask() {
        Intent intent = new Intent(this, UbangConfigTimerTaskActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ubang_timer_task);
        StatusBarUtil.setStatusBar(this);
        ButterKnife.bind(this);

        EventBus.getDefault().register(this);

        extra = getIntent().getStringExtra("");
        // The presenter gets this activity as its view and must exist before loadTasks is called
        // below.
        presenter = new TimerTaskPresenterImpl(this);

        txtbtnRight.setVisibility(View.GONE);
        imgbtnRight.setVisibility(View.VISIBLE);
        imgbtnRight.setBackgroundResource(R.drawable.navbar_more_2);
        txtviewTitle.setText(R.string.ixtetro_wifiplug_timer_task);
        // Starts with an empty list and the shared plug manager; the presenter fills it later
        // through showTasks and showTimerTasks.
        taskAdapter = new TimerTaskAdapter(this, new ArrayList<>(), WifiPlugManager.getInstance().getPlugManager());
        listTask.setAdapter(taskAdapter);
        // The right button stays hidden until the presenter calls setRightBtnVisible(true).
        setRightBtnVisible(false);
        presenter.loadTasks();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TimerTaskResult result) {
        presenter.onEventMainThread(result);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        presenter.onEventMainThread(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.resume();
    }

    // state: 2 = no tasks yet, 0 = loading, -1 = loading failed
    @Override
    public void setViewState(int state) {
        // Example: state 0 shows loading plus the list, -1 shows the error panel plus the list, 2
        // shows only the add area, and any other value, such as 1, shows only the list.
        rlayoutAddTask.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        rlayoutLoading.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        rlayoutErrorLoading.setVisibility(state == -1 ? View.VISIBLE : View.GONE);
        listTask.setVisibility(state != 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showTasks(List<PlugTimerTask> tasks) {
        taskAdapter.setTasks(tasks);
    }

    @Override
    public void setRightBtnVisible(boolean visible) {
        rlayoutRightBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void refreshTaskList() {
        // Posting to the UI thread lets the presenter call this from any thread; when it is called
        // on the main thread, the refresh runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                taskAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void showTimerTasks(List<PlugTimer> timerList) {
        taskAdapter.setPlugTimers(timerList);
    }

    @Override
    public void showWeekTimerTip() {

        CommonDialog.DialogBuilder dialogBuilder = new CommonDialog.DialogBuilder(this);
        dialogBuilder.setTitle(R.string.week_timer_tip_title);
        dialogBuilder.setMessage(R.string.week_timer_tip);
        // The OK listener does no work of its own.
        dialogBuilder.setButton(getString(R.string.public_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        Dialog dialog = dialogBuilder.create();
        // With cancelable set to false, the back key and touches outside the dialog do not close
        // it.
        dialog.setCancelable(false);
        dialog.show();

    }
}
