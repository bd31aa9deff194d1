/*
 * Shows the logged-in user's nickname and portrait and lets the user open the account-binding,
 * nickname and password screens, log out, or delete the account. Nickname and password edits are
 * started for result, and a RESULT_OK return re-reads the current user and redraws it. Log-out and
 * a successful deletion run the same steps: clear the user in VariableManager, refresh
 * FreeBlockManager from the server, set a result for the caller, post Event 1008, clear share
 * data, then dismiss the dialog and finish. The result is 2110 when the launching intent carries
 * WHERE_UNREGIST_VALUE under UNREGIST_WHERE_EXTRA, and RESULT_OK otherwise.
 */
package com.ixtetro.icontrol;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elnotra.Shareipl.ShareHelper;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.util.ImageLoader;
import com.elnotra.entity.CommonDialog;
import com.elnotra.util.ToastUtil;
import com.elnotra.util.VariableManager;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.client.impl.LoginClient;
import com.ixtetro.freeblocks.FreeBlockManager;
import com.ixtetro.remote.entity.UserInfo;
import app.callback.ResultCallbacks;

public class UserInfoActivity extends IControlBaseActivity {

    @BindView(R.id.txtview_title)
    TextView txtviewTitle;
    @BindView(R.id.rlayout_left_btn)
    RelativeLayout rlayoutLeftBtn;
    @BindView(R.id.img_portrait)
    ImageView imgPortrait;
    @BindView(R.id.text_nick_name)
    TextView textNickName;
    public final static int REQUEST_EDIT_INFO = 1001;
    public final static int REQUEST_CODE_SECOND = 1002;
    /**
     * A caller that puts WHERE_UNREGIST_VALUE under this key receives result 2110 instead of
     * RESULT_OK after log-out or deletion.
     */
    public static final String UNREGIST_WHERE_EXTRA = "intent_where_for_unregist";
    public static final int WHERE_UNREGIST_VALUE = 1110;

    @OnClick({R.id.rlayout_account, R.id.text_quit, R.id.rlayout_password, R.id.rlayout_nick_name, R.id.rlayout_left_btn, R.id.rlayout_unregist})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rlayout_account:
                openBindAccount();
                break;
            case R.id.rlayout_password:
                openPasswordEdit();
                break;
            case R.id.rlayout_nick_name:
                openNickNameEdit();
                break;
            case R.id.text_quit:
                showLogoutDialog();
                break;
            case R.id.rlayout_unregist:
                showUnregisterDialog();
                break;
            case R.id.rlayout_left_btn:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void openBindAccount() {
        Intent intent = new Intent(this, BindAccountActivity.class);
        startActivity(intent);
    }

    private void openNickNameEdit() {
        Intent intent = new Intent(this, UserNickNameActivity.class);
        // Both edit screens use the same request code; onActivityResult does not check it and
        // reacts only to RESULT_OK.
        startActivityForResult(intent, REQUEST_EDIT_INFO);
    }

    private void openPasswordEdit() {
        Intent intent = new Intent(this, UserPasswordActivity.class);
        startActivityForResult(intent, REQUEST_EDIT_INFO);
    }

    private void showLogoutDialog() {

        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this).setTitle(R.string.public_dialog_tittle_notice).setMessage(R.string.layout_btn_tiqia_cloud_diy_logout);
        builder.setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Local user data is cleared before the result is set, so by the time this screen
                // finishes, no user is logged in.
                VariableManager.getInstance().logoutAndClear();
                final FreeBlockManager manager = FreeBlockManager.INSTANCE;
                manager.setCardCash(1, true);
                manager.refreshFromServer(true);
                // Example: launched with extra 1110, the result is 2110; launched without the
                // extra, the default 0 does not match, so the result is RESULT_OK.
                if (getIntent().getIntExtra(UNREGIST_WHERE_EXTRA, 0) == WHERE_UNREGIST_VALUE) {
                    setResult(2110);
                }else {
                    setResult(RESULT_OK);
                }
                new Event(1008).post();

                ShareHelper shareHelper = new ShareHelper(UserInfoActivity.this);
                shareHelper.clearShareData(UserInfoActivity.this, null);

