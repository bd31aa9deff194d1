/*
 * Shows which sign-in methods the current user has linked and lets them link more: email, plus
 * phone and WeChat when the app language is Simplified Chinese, or Google otherwise. onCreate
 * picks the locale-specific third-party row, wires the click handlers and fills each row from the
 * cached UserInfo held by VariableManager. Email and phone linking run in separate activities, and
 * their RESULT_OK return makes onActivityResult refresh the rows. WeChat and Google linking run
 * here through their SDK flows, followed by a LoginClient call. The bound flags gate the click
 * handlers, and isActive, toggled by onResume and onPause, decides whether the shared loading
 * dialog is shown.
 */
package com.ixtetro.icontrol;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.elnotra.Shareipl.ShareHelper;
import com.elnotra.app.IControlApplication;
import com.elnotra.entity.dialog.CustomAlertDialog;
import com.elnotra.util.ToastUtil;
import com.elnotra.util.VariableManager;
import com.elnotra.view.LoadingDialog;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.client.impl.LoginClient;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.remote.entity.ThirdPartyUser;
import com.ixtetro.remote.entity.UserInfo;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import app.callback.ResultCallbacks.ResultCallback;

public class BindAccountActivity extends Activity {

    /**
     * Request codes that onActivityResult matches to tell the email, phone and Google sign-in
     * returns apart.
     */
    public static final int REQUEST_BIND_EMAIL = 3001;
    public static final int REQUEST_BIND_PHONE = 3002;
    public static final int REQUEST_BIND_WECHAT = 3003;
    private static final int RC_GOOGLE_SIGN_IN = 9001;

    @BindView(R.id.imgbtn_left)
    ImageButton imgbtnLeft;
    @BindView(R.id.left_divider)
    View leftDivider;
    @BindView(R.id.txtview_title)
    TextView txtviewTitle;
    @BindView(R.id.txtbtn_right)
    TextView txtbtnRight;
    @BindView(R.id.imgbtn_right)
    ImageButton imgbtnRight;
    @BindView(R.id.rlayout_left_btn)
    RelativeLayout rlayoutLeftBtn;
    @BindView(R.id.rlayout_right_btn)
    RelativeLayout rlayoutRightBtn;
    @BindView(R.id.emailTxtView)
    TextView emailTxtView;
    @BindView(R.id.phoneTxtView)
    TextView phoneTxtView;
    @BindView(R.id.phoneLayout)
    LinearLayout phoneLayout;
    @BindView(R.id.phoneLayoutDivider)
    View phoneLayoutDivider;
    /**
     * Status text of the single third-party row: in the Simplified Chinese layout it shows the
     * WeChat binding, otherwise the Google binding, and its click opens the matching confirm
     * dialog.
     */
    @BindView(R.id.wechatTxtView)
    TextView wechatTxtView;
    @BindView(R.id.thirdAcccountLayout)
    LinearLayout thirdAcccountLayout;
    @BindView(R.id.thirdAcccountImgView)
    ImageView thirdAcccountImgView;
    @BindView(R.id.thirdAcccountTxtView)
    TextView thirdAcccountTxtView;

    /**
     * Read once in onCreate; both the row setup and the third-party click handler branch on it, so
     * a language change takes effect only when the activity is recreated.
     */
    Language appLanguage;

    /**
     * Bound states refreshed by the update methods; a true flag makes that row's click handler
     * return without doing anything. In the non-Chinese layout wechatBound also records the Google
     * state.
     */
    boolean emailBound = false;
    boolean phoneBound = false;
    boolean wechatBound = false;

    /**
     * Created lazily by whichever third-party flow runs first and reused by later ones; each bind
     * callback dismisses it.
     */
    private LoadingDialog progressDialog;
    private GoogleSignInClient googleSignInClient;

    /**
     * True between onResume and onPause. The bind flows show the loading dialog only when it is
     * set, so a callback arriving while the activity is paused creates the dialog without showing
     * it.
     */
    boolean isActive = false;

