/*
 * Runs the sign-in screen: it checks an email or phone account and a password, or starts a WeChat,
 * Facebook or Google sign-in, and sends each result to the app's login client. Every login
 * callback turns the server response code into a message on the Handler built in onStart, so
 * dialogs and navigation run on the thread that created it. A successful login saves the user,
 * refreshes shared managers and sends events. navigateAfterLogin then picks the next screen, or
 * the result code, from the extra the caller passed in. onStart must run before any login is
 * started, since it creates both the loading dialog and the Handler that the callbacks use.
 */
package com.ixtetro.icontrol;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.elnotra.SingleClickListener;
import com.elnotra.Shareipl.ShareHelper;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.entity.CommonDialog;
import com.elnotra.util.AppExecutors;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.UrlNavigator;
import com.elnotra.util.VariableManager;
import com.elnotra.view.LoadingDialog;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.client.bean.Advertisement;
import com.ixtetro.client.impl.LoginClient;
import com.ixtetro.freeblocks.FreeBlockManager;
import com.ixtetro.freegoods.data.FreeGoodsDataManager;
import com.ixtetro.freegoods.view.MyJoinFreeGoodsIssuesActivity;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.icontrol.loc.LocationManager;
import com.ixtetro.icontrol.smart.SmartSceneTask;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.remote.data.RemoteDataManager;
import com.ixtetro.remote.entity.ThirdPartyUser;
import com.ixtetro.remote.entity.UserInfo;
import com.ixtetro.smartscene.data.SmartSceneData;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import app.callback.DeviceCallback;
import app.callback.ResultCallbacks;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * Activity that callers open, usually for a result, when a feature needs a signed-in user; the
 * caller tells it where to go next through EXTRA_WHERE_GOING_AFTER_LOGIN.
 */
public class TiQiaLoginActivity extends IControlBaseActivity {
    /**
     * Result code returned to the caller after login or registration; it is custom, so callers
     * must compare against this constant and not against RESULT_OK.
     */
    public static final int RESULT_LOGIN_SUCCESS = 2110;
    /**
     * Values for EXTRA_WHERE_GOING_AFTER_LOGIN; navigateAfterLogin compares them one by one, and
     * the numbers do not follow the letter order (B is 10009, C is 10008), so callers must pass
     * the constants, never literals.
     */
    public static final int WHERE_SCENE_REMOTE_SYNC = 10001;
    public static final int WHERE_FINISH_WITH_OK = 10002;
    public static final int WHERE_CLOUD_SUGGEST = 10003;
    public static final int WHERE_MORE_ACTIVITY = 10004;
    public static final int WHERE_WIFI_PLUG_SHARE = 10005;
    public static final int WHERE_MACHINE_TYPE_SELECT = 10006;
    public static final int WHERE_RESULT_OK_A = 10007;
    public static final int WHERE_RESULT_OK_B = 10009;
    public static final int WHERE_RESULT_OK_C = 10008;
    public static final int WHERE_RESULT_OK_D = 10010;
    public static final int WHERE_RESULT_OK_E = 10011;
    public static final int WHERE_RESULT_OK_F = 10012;
    public static final int WHERE_RESULT_OK_G = 10013;
    public static final int WHERE_RESULT_OK_H = 10014;
    public static final int WHERE_BASE_REMOTE = 2111;
    public static final int WHERE_RESULT_OK_I = 2112;
    public static final int WHERE_AD_PAGE = 2113;
    public static final int WHERE_NO_RESULT_A = 2114;
    public static final int WHERE_NO_RESULT_B = 2115;
    public static final int WHERE_MY_FREE_GOODS_ISSUES = 2116;
    public static final int WHERE_MY_ORDERS = 2117;
    public static final int WHERE_RESULT_OK_K = 2118;

    /**
     * Handler message codes; the Handler's dialog text is chosen from these, and a code with no
     * branch still shows a dialog with only the title.
     */
    private static final int MSG_LOGIN_OK = 0;
    private static final int MSG_INPUT_INCORRECT = 1;
    private static final int MSG_EMAIL_NOT_VERIFIED = 2;
    private static final int MSG_LOGIN_FAILURE = 3;
    private static final int MSG_NO_NETWORK = 4;
    private static final int MSG_ACCOUNT_DELETED = 5;
    private static final int MSG_LOGIN_FORBIDDEN = 6;
    private static final int MSG_RETRIEVE_PASSWORD_OK = 10;
    private static final int MSG_RETRIEVE_PASSWORD_ERROR = 11;
    private static final int MSG_LOGIN_NOT_EXIST = 12;
    private static final int MSG_RETRIEVE_PASSWORD_INCORRECT = 13;
    /**
     * Request code that onActivityResult uses to pick out the Google sign-in result.
     */
    private static final int REQUEST_GOOGLE_SIGN_IN = 9001;