                // The dialog is dismissed before finish so its window does not outlive the
                // activity.
                dialog.dismiss();
                finish();
            }
        });
        // The cancel button has no listener of its own.
        builder.setButton(cancelButtonText, null);
        builder.create().show();
    }

    private void showUnregisterDialog() {
        Dialog dialog = new Dialog(this, R.style.Dialog_No_Bg);
        LayoutInflater inflater = LayoutInflater.from(UserInfoActivity.this);
        View view = inflater.inflate(R.layout.dialog_unregister, null);
        Button unregisterBtn = (Button) view.findViewById(R.id.unregisterBtn);
        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        dialog.setContentView(view);

        unregisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the user at tap time; if no one is logged in, the dialog closes and no
                // request is sent.
                final UserInfo userInfo = VariableManager.getInstance().getCurrentUser();
                if (userInfo == null) {
                    dialog.dismiss();
                    return;
                }
                // Sends the user's id and login token to the server, and the callback decides the
                // outcome from retCode.
                new LoginClient(IControlApplication.getAppContext()).unregister(userInfo.getId(), userInfo.getLoginToken(), new ResultCallbacks.CodeCallback() {
                    @Override
                    public void onResult(int retCode) {
                        // Code 10000 runs the same teardown and result choice as log-out, after a
                        // success toast.
                        if (retCode == 10000) {
                            ToastUtil.showToast(IControlApplication.getAppContext(), IControlApplication.getAppContext().getString(R.string.delete_account_success));

                            // 清除本地用户数据
                            VariableManager.getInstance().logoutAndClear();

                            final FreeBlockManager manager = FreeBlockManager.INSTANCE;
                            manager.setCardCash(1, true);
                            manager.refreshFromServer(true);

                            if (getIntent().getIntExtra(UNREGIST_WHERE_EXTRA, 0) == WHERE_UNREGIST_VALUE) {
                                setResult(2110);
                            }else {
                                setResult(RESULT_OK);
                            }
                            new Event(1008).post();

                            ShareHelper shareHelper = new ShareHelper(UserInfoActivity.this);
                            shareHelper.clearShareData(UserInfoActivity.this, null);

                            dialog.dismiss();
                            finish();

                        } else if (retCode == 10703) {
                            ToastUtil.showToast(IControlApplication.getAppContext(), IControlApplication.getAppContext().getString(R.string.login_expire));
                            dialog.dismiss();
                        } else {
                            // For any other code, the dialog stays open, so the user can try again
                            // or cancel.
                            ToastUtil.showToast(IControlApplication.getAppContext(), IControlApplication.getAppContext().getString(R.string.delete_account_failed));
                        }
                    }
                });
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK redraws, whatever the requestCode; showUserInfo is marked NonNull, so this
        // assumes a user is still logged in.
        if (resultCode == RESULT_OK) {
            UserInfo userInfo = VariableManager.getInstance().getCurrentUser();
            showUserInfo(userInfo);
        }
    }

    /**
     * Left empty because ButterKnife binds the views in onCreate.
     */
    @Override
    protected void initContentView() {

    }

    private void showUserInfo(@NonNull final UserInfo userInfo) {
        // A null name shows the literal text ERROR.
        if (userInfo.getName() != null) {
            textNickName.setText(userInfo.getName());
        } else {
            textNickName.setText("ERROR");
        }

        // With no portrait URL the image view keeps its layout image; otherwise the placeholder
        // shows until the load finishes.
        if (userInfo.getPortrait() != null) {
            ImageLoader.with(this).load(userInfo.getPortrait()).placeholder(R.drawable.weighing_icon_portrait_31).into(imgPortrait);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        ButterKnife.bind(this);


        StatusBarUtil.setColor(UserInfoActivity.this, ContextCompat.getColor(UserInfoActivity.this, R.color.white));


        txtviewTitle.setText(R.string.personal_info);
        // With no logged-in user, the nickname and portrait keep their layout defaults.
        if (VariableManager.getInstance().getCurrentUser() != null) {
            showUserInfo(VariableManager.getInstance().getCurrentUser());
        }

    }
}