    /**
     * Builds a client that also asks for the email scope and launches the Google sign-in screen;
     * the result comes back through onActivityResult under RC_GOOGLE_SIGN_IN. The client is
     * rebuilt on every call.
     */
    private void startGoogleSignIn(){
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);
        Intent googleSignInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(googleSignInIntent, RC_GOOGLE_SIGN_IN);
    }

    /**
     * Runs the WeChat authorization through ShareHelper. On completion the profile map is copied
     * into a ThirdPartyUser tied to the current user's id and sent to the server with bindWechat.
     * Cancel does nothing, and errors only show the failure toast.
     */
    private void startWechatAuth(){
        new ShareHelper(this).authorizeWechat(this, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                final ThirdPartyUser thirdPartyUser = new ThirdPartyUser();
                thirdPartyUser.setUser_id(VariableManager.getInstance().getCurrentUser().getId());
                thirdPartyUser.setName(data.get("name"));
                thirdPartyUser.setOpenid(data.get("openid"));
                thirdPartyUser.setPortrait(data.get("profile_image_url"));
                thirdPartyUser.setUnionid(data.get("unionid"));
                thirdPartyUser.setOpenid(data.get("openid"));
                String gender = data.get("gender");
                // Only the one literal gender value maps to sex 0; any other value, including a
                // missing key that returns null, maps to 1.
                if ("男".equals(gender))
                    thirdPartyUser.setSex(0);
                else
                    thirdPartyUser.setSex(1);

                // The dialog is made non-cancelable so the user cannot dismiss it while the bind
                // request is pending.
                if (progressDialog == null) {
                    progressDialog = new LoadingDialog(BindAccountActivity.this, R.style.CustomProgressDialog);
                    progressDialog.setCancelable(false);
                }
                if (isActive) {
                    progressDialog.show();
                    progressDialog.setCancelable(false);
                }
                progressDialog.setCanceledOnTouchOutside(false);

                LoginClient loginClient = new LoginClient(IControlApplication.getAppContext());
                loginClient.bindWechat(thirdPartyUser, new ResultCallback() {
                    @Override
                    public void onResult(int resultCode) {
                        // Result 10000 is handled as success: the cached user gets the WeChat
                        // profile attached and is saved, then the row is refreshed from that
                        // cache. 21040 has its own message, and every other code gets the generic
                        // failure toast.
                        progressDialog.dismiss();
                        if (resultCode == 10000) {
                            UserInfo user = VariableManager.getInstance().getCurrentUser();
                            user.setUwx(thirdPartyUser);
                            VariableManager.getInstance().saveUserInfo(user);
                            updateWechatBindText();
                            ToastUtil.showToast(BindAccountActivity.this, getString(R.string.bind_wechat_success));
                        }else if(resultCode == 21040){
                            ToastUtil.showToast(BindAccountActivity.this, getString(R.string.wechat_has_registed));
                        }else {
                            ToastUtil.showToast(BindAccountActivity.this, getString(R.string.bind_wechat_failed));
                        }
                    }
                });

            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                // progressDialog is still null here if no bind has started yet, hence the check.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                ToastUtil.showToast(BindAccountActivity.this, getString(R.string.bind_wechat_failed));
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled email or phone screen, or a Google sign-in
        // that did not return RESULT_OK, leaves the rows unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // After linking email, the user is prompted to set a password only if no phone is
                // on file; the phone case mirrors this with email. The prompt therefore appears
                // only when the new method is the first of the two.
                case REQUEST_BIND_EMAIL:
                    updateEmailPhoneStatus();
                    if(VariableManager.getInstance().getCurrentUser().getPhone() == null || VariableManager.getInstance().getCurrentUser().getPhone().length() == 0){
                        showChangePasswordDialog();
                    }
                    break;
                case REQUEST_BIND_PHONE:
                    updateEmailPhoneStatus();
                    if(VariableManager.getInstance().getCurrentUser().getEmail() == null || VariableManager.getInstance().getCurrentUser().getEmail().length() == 0){
                        showChangePasswordDialog();
                    }
                    break;
                case RC_GOOGLE_SIGN_IN:
                    // getSignedInAccountFromIntent yields a completed Task, and any sign-in
                    // failure surfaces as an ApiException in handleGoogleSignInResult.
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    handleGoogleSignInResult(task);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * getResult throws ApiException when sign-in failed, so the catch ends the flow silently
     * without showing the loading dialog or calling the server. On success the Google account id
     * and display name are sent to bindThirdParty for the current user id.
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            if (progressDialog == null) {
                progressDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
                progressDialog.setCancelable(false);
            }
            if (isActive) {
                progressDialog.show();
                progressDialog.setCancelable(false);
            }
            progressDialog.setCanceledOnTouchOutside(false);

            LoginClient loginClient = new LoginClient(this);
            loginClient.bindThirdParty(VariableManager.getInstance().getCurrentUser().getId(), 1, account.getId(), account.getDisplayName(), "", new ResultCallback() {
                @Override
                public void onResult(int resultCode) {
                    // On 10000 the Google flag is set and bit 0x4 is ORed into thirdAppType before
                    // saving, which is what updateGoogleBindText checks. For example, a type of
                    // 0x1 becomes 0x5, and 0x5 & 0x4 equals 0x4, so the row shows the user's name.
                    progressDialog.dismiss();
                    if (resultCode == 10000) {
                        VariableManager.getInstance().setGoogleLogin(true);
                        UserInfo userInfo = VariableManager.getInstance().getCurrentUser();
                        userInfo.setThirdAppType(userInfo.getThirdAppType() | 0x4);
                        VariableManager.getInstance().saveUserInfo(userInfo);
                        updateGoogleBindText();

                        ToastUtil.showToast(BindAccountActivity.this, getString(R.string.bind_google_success));
                    }else if(resultCode == 21040){
                        ToastUtil.showToast(BindAccountActivity.this, getString(R.string.google_has_registed));
                    } else {
                        ToastUtil.showToast(BindAccountActivity.this, getString(R.string.bind_google_failed));
                    }
                }
            });
        } catch (ApiException e) {
            // sign-in failed or was cancelled; nothing to bind
        }

    }

    /**
     * Refreshes the third-party row in Google mode. The bound flag comes from VariableManager's
     * Google login flag, while the shown text comes from bit 0x4 of thirdAppType. With a null
     * user, only the flag is set before returning.
     */
    private void updateGoogleBindText(){
        wechatBound = VariableManager.getInstance().isGoogleLogin();
        UserInfo userInfo = VariableManager.getInstance().getCurrentUser();
        if(userInfo == null)
            return;
        // bit 0x4 of the third-party type marks a bound Google account
        if((userInfo.getThirdAppType() &0x4) == 0x4){
            wechatTxtView.setText(userInfo.getName());
        }else {
            wechatTxtView.setText(R.string.bind_google);
        }
    }

    /**
     * Refreshes the email and phone rows from the cached user. A null or empty string counts as
     * unbound and shows the bind prompt; otherwise the stored address or number is shown and its
     * flag is set, so further clicks are ignored. A null user leaves the rows and flags as they
     * were.
     */
    private void updateEmailPhoneStatus(){
        UserInfo userInfo = VariableManager.getInstance().getCurrentUser();
        if(userInfo == null)
            return;
        if(userInfo.getEmail() != null && userInfo.getEmail().length()>0){
            emailBound = true;
            emailTxtView.setText(userInfo.getEmail());
        }else {
            emailBound = false;
            emailTxtView.setText(R.string.email_bind);
        }

        if(userInfo.getPhone() != null && userInfo.getPhone().length()>0){
            phoneBound = true;
            phoneTxtView.setText(userInfo.getPhone());
        }else {
            phoneBound = false;
            phoneTxtView.setText(R.string.phone_bind);
        }
    }

    /**
     * Refreshes the WeChat row from the ThirdPartyUser stored by the WeChat bind callback; a
     * non-null getUwx counts as bound, and its name is shown.
     */
    private void updateWechatBindText(){
        ThirdPartyUser thirdPartyUser = VariableManager.getInstance().getCurrentUser().getUwx();
        if(thirdPartyUser != null){
            wechatBound = true;
            wechatTxtView.setText(thirdPartyUser.getName());
        }else {
            wechatBound = false;
            wechatTxtView.setText(R.string.bind_wechat);
        }
    }

    /**
     * Confirmation before Google sign-in: cancel only closes the dialog, while OK closes it and
     * starts the sign-in intent.
     */
    private void showGoogleBindDialog(){
        final CustomAlertDialog customAlertDialog = new CustomAlertDialog(this);
        customAlertDialog.setTitle(R.string.bind_google);
        customAlertDialog.setMessage(R.string.confirm_google);
        customAlertDialog.setNegativeButton(R.string.public_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        customAlertDialog.setPositiveButton(R.string.public_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startGoogleSignIn();
                    }
                });
        customAlertDialog.create()
                .show();
    }

    /**
     * Same confirm pattern for WeChat; OK closes the dialog and starts startWechatAuth.
     */
    private void showWechatBindDialog(){
        final CustomAlertDialog customAlertDialog = new CustomAlertDialog(this);
        customAlertDialog.setTitle(R.string.bind_wechat);
        customAlertDialog.setMessage(R.string.confirm_wechat);
        customAlertDialog.setNegativeButton(R.string.public_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        customAlertDialog.setPositiveButton(R.string.public_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startWechatAuth();
                    }
                });
        customAlertDialog.create()
                .show();
    }

    /**
     * Shown after a first email or phone link. The dialog is not cancelable and has only an OK
     * button, which opens UserPasswordActivity without waiting for a result.
     */
    private void showChangePasswordDialog(){
        final CustomAlertDialog customAlertDialog = new CustomAlertDialog(this);
        customAlertDialog.setTitle(R.string.public_modify_password);
        customAlertDialog.setMessage(R.string.bind_phone_email_change_psw);
        customAlertDialog.setPositiveButton(R.string.public_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(BindAccountActivity.this, UserPasswordActivity.class);
                        startActivity(intent);
                    }
                });
        Dialog dialog = customAlertDialog.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_account);
        StatusBarUtil.setColor(this, ContextCompat.getColor(this,R.color.white));
        // ButterKnife.bind must run after setContentView so the annotated views exist in the
        // inflated layout; every later line uses those fields.
        ButterKnife.bind(this);

        txtviewTitle.setText(R.string.account_bind);

        appLanguage = Language.getLanguage();
        // Simplified Chinese shows the phone row and turns the third-party row into WeChat; any
        // other language hides the phone row and uses the third-party row for Google.
        if(appLanguage == Language.SIMPLIFIED_CHINESE){
            phoneLayout.setVisibility(View.VISIBLE);
            phoneLayoutDivider.setVisibility(View.VISIBLE);
            thirdAcccountImgView.setImageResource(R.drawable.icon_wechat_binding);
            thirdAcccountTxtView.setText(R.string.public_wechat);
        }else {
            phoneLayout.setVisibility(View.GONE);
            phoneLayoutDivider.setVisibility(View.GONE);
            thirdAcccountImgView.setImageResource(R.drawable.google);
            thirdAcccountTxtView.setText(R.string.public_google);
        }

        rlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The email and phone rows open their bind screens only while unbound; the request codes
        // route each result back to onActivityResult.
        emailTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(emailBound)
                    return;

                Intent intent = new Intent(BindAccountActivity.this, BindEmailActivity.class);
                startActivityForResult(intent, REQUEST_BIND_EMAIL);
            }
        });

        phoneTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(phoneBound)
                    return;
                Intent intent = new Intent(BindAccountActivity.this, BindPhoneActivity.class);
                startActivityForResult(intent, REQUEST_BIND_PHONE);
            }
        });


        wechatTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(wechatBound)
                    return;

                if(appLanguage == Language.SIMPLIFIED_CHINESE) {
                    showWechatBindDialog();
                }else {
                    showGoogleBindDialog();
                }
            }
        });

        // Initial fill of the rows from the cached user; the flags set here decide whether the
        // click handlers above do anything.
        if(appLanguage == Language.SIMPLIFIED_CHINESE){
            updateWechatBindText();
        }else {
            updateGoogleBindText();
        }
        updateEmailPhoneStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so that bind callbacks arriving while paused do not show the loading dialog.
        isActive = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

}