    /**
     * Set only by validateInput, so doLogin relies on validateInput having run first to choose
     * between the email and phone slots.
     */
    private TiQiaFindPassword.AccountType loginType;
    /**
     * Stays null until a login succeeds; navigateAfterLogin reads it to decide whether the profile
     * screen is needed.
     */
    private UserInfo loginUser;
    private EditText emailEdit;
    private EditText passwordEdit;
    private CheckBox agreeCheckBox;
    private TextView forgetPasswordText;
    private TextView registerText;
    private TextView reasonText;
    /**
     * Non-empty when the caller passed EXTRA_LOGIN_REASON; it shows the reason banner and also
     * picks which registration screen opens.
     */
    String loginReason;
    private RelativeLayout reasonLayout;
    private ImageView emailClearImage;
    private ImageView passwordClearImage;
    private RelativeLayout leftButtonLayout;
    //微信登录
    private LinearLayout weixinLoginLayout;
    private LinearLayout googleLoginLayout;
    private LinearLayout facebookLoginLayout;
    private TextView signInEnText;
    private TextView agreeTipsText;

    /**
     * Recreated on every onStart; login callbacks post to whichever instance is current when they
     * fire.
     */
    private Handler handler;

    /**
     * Created once in onStart and reused; the handler and onDestroy dismiss it.
     */
    private LoadingDialog loginDialog;
    private LoadingDialog resetDialog;
    private GoogleSignInClient googleSignInClient;

    /**
     * Broadcast after a successful login, once this activity has finished, so that other screens
     * can redraw their remote lists.
     */
    public static final String ACTION_LOGIN_OK_REFRESH_REMOTE_DISPLAY = "action_login_ok_refrash_remote_display";
    /**
     * Int extra read by navigateAfterLogin; when it is missing the default -1 falls through to the
     * final profile check.
     */
    public static final String EXTRA_WHERE_GOING_AFTER_LOGIN = "where_going_after_login";
    public static final String EXTRA_AUTO_SWITCH_AFTER_LOGIN = "intent_flag_auto_switch_after_login";
    public static final String EXTRA_LOGIN_REASON = "loginReason";
    public static final String EXTRA_PARAM_FOR_SANDS = "intent_param_for_sands";

    String EMAIL_PATTERN2 = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";

    /**
     * Gate used by every login button: it returns true only when the agreement box is ticked, and
     * otherwise shows a toast and returns false.
     */
    private boolean isAgreementChecked() {
        if (agreeCheckBox.isChecked()) {
            return true;
        }
        Toast.makeText(getApplicationContext(), R.string.agree_tips2, Toast.LENGTH_SHORT).show();
        return false;
    }


