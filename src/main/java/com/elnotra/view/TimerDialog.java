/*
 * Shows a reward and a running countdown in a dialog. startTimer writes the reward as "+n" and
 * starts a four-hour CountDownTimer, and each of its ticks shows the remaining time through
 * formatTime. cancelTimer stops it. The close button calls the CloseListener, which has to be set
 * before the button is tapped.
 */
package com.elnotra.view;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixtetro.icontrol.R;

public class TimerDialog extends Dialog {

    private TextView timerText;
    private TextView rewardText;

    private CloseListener closeListener;//关闭回调
    private int remainingSeconds;

    /**
     * 60*60*1000*4 = 14,400,000 ms, which is four hours and fits in an int, ticking every 1000 ms.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 60 * 1000 * 4, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {

            // Milliseconds are truncated to whole seconds, then turned into a string and parsed
            // back: 3,725,400 ms becomes 3725, shown as "1:2:5".
            timerText.setText(formatTime(Integer.valueOf(millisUntilFinished / 1000 + "")));

        }

        @Override
        public void onFinish() {

        }
    };

    public TimerDialog(@NonNull Context context) {
        this(context, R.style.Dialog_No_Bg);
    }

    public TimerDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initViews();

    }


    private void initViews() {
        setContentView(R.layout.dialog_timebox);
        timerText = findViewById(R.id.timer_timeBox);
        rewardText = findViewById(R.id.reward_timeBox);
        // closeListener is read at tap time, so a listener must have been set by then.
        findViewById(R.id.close_timeBox).setOnClickListener((v) -> closeListener.close());
    }


    public void cancelTimer() {
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
    }

    /**
     * Splits seconds into hours, minutes and seconds without zero padding. 3725 gives m = 62 and s
     * = "5", then h = 1 and m = 2, which makes "2:5" and then "1:2:5". 45 gives "45", and 60 gives
     * "1:0".
     */
    public String formatTime(int time) {

        String s = "";//秒
        int m = 0;//分
        int h = 0;//时
        if (time >= 60) {
            m = time / 60;
            s = time % 60 + "";
            if (m >= 60) {
                h = m / 60;
                m = m % 60;
            }
        } else {
            s = time + "";
        }

        if (m > 0 || h > 0) {
            s = m + ":" + s;
        }

        if (h > 0) {
            s = h + ":" + s;
        }
        return s;

    }


    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void startTimer(int reward) {
        rewardText.setText("+" + reward);
        countDownTimer.start();
    }


    public interface CloseListener {
        void close();
    }


}
