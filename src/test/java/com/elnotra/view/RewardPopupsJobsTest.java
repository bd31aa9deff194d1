/*
 * Drives TimerDialog and LuckRedPacketDialog directly on a bare Activity, pressing their buttons
 * and counting listener calls. The countdown test moves the main looper's clock by one second,
 * checks the reward label and the remaining time, then closes the dialog and stops its timer. The
 * red packet test checks that open leaves the dialog showing while close dismisses it.
 */
package com.elnotra.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.elnotra.widget.LuckRedPacketDialog;
import com.ixtetro.icontrol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The reward pop-ups, which no screen opens: the 4-hour countdown reward and
 * the lucky red packet.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardPopupsJobsTest {

    @Test
    public void countdownRewardTicksFromFourHoursAndCloses() {
        // A set-up Activity gives the dialogs a window to show on.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TimerDialog dialog = new TimerDialog(activity);
        final int[] closed = new int[1];
        dialog.setCloseListener(() -> closed[0]++);
        dialog.show();
        // The reward of 20 should appear as "+20", and the countdown starts from four hours.
        dialog.startTimer(20);
        // One second of looper time passes, so 4:00:00 less one second should read 3:59:59.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("+20", ((TextView) dialog.findViewById(R.id.reward_timeBox)).getText().toString());
        assertEquals("3:59:59", ((TextView) dialog.findViewById(R.id.timer_timeBox)).getText().toString());
        dialog.findViewById(R.id.close_timeBox).performClick();
        assertEquals(1, closed[0]);
        // Cancelled after the checks so no further ticks run once the test ends.
        dialog.cancelTimer();
    }

    @Test
    public void redPacketOpensAndClosesThroughItsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LuckRedPacketDialog dialog = new LuckRedPacketDialog(activity);
        final int[] calls = new int[2];
        dialog.setListener(new LuckRedPacketDialog.LuckRedPacketListener() {
            @Override
            public void onOpen() {
                calls[0]++;
            }

            @Override
            public void close() {
                calls[1]++;
            }
        });
        dialog.show();
        dialog.findViewById(R.id.btn_open_redpacket).performClick();
        // Open counts a call yet leaves the dialog up; only close dismisses it.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_close_redpacket).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, calls[0]);
        assertEquals(1, calls[1]);
    }
}
