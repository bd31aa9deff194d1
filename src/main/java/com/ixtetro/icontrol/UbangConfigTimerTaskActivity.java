/*
 * Edits one plug timer task, handing every edit to a TimerTaskPresenterImpl. Clicks and text
 * changes become mode, repeat type, minutes, time text and weekday calls on the presenter, and
 * save, delete and key selection start from here. The TimerTaskView methods below, given to the
 * presenter at construction, redraw the buttons, fill the screen from a loaded timer, show toasts
 * and close the screen after a save. A timer is either scheduled, with a time of day and a once,
 * daily or weekly repeat, or delayed by a number of minutes. The key picked in
 * SelectKeyInfraredActivity returns through onActivityResult to the presenter.
 */
package com.ixtetro.icontrol;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elnotra.app.IControlApplication;
import com.elnotra.entity.InputDialogHolder;
import com.elnotra.rfdevice.presenter.TimerTaskPresenterImpl;
import com.elnotra.rfdevice.view.TimerTaskContract.TimerTaskPresenter;
import com.elnotra.rfdevice.view.TimerTaskContract.TimerTaskView;
import com.elnotra.socket.TimerUtil;
import com.elnotra.view.ErrorToaster;
import com.elnotra.view.LoadingDialog;
import com.elnotra.widget.UbangTaskWeekSelectView;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.plug.bean.PlugActionDesc;
import com.ixtetro.plug.bean.PlugActionInfo;
import com.ixtetro.plug.bean.PlugTimer;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class UbangConfigTimerTaskActivity extends BaseActivity implements TimerTaskView {

    @BindView(R.id.imgbtn_time_left)
    ImageButton imgbtnTimeLeft;
    @BindView(R.id.imgbtn_time_right)
    ImageButton imgbtnTimeRight;
    @BindView(R.id.text_time)
    TextView textTime;
    @BindView(R.id.edittext_time)
    EditText edittextTime;
    @BindView(R.id.txt_once)
    TextView txtOnce;
    @BindView(R.id.txt_everyday)
    TextView txtEveryday;
    @BindView(R.id.txt_week)
    TextView txtWeek;

    @BindView(R.id.imgbtn_right)
    ImageButton imgbtnRight;
    @BindView(R.id.time)
    TextView time;
    @BindView(R.id.txt_time)
    TextView txtTime;
    @BindView(R.id.rlayout_time)
    RelativeLayout rlayoutTime;
    @BindView(R.id.divider_infrared)
    TextView dividerInfrared;
    @BindView(R.id.text_infrared_titlee)
    TextView textInfraredTitlee;
    @BindView(R.id.text_infrared)
    TextView textInfrared;
    @BindView(R.id.imgRight)
    ImageView imgRight;
    @BindView(R.id.rlayout_infrared)
    RelativeLayout rlayoutInfrared;
    @BindView(R.id.rlayout_repeat_times)
    LinearLayout rlayoutRepeatTimes;

    @BindView(R.id.title)
    LinearLayout title;
    @BindView(R.id.weekday)
    UbangTaskWeekSelectView weekSelectView;
    @BindView(R.id.btn_save)
    Button btnSave;

    @BindView(R.id.rlayout_left_btn)
    RelativeLayout rlayoutLeftBtn;
    @BindView(R.id.txtview_title)
    TextView txtviewTitle;
    @BindView(R.id.rlayout_right_btn)
    RelativeLayout rlayoutRightBtn;
    @BindView(R.id.rlayout_setting)
    RelativeLayout rlayoutSetting;

    @BindView(R.id.rlayout_repeat)
    RelativeLayout rlayoutRepeat;
    @BindView(R.id.text_timer)
    TextView textTimer;
    @BindView(R.id.text_late)
    TextView textLate;
    @BindView(R.id.rlayout_late_time)
    RelativeLayout rlayoutLateTime;

    /**
     * Created in onCreate and shown by showLoading. The save callbacks dismiss it only if it is
     * showing.
     */
    LoadingDialog loadingDialog;
    /**
     * Built in onCreate with this activity and idSeq. Most clicks, every minutes text change and
     * every activity result go through it.
     */
    TimerTaskPresenter presenter;

    /**
     * Shows the first key description of the timer's action. For ACTION_IR the action value is
     * read as a list of PlugActionInfo, and for ACTION_RF as a list of PlugActionDesc. Any other
     * action id leaves the label unchanged, and an empty list throws on get(0).
     */
    private void showActionDesc(PlugTimer plugTimer) {
        if (plugTimer.getAction().getId() == TimerTaskPresenterImpl.ACTION_IR) {
            List<PlugActionInfo> plugActionInfos = (List<PlugActionInfo>) plugTimer.getAction().getValue();
            showInfraredDesc(plugActionInfos.get(0).getDescription());
        } else if (plugTimer.getAction().getId() == TimerTaskPresenterImpl.ACTION_RF) {
            List<PlugActionDesc> plugActionDescs = (List<PlugActionDesc>) plugTimer.getAction().getValue();
            showInfraredDesc(plugActionDescs.get(0).getDesc());
        }
    }

    @OnClick({R.id.imgbtn_time_left, R.id.imgbtn_time_right, R.id.rlayout_infrared, R.id.rlayout_left_btn, R.id.rlayout_time,
            R.id.rlayout_right_btn, R.id.txt_once, R.id.txt_everyday, R.id.txt_week, R.id.text_timer, R.id.text_late, R.id.text_time, R.id.btn_save})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save:
                // The ticked weekdays are read from weekSelectView and handed to the presenter
                // just before save, so save sees the current ticks.
                presenter.setDaysInWeek(weekSelectView.getDaysInWeek());
                presenter.save();
                break;
            case R.id.text_timer:
                // Mode numbers match showTimerMode: 0 shows the repeat and time-of-day rows, and 1
                // shows the minutes row.
                presenter.setTimerMode(0);
                break;
            case R.id.text_late:
                presenter.setTimerMode(1);
                break;
            case R.id.txt_once:
                presenter.setRepeatType(PlugTimer.TimerType.Once);
                break;
            case R.id.txt_everyday:
                presenter.setRepeatType(PlugTimer.TimerType.Day);
                break;
            case R.id.txt_week:
                presenter.setRepeatType(PlugTimer.TimerType.Week);
                break;
            case R.id.rlayout_time:
                showTimeDialog(txtTime, R.string.public_time);
                break;
            case R.id.rlayout_infrared:
                openInfraredSelect();
                break;
            case R.id.text_time:
                // Swaps the minutes label for the edit box, puts the cursor at the end and forces
                // the soft keyboard. The watcher added in onCreate then passes each change to the
                // presenter.
                edittextTime.setVisibility(View.VISIBLE);
                edittextTime.requestFocus();
                edittextTime.setSelection(edittextTime.getText().length());
                textTime.setVisibility(View.GONE);
                ((InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(edittextTime, InputMethodManager.SHOW_FORCED);
                break;
            case R.id.imgbtn_time_left:
                presenter.decreaseMinutes();
                break;
            case R.id.imgbtn_time_right:
                presenter.increaseMinutes();
                break;
            case R.id.rlayout_left_btn:
                onBackPressed();
                break;
            // This button is visible only when idSeq is above 0 or after showTimer has run.
            case R.id.rlayout_right_btn:
                presenter.delete();
                break;
        }
    }

    /**
     * Sequence id from the id_seq extra, or -1 when the extra is absent. Only values above 0 show
     * the delete button, so 0 is treated like -1.
     */
    int idSeq = -1;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ubang_config_timer_task);
        StatusBarUtil.applyStatusBar(this);
        // Must follow setContentView so the @BindView fields resolve; every view method below uses
        // them.
        ButterKnife.bind(this);

        loadingDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
        loadingDialog.setMessage(R.string.wifi_plug_doing);
        loadingDialog.setCanceledOnTouchOutside(false);

        imgbtnRight.setBackgroundResource(R.drawable.navbar_delete);
        idSeq = getIntent().getIntExtra("id_seq", -1);
        if (idSeq > 0) {
            rlayoutRightBtn.setVisibility(View.VISIBLE);
        } else {
            rlayoutRightBtn.setVisibility(View.GONE);
        }


        // Created after the views are bound, because the presenter gets this activity as its view
        // and may draw into it from start().
        presenter = new TimerTaskPresenterImpl(this, idSeq);
        presenter.start();

        edittextTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(edittextTime.getText())) {
                    // Empty text sets 0 minutes. Text that does not parse as an int, such as a
                    // value above 2147483647, leaves the minutes as they were.
                    try {
                        presenter.setMinutes(Integer.valueOf(edittextTime.getText().toString()));
                    } catch (NumberFormatException e) {
                    }
                } else {
                    presenter.setMinutes(0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * On confirm, only the first two dialog fields are used, joined with a colon: "08" and "30"
     * give "08:30". That text is written to the given row and also passed to the presenter as the
     * time text. Cancel only dismisses the dialog.
     */
    private void showTimeDialog(final TextView textview, final int title) {
        InputDialogHolder.InputDialogBuilder builder = new InputDialogHolder.InputDialogBuilder(this);
        builder.setTargetView(textview);
        builder.setTitleRes(title);
        builder.setPositiveButton(R.string.confirm, new InputDialogHolder.InputDialogCallback() {

            @Override
            public void onConfirm(String text0, String text1, String text2) {

                textview.setText(text0 + ":" + text1);

                presenter.setTimeText(text0 + ":" + text1);
            }
        });

        builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Request code 101 is not checked on return; onActivityResult hands every result to the
     * presenter.
     */
    private void openInfraredSelect() {
        Intent intent = new Intent(UbangConfigTimerTaskActivity.this, SelectKeyInfraredActivity.class);
        startActivityForResult(intent, 101);
    }

    /**
     * Fills the delay-mode screen from a loaded timer. getAt() is compared with the current time
     * in seconds, and the cast applies before the division: 150 seconds left gives (int) 150 / 60
     * = 2 minutes.
     */
    void showLateTask(PlugTimer plugTimer) {
        plugTimer.getType();
        int minutes = (int) (plugTimer.getAt() - new Date().getTime() / 1000) / 60;
        // When the fire time is now or already past, the minutes come from the plug config's
        // late-task periods for this id_seq, with 30 used if that gives 0 or less. With 1 to 59
        // seconds left the result is 0, because this fallback only runs at 0 or below.
        if (plugTimer.getAt() - new Date().getTime() / 1000 <= 0) {
            minutes = WifiPlugManager.getInstance().getLateTaskMinutes(WifiPlugManager.getInstance().getPlugConfig().getLateTimerTaskPeriods(), plugTimer.getId_seq());
            if (minutes <= 0) {
                minutes = 30;
            }
        }
        textTime.setText(String.format(getString(R.string.ixtetro_minutes), minutes));
        presenter.setMinutes(minutes);
        showActionDesc(plugTimer);
        presenter.bindTimer(plugTimer);
    }

    /**
     * Fills the scheduled-mode screen: it formats the time for the repeat type and highlights that
     * type's button. For weekly timers it also shows the weekday picker, with the stored mask
     * moved into local days. A type other than Once, Day or Week leaves the time text empty.
     */
    void showScheduledTask(PlugTimer plugTimer) {
        PlugTimer.TimerType timerType = plugTimer.getType();
        String timeStr = "";
        if (timerType == PlugTimer.TimerType.Once) {
            timeStr = TimerUtil.formatOnceTime(plugTimer.getAt());
            txtOnce.setBackgroundResource(R.drawable.left_round_coner);
            txtOnce.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.white));
        } else if (timerType == PlugTimer.TimerType.Day) {
            timeStr = TimerUtil.formatDayTime(plugTimer.getAt());
            txtEveryday.setBackgroundResource(R.drawable.right_round_coner);
            txtEveryday.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.white));
        } else if (timerType == PlugTimer.TimerType.Week) {
            timeStr = TimerUtil.formatWeekTime(plugTimer.getAt());
            txtWeek.setBackgroundColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.button_background_blue));
            txtWeek.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.white));
            weekSelectView.setVisibility(View.VISIBLE);
            Calendar calendar = TimerUtil.getWeekCalendar(plugTimer.getAt());
            byte wkm = plugTimer.getWkm();
            boolean[] days = new boolean[7];
            Calendar cal = Calendar.getInstance();
            cal.setTime(calendar.getTime());
            Calendar cal_gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            cal_gmt.setTime(calendar.getTime());
            // day-of-week difference between GMT and local time, used to shift the weekday mask
            int offset = cal_gmt.get(Calendar.DAY_OF_WEEK) - cal.get(Calendar.DAY_OF_WEEK);
            // Bit i of wkm becomes days[i]; only bits 0 to 6 are read.
            for (int i = 0; i < 7; i++) {
                days[i] = ((wkm >> i) & 0x01) == 1 ? true : false;
            }
            boolean[] newDays = new boolean[7];
            // Each day moves by offset and wraps: with offset 1, days[1] lands in newDays[0] and
            // days[0] in newDays[6]. Offset lies between -6 and 6, so adding 7 keeps the index
            // from going negative, and offset -6 gives the same moves as 1.
            for (int i = 0; i < 7; i++) {
                int j = (i - offset + 7) % 7;
                newDays[j] = days[i];
            }
            weekSelectView.setDaysInWeekChecked(newDays);
        }
        txtTime.setText(timeStr);
        presenter.setTimeText(timeStr);
        showActionDesc(plugTimer);
        presenter.bindTimer(plugTimer);
    }

    @Override
    public void showTimer(PlugTimer plugTimer) {
        // A loaded timer is being shown, so delete is offered even when idSeq was not above 0.
        rlayoutRightBtn.setVisibility(View.VISIBLE);
        // getTimerType() 1 selects delay mode, and any other value is treated as scheduled. The
        // presenter's mode is set before the screen is filled.
        if (plugTimer.getTimerType() == 1) {
            presenter.setTimerMode(1);
            showLateTask(plugTimer);
        } else {
            presenter.setTimerMode(0);
            showScheduledTask(plugTimer);
        }
    }

    @Override
    public void showInfraredDesc(String desc) {
        textInfrared.setText(desc);
        textInfrared.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.new_text_color));
    }

    /**
     * Setting the edit box text fires the watcher from onCreate, which passes the same number back
     * to presenter.setMinutes.
     */
    @Override
    public void showMinutes(int minutes) {
        textTime.setText(String.format(getString(R.string.ixtetro_minutes), minutes));
        edittextTime.setText(minutes + "");
    }

    /**
     * All three repeat buttons are reset first, and the weekday picker hidden, so only one button
     * ends up highlighted. Week also shows the picker, and any type other than Once or Week
     * highlights Everyday.
     */
    @Override
    public void showRepeatType(PlugTimer.TimerType repeatType) {
        txtOnce.setBackgroundColor(Color.TRANSPARENT);
        txtEveryday.setBackgroundColor(Color.TRANSPARENT);
        txtWeek.setBackgroundColor(Color.TRANSPARENT);
        txtOnce.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.new_text_color));
        txtEveryday.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.new_text_color));
        txtWeek.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.new_text_color));
        weekSelectView.setVisibility(View.GONE);

        if (repeatType == PlugTimer.TimerType.Once) {
            txtOnce.setBackgroundResource(R.drawable.left_round_coner);
            txtOnce.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.white));
        } else if (repeatType == PlugTimer.TimerType.Week) {
            txtWeek.setBackgroundColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.button_background_blue));
            txtWeek.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.white));
            weekSelectView.setVisibility(View.VISIBLE);
        } else {
            txtEveryday.setBackgroundResource(R.drawable.right_round_coner);
            txtEveryday.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.white));
        }
    }

    /**
     * Only 0 and 1 highlight a button. Mode 0 shows the repeat and time rows and hides the minutes
     * row, and any non-zero mode does the opposite.
     */
    @Override
    public void showTimerMode(int mode) {
        textTimer.setBackgroundResource(mode == 0 ?
                R.drawable.left_round_coner :
                R.drawable.left_round_coner_white);
        textTimer.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), mode == 0 ? R.color.white : R.color.brilliant_blue));
        textLate.setBackgroundResource(mode == 1 ?
                R.drawable.right_round_coner :
                R.drawable.right_round_coner_white);
        textLate.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), mode == 1 ? R.color.white : R.color.brilliant_blue));
        rlayoutLateTime.setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
        rlayoutRepeat.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
        rlayoutTime.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showNoNetwork() {
        Toast.makeText(this, getResources().getString(R.string.webservice_base_msg_no_net), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLateMaxTip() {
        Toast.makeText(this, getString(R.string.ixtetro_timertask_late_max_time), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showSelectKeyTip() {
        Toast.makeText(this, getString(R.string.select_key_infrared), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showUseTimeTip() {
        Toast.makeText(this, getString(R.string.ixtetro_wifiplug_timertask_tip_use_time), Toast.LENGTH_SHORT).show();
    }

    /**
     * Posted to the UI thread so the presenter may report success from any thread. It dismisses
     * the loading dialog, shows a toast and closes the screen.
     */
    @Override
    public void onSaveSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(UbangConfigTimerTaskActivity.this, getString(R.string.ixtetro_wifiplug_plugs_control_ok), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Also posted to the UI thread. Code 1 shows the time error, 8 and 15 share the task-limit
     * message, and every other code goes to ErrorToaster.
     */
    @Override
    public void showSaveError(final int errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (errorCode == 1) {
                    Toast.makeText(UbangConfigTimerTaskActivity.this, getString(R.string.ixtetro_socket_timertask_time_error), Toast.LENGTH_SHORT).show();
                } else if (errorCode == 8 || errorCode == 15) {
                    Toast.makeText(UbangConfigTimerTaskActivity.this, R.string.ubang_timer_task_max_overflow, Toast.LENGTH_LONG).show();
                } else {
                    ErrorToaster.show(UbangConfigTimerTaskActivity.this, errorCode);
                }
            }
        });
    }

    @Override
    public void showLoading() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    @Override
    public void onNoSignal() {
        Toast.makeText(this, "没有获取到信号，请重新尝试", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter sees the result before super, including the key picked after request 101.
        // Nothing here checks requestCode or resultCode first.
        presenter.handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

}
