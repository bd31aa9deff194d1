/*
 * Builds InviteCodeDialog on the application context and presses its buttons. It checks that two
 * quick confirm presses reach the listener only once, that close reaches it once, and that the
 * typed text stays in the input.
 */
package com.elnotra.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import com.elnotra.app.IControlApplication;
import com.ixtetro.icontrol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InviteCodeDialogTest {

    @Test
    public void dialogInflatesItsLayoutAndIgnoresQuickRepeats() {
        Application app = RuntimeEnvironment.getApplication();
        // Checks first that the app's Application class and string resources are loaded, so a
        // failure here points at setup rather than at the dialog.
        assertTrue(app instanceof IControlApplication);
        assertEquals("Remote Control", app.getString(R.string.app_name));

        InviteCodeDialog dialog = new InviteCodeDialog(app);
        // Index 0 counts confirm calls and index 1 counts close calls; an array lets the anonymous
        // listener change them.
        final int[] calls = new int[2];
        dialog.setListener(new InviteCodeDialog.InviteCodeListener() {
            @Override
            public void onConfirm() {
                calls[0]++;
            }

            @Override
            public void close() {
                calls[1]++;
            }
        });
        dialog.show();
        EditText input = dialog.getInputEdit();
        input.setText("AB12");
        dialog.findViewById(R.id.confirm_inputInviteCode).performClick();
        // This press comes right after the first, and the final count of 1 shows that it is
        // ignored.
        dialog.findViewById(R.id.confirm_inputInviteCode).performClick();
        dialog.findViewById(R.id.close_inputInviteCode).performClick();
        assertEquals(1, calls[0]);
        assertEquals(1, calls[1]);
        assertEquals("AB12", input.getText().toString());
    }
}
