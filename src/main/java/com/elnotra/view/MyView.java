/*
 * Consumes the back key on this panel and turns its release into one call of the close callback;
 * every other key goes through the normal LinearLayout dispatch.
 */
package com.elnotra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

/**
 * A panel shown on its own window: the back key closes it through its callback.
 */
public class MyView extends LinearLayout {

    public interface CloseCallback {
        void onClose();
    }

    private CloseCallback closeCallback;

    public MyView(Context context) {
        super(context);
    }

    public MyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallBack(CloseCallback callback) {
        this.closeCallback = callback;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the press and the release of back are consumed, but only the release calls back, so
        // one press closes the panel once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // With no callback set, back is still swallowed and nothing happens.
            if (event.getAction() == KeyEvent.ACTION_UP && closeCallback != null) {
                closeCallback.onClose();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