    /**
     * Validates the account field and stores its kind in loginType; the password check is
     * optional, and the only call passes true.
     */
    private boolean validateInput(boolean checkPasswdEmpty) {

        // An empty or whitespace-only account stops here with a toast, before any pattern is
        // tried.
        if (emailEdit.getText() == null || emailEdit.getText().toString().trim().equals("")) {
            Toast.makeText(getApplicationContext(), R.string.TiQiaLoginActivity_notice_login_email_null, Toast.LENGTH_SHORT).show();
            return false;
        }
        String account = emailEdit.getText().toString().trim();
        // Email is tested before phone, and matches() needs the whole trimmed string to fit, so
        // trailing junk makes both tests fail.
        if (Pattern.compile(EMAIL_PATTERN2).matcher(account).matches()) {
            loginType = TiQiaFindPassword.AccountType.Email;
        } else if (Pattern.compile("[1][3456789]\\d{9}").matcher(account).matches()) {
            loginType = TiQiaFindPassword.AccountType.Phone;
        } else {
            Toast.makeText(getApplicationContext(), R.string.login_user_name_wrong, Toast.LENGTH_SHORT).show();
            return false;
        }
        // The password is only checked for emptiness after trimming; its content is left to the
        // server.
        if (checkPasswdEmpty) {
            if (passwordEdit.getText() == null || passwordEdit.getText().toString().trim().equals("")) {
                Toast.makeText(getApplicationContext(), R.string.login_pswd_empty, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a Google client that also requests the email and starts its chooser; the result comes
     * back through onActivityResult with REQUEST_GOOGLE_SIGN_IN.
     */
    private void startGoogleSignIn() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        googleSignInClient = GoogleSignIn.getClient(this, gso);

        // Keeps the client in a field, although only this method uses it.
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, REQUEST_GOOGLE_SIGN_IN);
    }

    /**
     * Turns a finished Google sign-in task into a third-party login on the app server, whose reply
     * goes through handleLoginResult like the WeChat and Facebook paths.
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled; the catch below
            // then ends the method without showing a dialog or posting a message.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // Signed in successfully.
            Log.e("gah", "google sign-in succeeded");

            // The dialog is shown only while the activity is active; the settings after it run
            // either way on the dialog object.
            if (isActive) {
                loginDialog.show();
                loginDialog.setCancelable(false);
            }

            loginDialog.setCanceledOnTouchOutside(false);
            LoginClient request = new LoginClient(this);
            // Sends the Google account id and display name with an empty image string; Google
            // passes 1 where the Facebook path passes 0 as the second argument.
            request.loginThirdParty(0L, 1, account.getId(), account.getDisplayName(), "", new ResultCallbacks.LoginCallback() {

                @Override
                public void onLoginResult(int responseCode, String requestId, UserInfo user) {
                    handleLoginResult(responseCode, user);
                }
            });
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
        }
    }


    /**
     * Password login: shows the blocking loading dialog, sends the credentials, and turns the
     * server code into a Handler message that dismisses the dialog.
     */
    private void doLogin() {
        loginDialog.show();
        loginDialog.setCancelable(false);
        loginDialog.setCanceledOnTouchOutside(false);

        // One Message is filled in by the callback and posted once, so each login attempt needs
        // its own instance.
        final Message msg = new Message();
        Logger.verbose("BaseActivity", "login()...........01");
        LoginClient request = new LoginClient(this);
        // The account goes in the first slot for phone logins and the second for email logins, and
        // the other slot gets an empty string; "13812345678" is therefore sent as ("13812345678",
        // "", password, clientId).
        request.login(loginType == TiQiaFindPassword.AccountType.Email ? "" : emailEdit.getText().toString().trim(),
                loginType == TiQiaFindPassword.AccountType.Email ? emailEdit.getText().toString().trim() : "",
                passwordEdit.getText().toString().trim(),
                VariableManager.getInstance().getClientId(),
                new ResultCallbacks.LoginCallback() {
                    @Override
                    public void onLoginResult(int responseCode, String requestId, UserInfo user) {
                        // Success needs both code 0 and a non-null user; code 0 with a null user
                        // falls to the generic failure branch.
                        if (responseCode == 0 && user != null) {
                            loginUser = user;
                            msg.what = MSG_LOGIN_OK;
                            Logger.debug("BaseActivity", "IxtetroLoginActivity..........login........4");

                            // User data is saved and shared state refreshed here, inside the
                            // callback, before the Handler navigates; navigation then only reads
                            // what is already stored.
                            VariableManager.getInstance().applySystemSetting(true);
                            VariableManager.getInstance().saveUserInfo(loginUser);
                            // The phone number is preferred as the remembered account, and the
                            // email is used only when the phone is null or empty, so onCreate
                            // later prefills the same value.
                            if (loginUser.getPhone() != null && loginUser.getPhone().length() > 0) {
                                application.setUserEmail(loginUser.getPhone());
                            } else if (loginUser.getEmail() != null && loginUser.getEmail().length() > 0) {
                                application.setUserEmail(loginUser.getEmail());
                            }

                            // Refreshes remote data and sends events 107 and 1008 for other
                            // components to react to the login.
                            RemoteManager.getInstance().refresh();
                            new Event(107).send();
                            new Event(1008).send();
                            Logger.debug("BaseActivity", "IxtetroLoginActivity..........login........6........realUser=" + loginUser);
                        } else if (responseCode == 2002) {
                            msg.what = MSG_INPUT_INCORRECT;
                            msg.obj = requestId;
                        } else if (responseCode == 2003) {
                            msg.what = MSG_LOGIN_FORBIDDEN;
                        } else if (responseCode == 2001) {
                            msg.what = MSG_LOGIN_NOT_EXIST;
                        } else {
                            msg.what = MSG_LOGIN_FAILURE;
                        }
                        Logger.verbose("BaseActivity", "login()...........04");
                        //已经退出此activity,就不在接收信息了
                        if (!isDestroyed()) {
                            // Nothing is posted once the activity is destroyed, so a late reply
                            // cannot open dialogs or navigate from a dead screen.
                            handler.sendMessage(msg);
                        }

                    }//end of login result callback

                });
    }

    /**
     * Shared reply handling for WeChat, Facebook and Google logins; it does the same success work
     * as doLogin but knows only 21072 (account deleted) as a specific error code.
     */
    private void handleLoginResult(int responseCode, UserInfo user) {
        final Message msg = new Message();
        if (responseCode == 0 && user != null) {
            loginUser = user;
            msg.what = MSG_LOGIN_OK;
            Logger.debug("BaseActivity", "IxtetroLoginActivity..........login........4");

            VariableManager.getInstance().applySystemSetting(true);
            VariableManager.getInstance().saveUserInfo(loginUser);
            if (loginUser.getPhone() != null && loginUser.getPhone().length() > 0) {
                application.setUserEmail(loginUser.getPhone());
            } else if (loginUser.getEmail() != null && loginUser.getEmail().length() > 0) {
                application.setUserEmail(loginUser.getEmail());
            }

            RemoteManager.getInstance().refresh();
            new Event(107).send();
            new Event(1008).send();
            Logger.debug("BaseActivity", "IxtetroLoginActivity..........login........6........realUser=" + loginUser);
        } else if (responseCode == 21072) {
            msg.what = MSG_ACCOUNT_DELETED;
        } else {
            msg.what = MSG_LOGIN_FAILURE;
        }
        //已经退出此activity,就不在接收信息了
        if (!isDestroyed()) {
            // Same guard as in doLogin: a reply that arrives after destruction is dropped.
            handler.sendMessage(msg);
        }
    }

    /**
     * Runs on the Handler after MSG_LOGIN_OK: it announces the login, opens the screen or sets the
     * result chosen by the caller, starts background refreshes, then finishes this activity.
     */
    private void navigateAfterLogin() {
        // Sent first, before any navigation, so listeners learn of the login even when this screen
        // only returns a result.
        sendBroadcastIfAllowed("com.elnotra.broadcast.login_success");
        Intent intent = getIntent();
        if (intent != null) {
            // The value -1 (no extra) matches no named branch and ends in the final else, which
            // may open the profile screen.
            int whereGo = intent.getIntExtra(EXTRA_WHERE_GOING_AFTER_LOGIN, -1);
            // WHERE_SCENE_REMOTE_SYNC forwards the caller's where-from extra, defaulting to
            // WHERE_FROM_DEFAULT, so the sync screen knows its origin.
            if (whereGo == WHERE_SCENE_REMOTE_SYNC) {
                Intent syncIntent = new Intent(this, SceneRemoteSettingSyncActivity.class);
                syncIntent.putExtra(EXTRA_AUTO_SWITCH_AFTER_LOGIN, true);
                syncIntent.putExtra("intent_params_key_where_from", intent.getIntExtra("intent_params_key_where_from", SceneRemoteSettingSyncActivity.WHERE_FROM_DEFAULT));
                startActivity(syncIntent);
            } else if (whereGo == WHERE_FINISH_WITH_OK) {
                setResult(RESULT_LOGIN_SUCCESS);
                finish();
            } else if (whereGo == WHERE_CLOUD_SUGGEST) {
                Intent suggestIntent = new Intent(this, TiQiaCloudSuggestActivity.class);
                suggestIntent.putExtra(EXTRA_AUTO_SWITCH_AFTER_LOGIN, true);
                startActivity(suggestIntent);
            } else if (whereGo == WHERE_MORE_ACTIVITY) {
                startActivity(new Intent(this, MoreActivity.class));
            } else if (whereGo == WHERE_WIFI_PLUG_SHARE) {
                startActivity(new Intent(this, WifiPlugShareActivity.class));
            } else if (whereGo == WHERE_MACHINE_TYPE_SELECT) {
                Intent i = new Intent(this, MachineTypeSelectActivity.class);
                i.putExtra("WIFI_DEVICE", true);
                startActivity(i);
            } else if (whereGo == WHERE_BASE_REMOTE) {
                startActivity(new Intent(this, BaseRemoteActivity.class));
            } else if (whereGo == WHERE_RESULT_OK_I) {
                setResult(RESULT_LOGIN_SUCCESS);
                finish();
            } else if (whereGo == WHERE_AD_PAGE) {
                // The ad screen gets the stored advertisement both as its link and as a JSON
                // string of the whole object.
                Advertisement advertisement = VariableManager.getInstance().getAdvertisement(VariableManager.MSG_TYPE_ELECTRICIAN);
                Intent i = new Intent(this, AdActivity.class);
                i.putExtra("intent_param_url", advertisement.getAd_link());
                i.putExtra("intent_param_ad_data", JSON.toJSONString(advertisement));
                startActivity(i);
            } else if (whereGo == WHERE_MY_FREE_GOODS_ISSUES) {
                startActivity(new Intent(this, MyJoinFreeGoodsIssuesActivity.class));
            } else if (whereGo == WHERE_MY_ORDERS) {
                startActivity(new Intent(this, MyOrdersActivity.class));
            } else if (whereGo != WHERE_NO_RESULT_A && whereGo != WHERE_NO_RESULT_B) {
                // A and B set -1, the platform's RESULT_OK, while C to H and K set
                // RESULT_LOGIN_SUCCESS, so callers using those pairs must check different codes.
                if (whereGo == WHERE_RESULT_OK_A) {
                    setResult(-1);
                } else if (whereGo == WHERE_RESULT_OK_B) {
                    setResult(-1);
                } else if (whereGo == WHERE_RESULT_OK_C) {
                    setResult(RESULT_LOGIN_SUCCESS);
                } else if (whereGo == WHERE_RESULT_OK_D) {
                    setResult(RESULT_LOGIN_SUCCESS);
                } else if (whereGo == WHERE_RESULT_OK_E) {
                    setResult(RESULT_LOGIN_SUCCESS);
                } else if (whereGo == WHERE_RESULT_OK_F) {
                    setResult(RESULT_LOGIN_SUCCESS);
                } else if (whereGo == WHERE_RESULT_OK_G) {
                    setResult(RESULT_LOGIN_SUCCESS);
                } else if (whereGo == WHERE_RESULT_OK_H) {
                    setResult(RESULT_LOGIN_SUCCESS);
                } else if (whereGo == WHERE_RESULT_OK_K) {
                    setResult(RESULT_LOGIN_SUCCESS);
                } else {
                    // Any other value, including the missing-extra default -1, opens the profile
                    // screen only for a user whose birthday is null.
                    if (loginUser != null && loginUser.getBirthday() == null) {
                        startActivity(new Intent(this, UserInfoActivity.class));
                    }
                }
            }
        }

        //服务等需要登录的数据获取
        RemoteDataManager.INSTANCE.refresh();
        //登录成功后获取场景信息数据
        AppExecutors.getInstance().getExecutor().execute(new SmartSceneTask(true));
        // Free-goods refresh with a callback that does nothing; the result is not used on this
        // screen.
        FreeGoodsDataManager.getInstance().refresh(new DeviceCallback.VoidResult() {
            @Override
            public void onResult(int i) {

            }
        });
        //免费区块同步数据
        FreeBlockManager.INSTANCE.refreshFromServer(true);
        // These refreshes are started before finish, so they keep going after the activity closes.
        SmartSceneData.getInstance().refresh();

        // Finishes before sending the refresh broadcast, so this screen is already closing when
        // receivers redraw.
        finish();
        // Sends the refresh broadcast, the last step of a successful login.
        sendBroadcastIfAllowed(ACTION_LOGIN_OK_REFRESH_REMOTE_DISPLAY);
    }

    /**
     * Back press reports result 0, RESULT_CANCELED, so callers can tell the user left without
     * logging in.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets the cancel result after the platform back handling.
        setResult(0);
        finish();
    }

    /**
     * Registers this activity with the application's stopped-activity list; onDestroy removes it
     * again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tiqia_login_layout);
        previousActivityName = "TiQiaLoginActivity";
        // Pairs with removeStoppedActivity in onDestroy, so the application does not keep a
        // destroyed activity in its list.
        IControlApplication.peekInstance().addStoppedActivity(this);
        initContentView();

        // Returns early when the base class reports it is still loading; only the debug log comes
        // after this check.
        if (isLoading) return;
        Logger.debug("BaseActivity", "TiQiaLoginActivity....onCreate....");
    }

    /**
     * Binds the views and installs every listener; third-party buttons are shown or hidden by the
     * current language.
     */
    @Override
    protected void initContentView() {
        StatusBarUtil.setStatusBar(this);

        Button loginButton = (Button) findViewById(R.id.btn_tiqia_login);
        loginButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                Logger.debug("BaseActivity", "appversion=" + application.getAppVersion());
                // Validation runs first, so loginType is set before doLogin reads it; the
                // agreement check runs only when the input is valid.
                boolean valid = validateInput(true);
                if (valid && isAgreementChecked()) {
                    // Hides the keyboard before the loading dialog appears, so it does not stay
                    // over the dialog.
                    InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
                    doLogin();
                }
            }
        });

