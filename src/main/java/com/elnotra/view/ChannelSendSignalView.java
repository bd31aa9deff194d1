package com.elnotra.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.elnotra.util.IrSender;
import com.elnotra.util.RemoteManager;
import com.ixtetro.icontrol.R;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;

/**
 * Switches the TV guide's set-top box to a channel: the channel number is sent as the current
 * remote's digit keys (keys named "0" to "9", see RemoteManager.bindKeyToNumber), one after the
 * other, while the view shows the number for a moment.
 */
public class ChannelSendSignalView extends TextView {

    private static final long SHOW_MILLIS = 2000L;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };

    public ChannelSendSignalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.argb(0xB0, 0, 0, 0));
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        setVisibility(View.GONE);
    }

    /**
     * Sends the channel number (decimal digits) through the current remote.
     */
    public void setChannelSend(String channel) {
        int number;
        try {
            number = Integer.parseInt(channel.trim());
        } catch (NumberFormatException e) {
            return;
        }
        Remote remote = RemoteManager.getInstance().getCurrentRemote();
        RemoteKey key = new RemoteKey();
        RemoteManager.getInstance().bindKeyToNumber(remote, key, number);
        removeCallbacks(hideRunnable);
        if (key.getInfrareds() == null || key.getInfrareds().isEmpty()) {
            setText(R.string.channel_send_no_digit_keys);
        } else {
            setText(getContext().getString(R.string.channel_send_sending, number));
            IrSender.getInstance().sendSingleKey(remote, key);
        }
        setVisibility(View.VISIBLE);
        postDelayed(hideRunnable, SHOW_MILLIS);
    }
}
