/*
 * Lets the user type a code by hand instead of scanning it, and routes it by the "jump_from" extra
 * read in onCreate. With no extra, the text goes to QrCodeFactory, and the resulting task reports
 * back through this activity's onCodeScanned. When the caller was one of the two Ubang RF switch
 * screens, the text is parsed as an integer address and handed to UbangRFSwitchCatchActivity. For
 * any other extra value, the input button does nothing after the empty check.
 */
package com.ixtetro.icontrol;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elnotra.app.IControlApplication;
import com.elnotra.qrcode.QrCodeFactory;
import com.elnotra.qrcode.QrCodeScanListener;
import com.elnotra.qrcode.QrCodeTask;
import com.elnotra.util.AppConstants;
import com.elnotra.util.AppLauncher;
import com.elnotra.util.ToastUtil;
import com.elnotra.util.VariableManager;
import com.elnotra.view.LoadingDialog;
import com.elnotra.widget.statusbar.StatusBarUtil;

public class IxtetroQrcodeInputActivity extends BaseActivity implements QrCodeScanListener {

    @BindView(R.id.rlayout_left_btn)
    RelativeLayout rlayoutLeftBtn;
    @BindView(R.id.txtview_title)
    TextView txtviewTitle;
    @BindView(R.id.rlayout_right_btn)
    RelativeLayout rlayoutRightBtn;
    @BindView(R.id.editText_code)
    EditText editTextCode;

    @BindView(R.id.btn_code_input)
    Button btnCodeInput;

    String jumpFrom;
    /**
     * Created on the first showProgress call and reused afterwards; hideProgress does nothing
     * before that.
     */
    private LoadingDialog progressDialog;

    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
            progressDialog.setMessage(R.string.ott_loading);

        }
        if (progressDialog != null) {

            progressDialog.show();
        }
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Acts only on a valid code that starts with the prefix, and only while the app is not ready
     * or no user is signed in. It then opens the login screen for a result under the scan
     * activity's login request code. Every other code passes through here without effect.
     */
    @Override
    public void onCodeScanned(String qrCodeStr) {
        if (AppLauncher.isValidCode(qrCodeStr)) {
            if (qrCodeStr.startsWith(String.valueOf(AppConstants.QR_CODE_PREFIX))) {
                if (!VariableManager.getInstance().isAppReady() || VariableManager.getInstance().getCurrentUser() == null) {

                    Intent intent = new Intent(this, TiQiaLoginActivity.class);
                    intent.putExtra("where_going_after_login", TiQiaLoginActivity.WHERE_RESULT_OK_I);
                    startActivityForResult(intent, IxtetroQrCodeScanActivity.REQUEST_LOGIN);
                    return;
                }

            }

        }
    }


    @OnClick({R.id.rlayout_left_btn, R.id.btn_code_input})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlayout_left_btn:
                // Unregisters before going back, matching the registration made in onCreate.
                IControlApplication.getInstance().removeStoppedActivity(this);
                onBackPressed();
                break;

            case R.id.btn_code_input:
                String generatedAddr = String.valueOf(editTextCode.getText());
                // An empty field stops here with a hint and builds no task.
                if (TextUtils.isEmpty(generatedAddr)) {
                    ToastUtil.show(this, getString(R.string.super_input_code_tip));
                    return;
                }

                //如果跳转没带过来加开Activity类名称参数。默认为QRCode添加遥控器
                if (jumpFrom == null) {
                    // A null task means the factory did not accept the text, and that is reported
                    // as an invalid code.
                    QrCodeTask task = QrCodeFactory.create(IxtetroQrcodeInputActivity.this, generatedAddr, this);
                    if (task != null) {
                        task.execute();
                    } else {
                        ToastUtil.show(this, getString(R.string.super_add_superremote_error_reson_code));
                    }
                    return;
                } else if (jumpFrom.equals(UbangRFSwitchScanCatchActivity.class.getName()) || jumpFrom.equals(UbangRFSwitchCatchActivity.class.getName())) {
                    try {
                        //优邦开关
                        Intent intent = new Intent(IxtetroQrcodeInputActivity.this, UbangRFSwitchCatchActivity.class);
                        intent.putExtra("jump_from", getClass().getName());
                        // Integer.parseInt requires a numeric code: "12" becomes address 12, while
                        // "12a" or a number outside int range throws and lands in the catch below
                        // with the invalid-code toast.
                        intent.putExtra("address", Integer.parseInt(generatedAddr));
                        startActivity(intent);

                        // Finishing here means going back from the switch screen does not return
                        // to this input screen.
                        finish();
                        return;
                    } catch (Exception e) {
                        ToastUtil.show(this, getString(R.string.super_add_superremote_error_reson_code));
                        return;
                    }


                }


        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ixtetro_qrcode_input);
        StatusBarUtil.init(this);
        ButterKnife.bind(IxtetroQrcodeInputActivity.this);
        IControlApplication.getInstance().addStoppedActivity(this);
        txtviewTitle.setText(getString(R.string.ixtetro_qrcode_input_title));
        rlayoutRightBtn.setVisibility(View.GONE);
        // Read after binding. It stays null when the caller sent no extra, which selects the
        // QrCodeFactory path in onClick.
        jumpFrom = getIntent().getStringExtra("jump_from");

    }

    /**
     * Shows the toast with the application context rather than with this activity.
     */
    public void showToast(String text) {
        Toast.makeText(IControlApplication.getAppContext(), text,
                Toast.LENGTH_SHORT).show();
    }

}