        reasonText = findViewById(R.id.txtview_reason);
        reasonLayout = findViewById(R.id.rlayout_reason);

        emailClearImage = findViewById(R.id.img_account_close);
        passwordClearImage = findViewById(R.id.img_password_close);

        // A caller-provided reason shows the banner; with no reason the banner keeps its layout
        // default.
        loginReason = getIntent().getStringExtra(EXTRA_LOGIN_REASON);
        if (loginReason != null && loginReason.length() > 0) {
            reasonLayout.setVisibility(View.VISIBLE);
            reasonText.setText(loginReason);
        }
        emailEdit = findViewById(R.id.editText_tiqia_login_email);
        // Prefills the last remembered account, which login success and onPause store in the
        // application.
        emailEdit.setText(application.getUserEmail());

        passwordEdit = (EditText) findViewById(R.id.editText_tiqia_login_password);
        agreeCheckBox = (CheckBox) findViewById(R.id.agreeTipsCheckBox);

        forgetPasswordText = findViewById(R.id.txtview_tiqia_login_forget_password);
        registerText = findViewById(R.id.btn_tiqia_login_register);

        // Sets only the underline flag on the paint, replacing its other flags.
        forgetPasswordText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        forgetPasswordText.setOnClickListener(new SingleClickListener() {

            @Override
            public void onSingleClick(View v) {

                Intent intent = new Intent().setClass(TiQiaLoginActivity.this, TiQiaFindPassword.class);
                startActivity(intent);
            }
        });

