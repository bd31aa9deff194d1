/*
 * Gives callers that hold no context of their own the one IControlApplication.getAppContext()
 * returns.
 */
package com.elnotra.view;

import android.content.Context;

import com.elnotra.app.IControlApplication;

public class ContextUtil {

    /**
     * The application's context.
     */
    public static Context getContext() {
        return IControlApplication.getAppContext();
    }
}
