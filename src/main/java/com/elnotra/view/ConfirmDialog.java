package com.elnotra.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.entity.CommonDialog;
import com.elnotra.util.VariableManager;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.TiQiaLoginActivity;
import com.ixtetro.remote.entity.UserInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.callback.ResultCallbacks;
import app.callback.UserCallbacks;

/**
 * Asks a user who is not logged in to log in. "Log in" opens the login screen (its account field
 * showing the phone given, if any); when that login succeeds (event 107) the callback gets code 0
 * and the logged-in user. Cancel only closes the dialog. Once the screen that showed the dialog is
 * back (or gone) without that login, the dialog stops waiting for it.
 */
public class ConfirmDialog {

    private final Context context;
    private final ResultCallbacks.LoginCallback callback;
    private String message;
    private String phone;

    public ConfirmDialog(Context context, ResultCallbacks.LoginCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * For callers that wait for the user's info. The parameter has variable arity only so that a
     * lambda passed to the other constructor stays unambiguous.
     */
    public ConfirmDialog(Context context, final UserCallbacks.UserInfoCallback... callbacks) {
        this(context, (code, msg, user) -> {
            for (UserCallbacks.UserInfoCallback userInfoCallback : callbacks) {
                userInfoCallback.onUserInfoResult(code, msg, user);
            }
        });
    }

    public void setMessage(int messageId) {
        this.message = context.getString(messageId);
    }

    public void setTip(int tipId) {
        setMessage(tipId);
    }

    /**
     * The account the login screen starts with.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void show() {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(context);
        builder.setTitle(R.string.public_dialog_tittle_notice);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.public_cancel, null);
        builder.setPositiveButton(R.string.confirm_dialog_login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openLogin();
            }
        });
        builder.create().show();
    }

    public void showDialog() {
        show();
    }

    private void openLogin() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            if (context instanceof LifecycleOwner) {
                ((LifecycleOwner) context).getLifecycle().addObserver(new LifecycleEventObserver() {
                    private boolean left;

                    @Override
                    public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                        if (event == Lifecycle.Event.ON_PAUSE) {
                            left = true;
                        } else if (left && event == Lifecycle.Event.ON_RESUME || event == Lifecycle.Event.ON_DESTROY) {
                            owner.getLifecycle().removeObserver(this);
                            if (EventBus.getDefault().isRegistered(ConfirmDialog.this)) {
                                EventBus.getDefault().unregister(ConfirmDialog.this);
                            }
                        }
                    }
                });
            }
        }
        if (!TextUtils.isEmpty(phone)) {
            ((IControlApplication) context.getApplicationContext()).setUserEmail(phone);
        }
        Intent intent = new Intent(context, TiQiaLoginActivity.class);
        if (message != null) {
            intent.putExtra(TiQiaLoginActivity.EXTRA_LOGIN_REASON, message);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        if (event.getId() != 107) {
            return;
        }
        EventBus.getDefault().unregister(this);
        UserInfo user = VariableManager.getInstance().getCurrentUser();
        if (callback != null) {
            callback.onLoginResult(0, "", user);
        }
    }
}
