/*
 * Shows and drives the sync status of remote settings, using layouts that subclasses assign and
 * the shared sync config state held by RemoteDataManager.INSTANCE. onResume redraws the status
 * and, when a sync was deferred until login and the user is now logged in, starts it.
 * startSyncIfNeeded chooses by state between starting a sync, uploading everything, asking the
 * user, or sending a logged-out user to the login screen. refreshSyncState maps each state to the
 * layout that is shown. The view fields start null, and the methods that touch the four layouts
 * checked by isViewsReady do nothing until those layouts are set.
 */
package com.ixtetro.icontrol;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnotra.entity.CommonDialog;
import com.elnotra.util.VariableManager;
import com.ixtetro.main.StatusBarFragment;
import com.ixtetro.remote.bean.SyncConfig;
import com.ixtetro.remote.data.RemoteDataManager;
import com.ixtetro.remote.entity.RemoteBase;
import com.ixtetro.remote.entity.RemoteGroup;

/**
 * Base fragment for sync status tracking and management.
 */
public abstract class SyncStatusBaseFragment extends StatusBarFragment {

    protected Handler handler;
    protected RemoteBase syncInfo;
    protected RemoteGroup remote;

    // Views
    public RelativeLayout syncBannerLayout;
    public LinearLayout syncPromptLayout;
    public RelativeLayout networkErrorLayout;
    public RelativeLayout syncProgressLayout;
    public RelativeLayout syncErrorLayout;
    public TextView changeHintText;
    public TextView syncButtonText;
    public TextView progressText;
    public TextView errorText;
    public ImageView syncIcon;
    public ImageView errorIcon;
    // Dialog
    public Dialog uploadDialog;

    public abstract void initContentView(View rootView);

    @Override
    public void onResume() {
        super.onResume();
        // The status is redrawn first, so the display reflects the current state before any sync
        // is started.
        refreshSyncState();
        // The flag is set by startSyncIfNeeded when the user was logged out, so returning from
        // login resumes the sync.
        if (RemoteDataManager.INSTANCE.isSyncAfterLogin()) {
            if (isLoggedIn()) {
                startSyncIfNeeded();
            }
        }
    }

    /**
     * Counts as logged in only when the app is ready and a current user exists.
     */
    public boolean isLoggedIn() {
        return VariableManager.getInstance().isAppReady() && VariableManager.getInstance().getCurrentUser() != null;
    }

    public void onLoginStateChanged(boolean isLoggedIn) {
    }
    public void onNetworkStateChanged(boolean isConnected) {
    }

    public void setRemote(RemoteGroup remote) {
        this.remote = remote;
    }

    public void setSyncInfo(RemoteBase syncInfo) {
        this.syncInfo = syncInfo;
    }

    public Handler getHandler() { return handler; }
    public void setHandler(Handler h) { this.handler = h; }
    public RemoteBase getSyncInfo() { return syncInfo; }
    public RemoteGroup getRemote() { return remote; }

    /**
     * refreshSyncState also writes progressText, errorText, syncButtonText and changeHintText,
     * which this check does not cover, so those must be assigned together with the layouts.
     */
    private boolean isViewsReady() {
        return syncPromptLayout != null && syncErrorLayout != null && syncProgressLayout != null && networkErrorLayout != null;
    }

    public void startSyncIfNeeded() {
        if (!isViewsReady()) return;
        if (isLoggedIn()) {
            // State 4 moves to 5 before startSync, so a later refreshSyncState shows the syncing
            // text.
            if (RemoteDataManager.INSTANCE.getSyncConfig().getSyncConfigState() == 4) {
                networkErrorLayout.setVisibility(View.GONE);
                syncProgressLayout.setVisibility(View.VISIBLE);
                syncErrorLayout.setVisibility(View.GONE);
                RemoteDataManager rem = RemoteDataManager.INSTANCE;
                rem.setSyncAfterLogin(false);
                rem.getSyncConfig().setSyncConfigState(5);
                rem.startSync();
            } else if (RemoteDataManager.INSTANCE.getSyncConfig().getSyncConfigState() == -1) {
                RemoteDataManager rem = RemoteDataManager.INSTANCE;
                rem.setSyncAfterLogin(false);
                networkErrorLayout.setVisibility(View.GONE);
                syncProgressLayout.setVisibility(View.VISIBLE);
                syncErrorLayout.setVisibility(View.GONE);
                rem.getSyncConfig().setSyncConfigState(2);
                rem.uploadAll();
            } else {
                showUploadConfirmDialog();
            }
        } else {
            // The deferred-sync flag is set before the login screen opens, so onResume can
            // continue the sync after login.
            RemoteDataManager.INSTANCE.setSyncAfterLogin(true);
            Intent loginIntent = new Intent(getActivity(), TiQiaLoginActivity.class);
            loginIntent.putExtra("where_going_after_login", TiQiaLoginActivity.WHERE_BASE_REMOTE);
            startActivity(loginIntent);
        }
    }

