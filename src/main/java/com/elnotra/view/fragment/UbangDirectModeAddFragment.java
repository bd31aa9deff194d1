/*
 * Adds a Wi-Fi plug by connecting to it directly. The device arrives as a JSON string argument,
 * which onCreate parses into wifiDevice. On each resume the fragment connects at once if a
 * logged-in user with a token exists; otherwise it shows the login form. A login first checks that
 * the account field is an email or a phone number, then calls the login client. On success the
 * login posts message 111 to the handler, which broadcasts login success and starts the same
 * connection. A successful connection saves the new plug, makes it current, opens the main
 * activity with its token and finishes the host activity. For device type 2 it then loads the
 * plug's sub-devices.
 */
package com.elnotra.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.db.DbManager;
import com.elnotra.entity.PlugCurrentData;
import com.elnotra.rfdevice.RfDevice;
import com.elnotra.rfdevice.RfDeviceFactory;
import com.elnotra.rfdevice.RfDeviceManager;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.util.ToastUtil;
import com.elnotra.util.UserDataManager;
import com.elnotra.view.LoadingDialog;
import com.elnotra.widget.PassWordShowHideEditText;
import com.tiaqiaa.plug.ConnectCallbacks.ConnectCallback;
import com.tiaqiaa.plug.PlugCallbacks;
import com.ixtetro.client.impl.LoginClient;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.TiQiaFindPassword;
import com.ixtetro.icontrol.TiQiaRegistOnlyEmailActivity;
import com.ixtetro.plug.bean.PlugInfo;
import com.ixtetro.plug.bean.RfPlugItem;
import com.ixtetro.plug.impl.WifiPlugConnector;
import com.ixtetro.remote.entity.UserInfo;
import com.ixtetro.ubang.main.UbangMainActivity;
import com.ixtetro.wifi.UbangDevice;
import com.ixtetro.wifi.plug.WifiPlugApi;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;
import app.callback.ResultCallbacks.LoginCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UbangDirectModeAddFragment extends Fragment {



    @BindView(R.id.editText_tiqia_login_email)
    EditText mEditTextTiqiaLoginEmail;
    @BindView(R.id.editText_tiqia_login_password)
    PassWordShowHideEditText mEditTextTiqiaLoginPassword;

    @BindView(R.id.txtview_register)
    TextView mTxtviewRegister;

    @BindView(R.id.btn_tiqia_login)
    Button mBtnTiqiaLogin;

    @BindView(R.id.rlayout_login)
    RelativeLayout mRlayoutLogin;    //<RelativeLayout  登录部分
    @BindView(R.id.llayout_connecting)
    LinearLayout mLlayoutConnecting;



    /**
     * Bundle key under which newInstance stores the device JSON and onCreate reads it back.
     */
    private static final String WIFI_DEVICE_KEY = "wifiDevice";

    /**
     * Set by checkInput to Email or Phone from the regex that matched. login reads it to decide
     * whether the typed account goes in the email or the phone argument.
     */
    TiQiaFindPassword.AccountType accountType;

    /**
     * Parsed in onCreate. After parsing, its raw device is replaced with a WifiPlug, so
     * connectDevice can cast getRawDevice() to WifiPlug.
     */
    private UbangDevice wifiDevice;

    /**
     * Created in onCreate with the no-argument constructor, so it runs messages on the thread that
     * created the fragment. login uses it both for message 111 and to dismiss the dialog.
     */
    private Handler handler;

    /**
     * Filled with the email regex on the first call to checkInput and reused after that.
     */
    private String emailPattern;

    /**
     * Created on first use by showProgress and reused for later logins.
     */
    LoadingDialog progressDialog;

    public UbangDirectModeAddFragment() {
    }

    public static UbangDirectModeAddFragment newInstance(String jsonWifiDevice) {
        UbangDirectModeAddFragment fragment = new UbangDirectModeAddFragment();
        Bundle args = new Bundle();
        args.putString(WIFI_DEVICE_KEY, jsonWifiDevice);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            wifiDevice = JSON.parseObject(getArguments().getString(WIFI_DEVICE_KEY), UbangDevice.class);

            // After parsing, the nested raw device is a generic JSONObject, as this cast shows. It
            // is converted to WifiPlug and stored back; without this step the WifiPlug casts in
            // connectDevice would throw ClassCastException.
            JSONObject jsonObject = (JSONObject)wifiDevice.getRawDevice();

            WifiPlug wifi = JSON.toJavaObject(jsonObject, WifiPlug.class);
            wifiDevice.setRawDevice(wifi);
        }
        // Only what == 111 is acted on, and only while an activity is attached. Messages that
        // arrive after the fragment has detached are dropped.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (getActivity() != null) {

                    switch (msg.what) {
                        case 111: {
                            // The success broadcast is sent before the connection starts, so any
                            // listeners learn of the login even if the connection later fails.
                            sendBroadcastAction("com.elnotra.broadcast.login_success");
                            triggerConnect();
                            break;
                        }
                    }
                }
            }
        };

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ubang_direct_mode_add, container, false);

        ButterKnife.bind(this, view);

        setListeners();
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();

        // All three conditions must hold to skip the login form: the app is ready, there is a
        // current user, and that user has a token.
        if (UserDataManager.getInstance().isAppReady() && UserDataManager.getInstance().getCurrentUser() != null && UserDataManager.getInstance().getCurrentUser().getToken() != null) {
            connectDevice();
        } else {
            mRlayoutLogin.setVisibility(View.VISIBLE);
            mLlayoutConnecting.setVisibility(View.GONE);
        }
    }

    private void connectDevice() {
        mRlayoutLogin.setVisibility(View.GONE);
        mLlayoutConnecting.setVisibility(View.VISIBLE);
        // The connector runs on a new background thread. The login form is hidden and the
        // connecting layout is shown beforehand, on the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                WifiPlugConnector connector = new WifiPlugConnector(UbangDirectModeAddFragment.this.getContext());
                connector.connect(((WifiPlug)wifiDevice.getRawDevice()).getMac(), ((WifiPlug)wifiDevice.getRawDevice()).getSsid(), new ConnectCallback() {
                    @Override
                    public void onConnectResult(int result, PlugInfo plugInfo) {
                        // Drops the result if the fragment has lost its activity or is detaching
                        // or being removed, because the code below starts an activity and finishes
                        // the host.
                        if (UbangDirectModeAddFragment.this.getActivity() == null || UbangDirectModeAddFragment.this.isDetached() || UbangDirectModeAddFragment.this.isRemoving()) {
                            return;
                        }
                        // Only result 0 with a non-null PlugInfo is handled. Any other outcome
                        // leaves the connecting layout on screen and shows no message.
                        if (result == 0 && plugInfo != null) {
                            WifiPlug wifiPlug = new WifiPlug(plugInfo);
                            // The new plug takes the SSID of the device it was built from. Its
                            // password is empty, group and state are 1, and the net and upload
                            // flags are false.
                            wifiPlug.setWifissid(((WifiPlug)wifiDevice.getRawDevice()).getSsid());
                            wifiPlug.setWifipassword("");
                            wifiPlug.setGroup(1);
                            wifiPlug.setState(1);
                            wifiPlug.setNet(false);
                            wifiPlug.setUpload(false);

                            // The config flag is switched on before the plug is saved and then
                            // made the current plug through PlugCurrentData and initPlug.
                            WifiPlugManager.getInstance().getConfig().setWifiplugopen(true);
                            WifiPlugManager.getInstance().savePlug(wifiPlug);

                            PlugCurrentData currentData = new PlugCurrentData();
                            currentData.setWifiPlug(wifiPlug);
                            WifiPlugManager.getInstance().setCurrentData(currentData);
                            WifiPlugManager.initPlug(wifiPlug, IControlApplication.getAppContext());

                            // UbangMainActivity receives the plug's token under
                            // "intent_param_token". The host activity is finished right after, but
                            // the code below still runs in this callback.
                            Intent intent = new Intent(UbangDirectModeAddFragment.this.getActivity(), UbangMainActivity.class);
                            intent.putExtra("intent_param_token", wifiPlug.getToken());
                            startActivity(intent);
                            UbangDirectModeAddFragment.this.getActivity().finish();

                            WifiPlug device = wifiPlug;
                            // syncSubDevices does nothing unless the device type is 2, the same
                            // test that gates the statistics event.
                            syncSubDevices(device);
                            if (wifiPlug.getDevice_type() == 2) {
                                StatisticsUtil.onEventAddDevicesUbang("添加U棒");
                            }

                            IControlApplication.peekInstance().notifyDeviceAdded();
                        }
                    }
                });
            }
        }).start();
    }


    /**
     * The register link starts the registration screen for a result, and onActivityResult then
     * fills in the email. The login button goes through triggerLogin.
     */
    private void setListeners() {
        mTxtviewRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(getActivity(), TiQiaRegistOnlyEmailActivity.class);
                startActivityForResult(it, TiQiaRegistOnlyEmailActivity.REQUEST_CODE_REGIST);
            }
        });
        mBtnTiqiaLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                triggerLogin();
            }
        });
    }

    /**
     * One Message object is created up front and sent at most once: with what 4 when the network
     * is down, or with what 111 after a successful login.
     */
    private void login() {
        LoginClient loginClient = new LoginClient(getActivity());
        final Message message = new Message();

        showProgress();

        // With no network, the dialog is closed and a toast is shown before the login client is
        // ever called.
        if (!com.ixtetro.icontrol.util.SystemUtils.isNetworkAvailable()) {
            dismissProgress();
            ToastUtil.showToast(IControlApplication.getAppContext(), IControlApplication.getAppContext().getString(R.string.network_not_work));
            message.what = 4;
            handler.sendMessage(message);
            return;
        }
        String email = null;
        String phone = null;
        // accountType was set by the checkInput call made just before in triggerLogin. The typed
        // text goes into email or phone, and the other argument is sent empty.
        if (accountType == TiQiaFindPassword.AccountType.Email) {
            email = mEditTextTiqiaLoginEmail.getText().toString().trim();
            phone = "";
        } else {
            email = "";
            phone = mEditTextTiqiaLoginEmail.getText().toString().trim();
        }
        // The password is trimmed before it is sent, the same way checkInput trims it when testing
        // for an empty value.
        loginClient.login(phone, email, mEditTextTiqiaLoginPassword.getText().toString().trim(), UserDataManager.getInstance().getClientInfo(), new LoginCallback() {
            @Override
            public void onLoginResult(int result, String token, UserInfo userInfo) {
                // On success the user is saved to the state manager, the application and the
                // database before message 111 starts the device connection. Events 107 and 1008
                // are then sent.
                if (result == 0 && userInfo != null) {
                    UserDataManager.getInstance().setLoginState(true);
                    UserDataManager.getInstance().setCurrentUser(userInfo);
                    final IControlApplication context = (IControlApplication) (getActivity().getApplicationContext());
                    context.setUserEmail(userInfo.getEmail());
                    DbManager.getInstance().saveUser(userInfo, false);
                    RemoteManager.getInstance().reloadData();
                    message.what = 111;
                    handler.sendMessage(message);

                    new Event(107).send();
                    new Event(1008).send();
                } else if (result == 2002) {
                    // For 2002 the callback's second argument is appended to the input-incorrect
                    // message.
                    String msg = IControlApplication.getAppContext().getString(R.string.TiQiaLoginActivity_notice_login_input_incorrect) + token;
                    ToastUtil.showToast(IControlApplication.getAppContext(), msg);
                } else if (result == 2003) {
                    ToastUtil.showToast(IControlApplication.getAppContext(), IControlApplication.getAppContext().getString(R.string.TiQiaLoginActivity_notice_login_forbidden));
                } else if (result == 2) {
                    ToastUtil.showToast(IControlApplication.getAppContext(), IControlApplication.getAppContext().getString(R.string.network_not_work));

                } else if (result == 1) {
                    ToastUtil.showToast(IControlApplication.getAppContext(), IControlApplication.getAppContext().getString(R.string.TiQiaLoginActivity_notice_login_failure));
                } else if (result == 2001) {
                    ToastUtil.showToast(IControlApplication.getAppContext(), IControlApplication.getAppContext().getString(R.string.account_not_register));
                }
                // For every result code the dialog is closed through the handler, so it is
                // dismissed on the handler's thread rather than on the thread that runs the
                // callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                    }
                });
            }
        });


    }


    /**
     * Returns true only if the account field is non-empty and matches either the email regex or
     * the phone regex. When verifyPwd is true, the password field must also be non-empty. Each
     * failure shows its own toast.
     */
    private boolean checkInput(boolean verifyPwd) {
        if (mEditTextTiqiaLoginEmail.getText() == null || mEditTextTiqiaLoginEmail.getText().toString().trim().equals("")) {
            //提示 账号为空
            Toast.makeText(getActivity(), R.string.TiQiaLoginActivity_notice_login_email_null, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            if (emailPattern == null)
                emailPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
            Pattern emailPat = Pattern.compile(emailPattern);
            Pattern phonePat = Pattern.compile("[1][3456789]\\d{9}");
            String userInput = mEditTextTiqiaLoginEmail.getText().toString().trim();
            Matcher matcher = emailPat.matcher(userInput);
            if (matcher.matches()) {
                //输入合法的 邮箱地址
                accountType = TiQiaFindPassword.AccountType.Email;
            } else {
//                 输入合法的 手机号码
                matcher = phonePat.matcher(userInput);
                if (matcher.matches()) {
                    accountType = TiQiaFindPassword.AccountType.Phone;
                } else {
                    Toast.makeText(getActivity(), R.string.login_user_name_wrong, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

            if (verifyPwd) {
                if (mEditTextTiqiaLoginPassword.getText() == null || mEditTextTiqiaLoginPassword.getText().toString().trim().equals("")) {
                    //提示 密码为空
                    Toast.makeText(getActivity(), R.string.login_pswd_empty, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * The keyboard is hidden only after the input passes, then login runs. triggerLogin always
     * asks for the password check.
     */
    private void triggerLogin() {
        if (checkInput(true)) {
            InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditTextTiqiaLoginPassword.getWindowToken(), 0);
            login();
        }
    }

    /**
     * Called from the handler once login has succeeded. It runs the same connection path that
     * onResume uses for a user who is already logged in.
     */
    private void triggerConnect() {
        connectDevice();
    }

    /**
     * The message is reset to the logging-in text on every call, whether or not the dialog was
     * just created.
     */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getContext());
        }
        progressDialog.setMessage(getResources().getString(R.string.TiQiaLoginActivity_notice_logining));
        progressDialog.show();
    }

    /**
     * Does nothing once the fragment has no activity. setPackage limits delivery to receivers in
     * this app's package.
     */
    protected void sendBroadcastAction(String action) {
        if (getActivity() == null) {
            return;
        }

        Intent broadcast = new Intent(action);
        broadcast.setPackage(IControlApplication.getPackageNameCached());
        getActivity().sendBroadcast(broadcast);
    }

    /**
     * Does nothing if the dialog was never created or is not showing, so login can call it on any
     * path.
     */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The test is on resultCode, compared with REQUEST_CODE_REGIST. The email is read from the
        // application object, not from the returned Intent.
        if (resultCode == TiQiaRegistOnlyEmailActivity.REQUEST_CODE_REGIST) {
            IControlApplication application = (IControlApplication) (getActivity().getApplicationContext());
            mEditTextTiqiaLoginEmail.setText(application.getUserEmail());
        }
    }

    /**
     * Only plugs of device type 2 are synced. The RF list is fetched with the current user's
     * token, so a current user must exist when this is called.
     */
    public void syncSubDevices(final WifiPlug wifiPlug) {
        if (wifiPlug.getDevice_type() == 2) {
            //从U棒同步子设备
            WifiPlugApi api = WifiPlugApi.create(UserDataManager.getInstance().getCurrentUser().getToken(), wifiPlug, IControlApplication.getAppContext());
            api.loadRfDevices(new PlugCallbacks.RfListCallback() {
                @Override
                public void onRfListResult(int resultCode, List<RfPlugItem> rfPlugItems) {
                    // A failed or empty result marks the sync as unsuccessful and saves the plug.
                    // A non-empty list counts as success even if the factory returns null for
                    // every item, which saves an empty device list.
                    if (resultCode == 0 && rfPlugItems != null && rfPlugItems.size() > 0) {
                        List<RfDevice> list = new ArrayList<>();

                        for (RfPlugItem rfPlugItem : rfPlugItems) {
                            // Each item becomes an RfDevice tagged with 1 and the plug's token and
                            // name. Items the factory cannot convert come back null and are
                            // skipped.
                            RfDevice device = RfDeviceFactory.createDevice(rfPlugItem, 1, wifiPlug.getToken(), wifiPlug.getName());
                            if (device != null) {
                                list.add(device);
                            }
                        }
                        wifiPlug.setSyncFromUbangSuccess(true);
                        WifiPlugManager.getInstance().savePlug(wifiPlug);
                        RfDeviceManager.getInstance().saveDevices(list, 1, wifiPlug.getToken(), wifiPlug.getName());

                        // Event 50001 is sent only after both the plug and its devices have been
                        // saved.
                        new Event(50001).send();
                    } else {
                        wifiPlug.setSyncFromUbangSuccess(false);
                        WifiPlugManager.getInstance().savePlug(wifiPlug);
                    }
                }
            });
        }
    }
}