        // Chinese locales color the whole register text; other locales color only the "join free"
        // part inside the sentence.
        if (Language.getCurrent() == Language.SIMPLIFIED_CHINESE
                || Language.getCurrent() == Language.TRADITIONAL_CHINESE) {
            registerText.setTextColor(ContextCompat.getColor(this, R.color.color_038aff));
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            String showText = getString(R.string.regist_zazaremote);
            // Span bounds come from finding the join-free text in the full sentence; for "Not a
            // member? Join free" with "Join free" the span covers indexes 14 to 23.
            int startColorIndex = showText.indexOf(getString(R.string.ixtetro_login_join_free));
            int endColorIndex = startColorIndex + getString(R.string.ixtetro_login_join_free).length();
            builder.append(showText);
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_038aff)), startColorIndex, endColorIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            registerText.setText(builder);
        }
        leftButtonLayout = findViewById(R.id.rlayout_left_btn);

        // The header back area reports a cancelled result, the same as the back key.
        leftButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onHeaderLeftBtnClicked();
            }
        });

        registerText.setOnClickListener(new SingleClickListener() {

            @Override
            public void onSingleClick(View view) {
                // With a login reason the full registration screen opens, otherwise the email-only
                // one; both use REQUEST_CODE_REGIST, which onActivityResult checks.
                if (loginReason != null && loginReason.length() > 0) {
                    startActivityForResult(new Intent(TiQiaLoginActivity.this, TiQiaRegistActivity.class), TiQiaRegistOnlyEmailActivity.REQUEST_CODE_REGIST);
                } else {
                    Intent intent = new Intent(TiQiaLoginActivity.this, TiQiaRegistOnlyEmailActivity.class);
                    startActivityForResult(intent, TiQiaRegistOnlyEmailActivity.REQUEST_CODE_REGIST);
                }
            }

        });

        emailClearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailEdit.setText("");
            }
        });

        passwordClearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordEdit.setText("");
            }
        });

        // Each clear icon is visible only while its field has text, updated after every edit.
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String pwd = s.toString();

                // The visibility is not set when the screen opens, so until the first edit the
                // icon keeps its layout value even when the email field was prefilled.
                passwordClearImage.setVisibility(TextUtils.isEmpty(pwd) ? View.GONE : View.VISIBLE);
            }
        });

        emailEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String account = s.toString();

                emailClearImage.setVisibility(TextUtils.isEmpty(account) ? View.GONE : View.VISIBLE);
            }
        });

        weixinLoginLayout = findViewById(R.id.weixinLoginBtn);
        facebookLoginLayout = findViewById(R.id.facebookLoginBtn);
        googleLoginLayout = findViewById(R.id.googleLoginBtn);
        signInEnText = findViewById(R.id.text_sign_in_en);

        // Simplified Chinese shows only WeChat; any other language shows Google and the English
        // caption, and shows Facebook only when its app is installed.
        if (Language.getCurrent() == Language.SIMPLIFIED_CHINESE) {
            weixinLoginLayout.setVisibility(View.VISIBLE);
            facebookLoginLayout.setVisibility(View.GONE);
            googleLoginLayout.setVisibility(View.GONE);
            signInEnText.setVisibility(View.GONE);
        } else {
            weixinLoginLayout.setVisibility(View.GONE);
            googleLoginLayout.setVisibility(View.VISIBLE);
            signInEnText.setVisibility(View.VISIBLE);

            // The Facebook button depends on the social SDK's installed-app check.
            if (UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.FACEBOOK)) {
                facebookLoginLayout.setVisibility(View.VISIBLE);
            } else {
                facebookLoginLayout.setVisibility(View.GONE);
            }
        }

        // WeChat login: after the agreement check, authorises through ShareHelper, copies the
        // profile map into a ThirdPartyUser and sends it with the client id.
        weixinLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAgreementChecked()) {
                    return;
                }
                ShareHelper shareHelper = new ShareHelper(TiQiaLoginActivity.this);
                shareHelper.authWeixin(TiQiaLoginActivity.this, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                        // Fields are read from the SDK's result map by key; a key that is missing
                        // yields null for that field.
                        ThirdPartyUser thirdPartyUser = new ThirdPartyUser();
                        thirdPartyUser.setName(data.get("name"));
                        thirdPartyUser.setOpenid(data.get("openid"));
                        thirdPartyUser.setPortrait(data.get("profile_image_url"));
                        thirdPartyUser.setUnionid(data.get("unionid"));
                        thirdPartyUser.setOpenid(data.get("openid"));

                        // A gender equal to the literal becomes 0, and any other value, null
                        // included, becomes 1.
                        thirdPartyUser.setSex("男".equals(data.get("gender")) ? 0 : 1);
                        // Same dialog pattern as the Google path: shown only while active, and
                        // configured either way.
                        if (isActive) {
                            loginDialog.show();
                            loginDialog.setCancelable(false);
                        }

                        loginDialog.setCanceledOnTouchOutside(false);
                        // Uses the application context rather than the activity for this client.
                        LoginClient request = new LoginClient(IControlApplication.getAppContext());
                        request.loginWeixin(thirdPartyUser, VariableManager.getInstance().getClientId(), new ResultCallbacks.LoginCallback() {
                            @Override
                            public void onLoginResult(int responseCode, String requestId, UserInfo user) {
                                handleLoginResult(responseCode, user);
                            }
                        });
                    }

                    // An authorisation error posts the generic failure message; a cancel does
                    // nothing and leaves the screen as it was.
                    @Override
                    public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                        Log.e("gah", action + "--=-" + t.getMessage());
                        final Message msg = new Message();
                        msg.what = MSG_LOGIN_FAILURE;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform, int action) {

                    }
                });
            }
        });

        // Facebook login: after the agreement check and SDK authorisation, sends the uid, name and
        // icon URL from the result map as a third-party login.
        facebookLoginLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!isAgreementChecked()) {
                    return;
                }
                ShareHelper shareHelper = new ShareHelper(TiQiaLoginActivity.this);
                shareHelper.authFacebook(TiQiaLoginActivity.this, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                        if (isActive) {
                            loginDialog.show();
                            loginDialog.setCancelable(false);
                        }

                        loginDialog.setCanceledOnTouchOutside(false);
                        LoginClient request = new LoginClient(TiQiaLoginActivity.this);
                        // The callback sets a shared VariableManager flag before the common reply
                        // handling in handleLoginResult.
                        request.loginThirdParty(0L, 0, map.get("uid"), map.get("name"), map.get("iconurl"), new ResultCallbacks.LoginCallback() {

                            @Override
                            public void onLoginResult(int responseCode, String requestId, UserInfo user) {
                                VariableManager.getInstance().setGoogleLogin(true);
                                handleLoginResult(responseCode, user);
                            }
                        });
                        // Logged right after the request is sent, not after the server replies.
                        Log.e("gah", "facebook auth completed");
                    }

                    // Unlike WeChat, a Facebook error only logs, so no failure dialog appears.
                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                        Log.e("gah", i + "--=-" + throwable.getMessage());
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {

                    }
                });
            }
        });

        // Google login starts its chooser only after the agreement is ticked; the rest continues
        // in onActivityResult.
        googleLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAgreementChecked()) {
                    return;
                }
                startGoogleSignIn();
            }
        });

        agreeTipsText = (TextView) findViewById(R.id.agreeTipsTextView);
        // Fills the agreement label through UrlNavigator.
        UrlNavigator.setAgreementText(this, agreeTipsText);
    }

    /**
     * Header back handler: returns result 0 and closes, with no login.
     */
    public void onHeaderLeftBtnClicked() {
        Logger.info("BaseActivity", "TiQiaLoginActivity....onHeaderLeftBtnClicked....");
        setResult(0);
        finish();
    }

    /**
     * Routes activity results: the social SDK always sees them first, then a registration result
     * closes the screen, then the Google request code is handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes every result to the social SDK so its WeChat and Facebook authorisations can
        // finish their callbacks.
        com.umeng.socialize.UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        // This compares resultCode, not requestCode, with REQUEST_CODE_REGIST; when it matches,
        // this activity returns RESULT_LOGIN_SUCCESS and finishes without reaching the switch.
        if (resultCode == TiQiaRegistOnlyEmailActivity.REQUEST_CODE_REGIST) {//注册成功
            setResult(RESULT_LOGIN_SUCCESS);
            finish();
            return;
        }

        // Only the Google request code is handled; other request codes have no further handling
        // here.
        switch (requestCode) {
            case REQUEST_GOOGLE_SIGN_IN:
                // The Task returned from this call is always completed, no need to attach
                // a listener.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleGoogleSignInResult(task);
                break;
        }
    }

    /**
     * Removes this activity from the application's list and dismisses both loading dialogs, so no
     * dialog stays attached to a destroyed window.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        // Pairs with addStoppedActivity in onCreate.
        IControlApplication.peekInstance().removeStoppedActivity(this);
        if (loginDialog != null) {
            loginDialog.dismiss();
        }
        if (resetDialog != null) {
            resetDialog.dismiss();
        }
    }

    /**
     * Remembers the typed account only when the application holds none yet, so a stored account is
     * never overwritten from this field.
     */
    @Override
    protected void onPause() {
        // Stores even an empty trimmed string, after which the value is no longer null, so later
        // pauses stop saving.
        if (application.getUserEmail() == null) {
            application.setUserEmail(emailEdit.getText().toString().trim());
        }
        super.onPause();
    }

    /**
     * Sets up the loading dialogs and the Handler that every login path posts to, then starts
     * location updates.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The login dialog is kept across restarts; the reset dialog below is rebuilt on each
        // start.
        if (loginDialog == null) {
            loginDialog = new LoadingDialog(TiQiaLoginActivity.this, R.style.CustomProgressDialog);
            loginDialog.setLoadingText(R.string.TiQiaLoginActivity_notice_logining);
        }

        // A new instance replaces the previous reset dialog without dismissing it.
        resetDialog = new LoadingDialog(TiQiaLoginActivity.this, R.style.CustomProgressDialog);
        resetDialog.setLoadingText(R.string.TiQiaLoginActivity_notice_retrieve_password);

        // The no-argument Handler uses the looper of the thread running onStart, the main thread,
        // so handleMessage can touch views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // Skips all UI work after destruction, since a message can still arrive after the
                // posting code's own check.
                if (!isDestroyed()) {
                    CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(TiQiaLoginActivity.this);
                    builder.setTitle(R.string.public_notice_msg);
                    // Both loading dialogs are dismissed before any outcome, so success and every
                    // error end the spinner.
                    if (loginDialog != null && loginDialog.isShowing()) {
                        loginDialog.dismiss();
                    }

                    if (resetDialog != null && resetDialog.isShowing()) {
                        resetDialog.dismiss();
                    }
                    // Success navigates and returns before the notice dialog is built, so a
                    // successful login shows no dialog.
                    if (msg.what == MSG_LOGIN_OK) {
                        navigateAfterLogin();
                        return;
                    } else if (msg.what == MSG_INPUT_INCORRECT) {
                        // Input-incorrect text has the server's requestId appended, taken from
                        // msg.obj as set in doLogin.
                        builder.setMessage(IControlApplication.getAppContext().getString(R.string.TiQiaLoginActivity_notice_login_input_incorrect) + msg.obj);
                    } else if (msg.what == MSG_LOGIN_FORBIDDEN) {
                        builder.setMessage(R.string.TiQiaLoginActivity_notice_login_forbidden);
                    } else if (msg.what == MSG_LOGIN_FAILURE) {
                        builder.setMessage(R.string.TiQiaLoginActivity_notice_login_failure);
                    } else if (msg.what == MSG_ACCOUNT_DELETED) {
                        builder.setMessage(R.string.account_deleted);
                    } else if (msg.what == MSG_EMAIL_NOT_VERIFIED) {
                        builder.setMessage(R.string.TiQiaLoginActivity_notice_login_email_not_verify);
                    } else if (msg.what == MSG_RETRIEVE_PASSWORD_OK) {
                        builder.setMessage(R.string.TiQiaLoginActivity_notice_retrieve_password_success);
                    } else if (msg.what == MSG_RETRIEVE_PASSWORD_ERROR) {
                        builder.setMessage(R.string.TiQiaLoginActivity_notice_retrieve_password_error);
                    } else if (msg.what == MSG_RETRIEVE_PASSWORD_INCORRECT) {
                        builder.setMessage(R.string.TiQiaLoginActivity_notice_retrieve_password_user_info_incorrect);
                    } else if (msg.what == MSG_LOGIN_NOT_EXIST) {
                        builder.setMessage(R.string.TiQiaLoginActivity_notice_login_not_exist);
                    } else if (msg.what == MSG_NO_NETWORK) {
                        builder.setMessage(R.string.webservice_base_msg_no_net);
                    }
                    // The OK button does nothing besides close the dialog.
                    builder.setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    // The notice appears only while the application reports an active helper;
                    // otherwise the message is dropped without showing anything.
                    if (application.hasActiveHelper()) {
                        Dialog dialog = builder.create();

                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }
            }
        };
        // Starts the location manager each time the screen starts.
        LocationManager.getInstance(getApplicationContext()).start();
    }
}