    /**
     * OK clears the deferred flag, shows progress, sets state 2, and uploads everything when the
     * box is checked or only part otherwise. Cancel just dismisses, leaving the state and the flag
     * unchanged.
     */
    private void showUploadConfirmDialog() {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(getActivity());
        builder.setTitle(R.string.public_dialog_tittle_notice);
        View checkView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_notice_upload_setting, null);
        ((TextView) checkView.findViewById(R.id.text_notice)).setText(R.string.confirm_upload_remote_setting);
        CheckBox checkBox = checkView.findViewById(R.id.check_box);
        builder.setView(checkView);
        builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RemoteDataManager rem = RemoteDataManager.INSTANCE;
                rem.setSyncAfterLogin(false);
                networkErrorLayout.setVisibility(View.GONE);
                syncProgressLayout.setVisibility(View.VISIBLE);
                syncErrorLayout.setVisibility(View.GONE);
                rem.getSyncConfig().setSyncConfigState(2);
                if (checkBox.isChecked()) {
                    rem.uploadAll();
                } else {
                    rem.uploadPartial();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        uploadDialog = builder.create();
        if (!uploadDialog.isShowing()) uploadDialog.show();
    }

    /**
     * When the prompt should show, the prompt layout is made visible and the other three are
     * hidden, then the state reveals at most one of them. For example, state 4 shows the prompt
     * plus the error layout with the sync-error text, states 1 and 3 hide the prompt itself, and
     * unknown states leave only the bare prompt.
     */
    public void refreshSyncState() {
        if (!isViewsReady()) return;
        RemoteDataManager rem = RemoteDataManager.INSTANCE;
        if (rem.shouldShowSyncPrompt()) {
            syncPromptLayout.setVisibility(View.VISIBLE);
            networkErrorLayout.setVisibility(View.GONE);
            syncProgressLayout.setVisibility(View.GONE);
            syncErrorLayout.setVisibility(View.GONE);

            switch (rem.getSyncConfig().getSyncConfigState()) {
                case 5:
                    syncProgressLayout.setVisibility(View.VISIBLE);
                    progressText.setText(R.string.config_tip_sync_ing);
                    break;
                case 2:
                    syncProgressLayout.setVisibility(View.VISIBLE);
                    progressText.setText(R.string.config_tip_ing);
                    break;
                case 1:
                    syncPromptLayout.setVisibility(View.GONE);
                    break;
                case 3:
                    syncPromptLayout.setVisibility(View.GONE);
                    break;
                // The button reads as sync when logged in and as the login title otherwise. The
                // hint text is picked by change state 2, 3 or 1, and any other change state leaves
                // the previous text.
                case 0:
                    networkErrorLayout.setVisibility(View.VISIBLE);
                    syncButtonText.setText(isLoggedIn() ? R.string.public_sync : R.string.layout_txtview_tiqia_login_tittle);
                    SyncConfig config = rem.getSyncConfig();
                    if (config.getChangeState() == 2) {
                        changeHintText.setText(isLoggedIn() ? R.string.config_tip_login_add : R.string.config_tip_unlogin_add);
                    } else if (config.getChangeState() == 3) {
                        changeHintText.setText(isLoggedIn() ? R.string.config_tip_login_delete : R.string.config_tip_unlogin_delete);
                    } else if (config.getChangeState() == 1) {
                        changeHintText.setText(isLoggedIn() ? R.string.config_tip_login_change : R.string.config_tip_unlogin_change);
                    }
                    break;
                case 4:
                    syncErrorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.config_tip_sync_error);
                    break;
                case -1:
                    syncErrorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.config_tip_error);
                    break;
                default:
                    break;
            }
        } else {
            syncPromptLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the prompt and resets the manager's prompt state to 0.
     */
    public void dismissSyncPrompt() {
        if (!isViewsReady()) return;
        syncPromptLayout.setVisibility(View.GONE);
        RemoteDataManager.INSTANCE.setPromptState(0);
    }

    /**
     * The banner is checked for null on its own, because isViewsReady does not include it.
     */
    public void hideBanner() {
        if (syncBannerLayout != null) syncBannerLayout.setVisibility(View.GONE);
    }

    public void showBanner() {
        if (syncBannerLayout != null) syncBannerLayout.setVisibility(View.VISIBLE);
    }
}
