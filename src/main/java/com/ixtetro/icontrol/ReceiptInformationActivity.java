/*
 * Collects a recipient's name, phone, region and street address and saves it to the server, either
 * as a new address or as an edit tied to an order. The region is prefilled from an address passed
 * in the intent as JSON, from a cached or freshly requested location, or from an address loaded
 * through PayManager. The confirm button checks the form, then either saves directly for a
 * logged-in user or first checks the phone by SMS. That check either registers and logs in a new
 * account or prompts a login for a known one, and saveAddress runs only after that. The province,
 * city and district fields, not the area label, are what gets saved, and a successful save returns
 * the address as JSON under EXTRA_ADDRESS with RESULT_OK.
 */
package com.ixtetro.icontrol;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.entity.CommonDialog;
import com.elnotra.entity.UserType;
import com.elnotra.pay.PayManager;
import com.elnotra.util.AppLauncher;
import com.elnotra.util.EventBus;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.util.VariableManager;
import com.elnotra.view.ConfirmDialog;
import com.elnotra.view.LoadingDialog;
import com.ixtetro.client.impl.AccountClient;
import com.ixtetro.client.impl.LoginClient;
import com.ixtetro.icontrol.entity.LocationInfo;
import com.ixtetro.icontrol.loc.LocationManager;
import com.ixtetro.remote.data.RemoteDataManager;
import com.ixtetro.smartscene.data.SmartSceneData;
import com.ixtetro.task.entity.ReceiptAddress;
import com.ixtetro.task.entity.TaskItem;
import com.ixtetro.task.entity.TaskRequest;

import app.callback.TaskCallback;
import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;
import account.SmsClient;

import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;

/**
 * 收货信息填写
 */
@RuntimePermissions
public class ReceiptInformationActivity extends BaseActivity {

    public static int loginRequestCode = 201;
    public static int addRequestCode = 202;

    /**
     * Intent key used in both directions: onCreate reads an address JSON from it, and both save
     * paths put the saved address JSON back under it in the result.
     */
    public static String EXTRA_ADDRESS = "address";
    /**
     * Intent key for the order id; a missing extra leaves orderId at 0, which makes saveAddress
     * add a new address instead of editing the order's address.
     */
    public static String EXTRA_ORDER_ID = "orderId";

    /** The password of an account registered here; drawn anew for each screen, so no one can guess it. */
    private final String newAccountPin = String.format(Locale.ROOT, "%06d", new SecureRandom().nextInt(1000000));

    /**
     * Request code whose OK result fills the detail address from the EXTRA_STREET extra and marks
     * it as not yet confirmed.
     */
    public static final int REQUEST_PICK_LOCATION = 101;
    public static final int REQUEST_EDIT_ADDRESS = 201;
    public static final int REQUEST_ADD_ADDRESS = 202;
    /**
     * onRequestPermissionsResult scans results only for this code, before passing every result on
     * to the permissions helper.
     */
    public static final int REQUEST_LOCATION_PERMISSION = 203;
    /** The code a caller starts this screen with to get the confirmed address back. */
    public static final int REQUEST_RECEIPT_INFO = 204;

    public static final String EXTRA_AREA = "area";
    /**
     * Result extra holding the street text picked on the map; its length also places the cursor at
     * the end of the detail field.
     */
    public static final String EXTRA_STREET = "street";

    @BindView(R.id.txtview_title)
    TextView txtviewTitle;

    @BindView(R.id.rlayout_left_btn)
    RelativeLayout rlayoutLeftBtn;
    @BindView(R.id.imgbtn_right)
    ImageButton imgbtn_right;
    @BindView(R.id.txtbtn_right)
    TextView txtbtn_right;
    @BindView(R.id.imgview_location)
    ImageView imgviewLocation;

    @BindView(R.id.rlayout_right_btn)
    RelativeLayout rlayout_right_btn;

    @BindView(R.id.txtview_user_name)
    EditText txtviewUserName;
    @BindView(R.id.txtview_telephone)
    EditText txtviewTelephone;
    @BindView(R.id.txtview_area)
    TextView txtviewArea;
    @BindView(R.id.text_tip)
    TextView textTip;
    @BindView(R.id.txtview_detail_address)
    EditText txtviewDetailAddress;
    @BindView(R.id.btn_ok)
    Button btnOk;

    LoadingDialog progressDialog;

    /**
     * Address being edited; null until it is parsed from the intent or loaded, and created in
     * saveAddress if it is still null.
     */
    ReceiptAddress address;

    LocationInfo location;

    /**
     * The region parts that are actually saved; txtviewArea only shows them joined by spaces, so
     * changing the label text alone changes nothing that is submitted.
     */
    String province;
    String city;
    String district;

    TaskCallback addressClient;

    private Dialog notSupportDialog;

    /**
     * Zero means no order: saveAddress then calls addAddress, while any other value calls
     * editAddress for that order.
     */
    long orderId = 0;
    /**
     * Both come from the intent extras event and from; when eventName is empty, no address
     * statistics events are recorded.
     */
    String eventName;
    String fromSource;
    /**
     * True when the intent address failed to parse or loadAddress returned none; selects which
     * save statistic submitNewAddress records.
     */
    private boolean addressPending = false;
    /**
     * Phone that the SMS check reported with code 1002; a second confirm with the same phone goes
     * straight to the login prompt without another request.
     */
    private String pendingPhone = null;
    /**
     * Completed tasks read in refreshTasks; each rewarded share task is removed from this list in
     * the reward callback.
     */
    private List<TaskItem> taskList = null;

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Starts true; set false when a map pick fills the detail address, which blocks submission
     * until the user edits that field.
     */
    boolean addressLocated = true;

    /**
     * Logs in with the phone and the per-screen PIN. On success it stores the user, reloads
     * remote, scene and task data, sends two app events and shows a dialog whose OK button
     * performs the actual save. A non-zero code or null data only shows the submit failure toast.
     */
    private void registerAndLogin(String phone) {
        showProgressDialog();
        new LoginClient(ReceiptInformationActivity.this).login(phone, "", newAccountPin, VariableManager.getInstance().getLanguage(), (code, message, data) -> {
            dismissProgressDialog();
            if (code != 0 || data == null) {
                Toast.makeText(ReceiptInformationActivity.this, R.string.address_submit_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            VariableManager.getInstance().applySystemSetting(true);
            VariableManager.getInstance().saveUserInfo(data);
            if (data.getPhone() != null && data.getPhone().length() > 0) {
                ((IControlApplication) getApplication()).setUserEmail(data.getPhone());
            }
            RemoteManager.getInstance().reload();
            showRegisterSuccessDialog();
            refreshTasks();
            SmartSceneData.getInstance().reload();
            RemoteDataManager.INSTANCE.clear();
            new Event(107).send();
            new Event(1008).send();
        });
    }

    /**
     * Returns true only when name, phone, area label and detail address are each non-blank after
     * trimming; for example, a detail of three spaces counts as empty.
     */
    private boolean isFormValid() {
        if (txtviewUserName.getText().toString().trim().length() == 0) {
            return false;
        }
        if (txtviewTelephone.getText().toString().trim().length() == 0) {
            return false;
        }
        if (txtviewArea.getText().toString().trim().length() == 0) {
            return false;
        }
        return txtviewDetailAddress.getText().toString().trim().length() != 0;
    }

    /**
     * Asks the server to credit task 1 for the current user and ignores the reply; it reads the
     * current user's id, so a user must be logged in.
     */
    private void rewardFirstTask() {
        TaskRequest request = new TaskRequest();
        request.setBrief("首次任务送积分");
        request.setUser_id(VariableManager.getInstance().getCurrentUser().getId());
        request.setTask_id(1);
        addressClient.requestTask(request, (code, count) -> {

        });
    }

    /**
     * Records a share statistic, then requests credit for the given task and, once the server
     * answers with any code, removes that task from taskList.
     */
    private void rewardShareTask(int taskId) {
        StatisticsUtil.recordShareTask();
        TaskRequest request = new TaskRequest();
        request.setBrief("分享送积分");
        request.setUser_id(VariableManager.getInstance().getCurrentUser().getId());
        request.setTask_id(taskId);
        addressClient.requestTask(request, (code, count) -> {
            VariableManager.getInstance().removeCompletedTask(taskList, taskId);
        });
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Looks up a notice for the province. A tip is shown only when the reply code is 0 and the
     * text is non-null; otherwise the tip view keeps its previous state.
     */
    private void showAreaTip(String province) {
        PayManager.getInstance().queryTip(province, 1, (i, tip) -> {
            if (i == 0 && tip != null) {
                textTip.setText(tip);
                textTip.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Wires the title bar, location icon, area picker and confirm button, and prefills the form.
     * Prefill prefers the given address, then the cached location. With neither, it asks for
     * location, through the rationale dialog when fine location is denied or through the
     * permissions helper otherwise.
     */
    private void initViews() {
        txtviewTitle.setText(R.string.receipt_address);
        rlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // When fine location is denied, the rationale dialog is shown with no pending request, so
        // its allow button starts the permission check itself.
        imgviewLocation.setOnClickListener(view -> {
            if (PermissionChecker.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_DENIED) {
                showLocationRationale(null);
                return;
            }
            ReceiptInformationActivityPermissionsDispatcher.onLocationPermissionGrantedWithPermissionCheck(this);
        });
        location = VariableManager.getLocation(this);
        // An address fills every field; a location fills only the region, leaving name, phone and
        // detail for the user.
        if (address != null) {
            txtviewUserName.setText(address.getName());
            txtviewTelephone.setText(address.getPhone());
            txtviewArea.setText(address.getProvince() + " " + address.getCity() + " " + address.getArea());
            showAreaTip(address.getProvince());
            txtviewDetailAddress.setText(address.getAddress());
        } else if (location != null) {
            province = location.getProvince();
            city = location.getCity();
            district = location.getDistrict();
            txtviewArea.setText(location.getProvince() + " " + location.getCity() + " " + location.getDistrict());
            showAreaTip(location.getProvince());
        } else {
            if (PermissionChecker.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_DENIED) {
                showLocationRationale(null);
            } else {
                ReceiptInformationActivityPermissionsDispatcher.onLocationPermissionGrantedWithPermissionCheck(this);
            }
        }
        txtviewUserName.addTextChangedListener(textWatcher);
        txtviewTelephone.addTextChangedListener(textWatcher);
        txtviewArea.addTextChangedListener(textWatcher);
        // Any edit to the detail address clears the map-pick flag and restores the normal text
        // colour, which unblocks the confirm button.
        txtviewDetailAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!addressLocated) {
                    addressLocated = true;
                    txtviewDetailAddress.setTextColor(ContextCompat.getColor(ReceiptInformationActivity.this, R.color.color_050505));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // The picker's result arrives in onActivityResult, which copies its three extras into the
        // region fields.
        txtviewArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReceiptInformationActivity.this, SelectAreaActivity.class);
                startActivityForResult(intent, SelectAreaActivity.REQUEST_CODE_SELECT_AREA);

            }
        });
        // Checks run in order and the first failure stops the click: name, phone format, map-pick
        // flag, detail length, then region.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (txtviewUserName.getText().toString().trim().length() == 0) {
                    Toast.makeText(ReceiptInformationActivity.this, R.string.receipt_name_is_empty, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!AppLauncher.isValidPhone(txtviewTelephone.getText().toString().trim())) {
                    Toast.makeText(ReceiptInformationActivity.this, R.string.phone_number_failed, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!addressLocated) {
                    Toast.makeText(ReceiptInformationActivity.this, R.string.address_auto_location_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Length is counted after trimming: 4 characters are rejected, 5 and 60 are
                // accepted, and 61 is rejected.
                int txtLength = txtviewDetailAddress.getText().toString().trim().length();
                if (txtLength < 5 || txtLength > 60) {
                    Toast.makeText(ReceiptInformationActivity.this, R.string.address_detail_length_warn, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!TextUtils.isEmpty(eventName)) {
                    StatisticsUtil.recordAddressEvent(eventName, "填写地址", "填写完成", fromSource);
                }
                // With no province chosen, the click opens the area picker instead of submitting.
                if (TextUtils.isEmpty(province)) {
                    txtviewArea.performClick();
                    return;
                }
                if (isUnsupportedRegion(province)) {
                    showNotSupportDialog();
                } else {
                    // Logged-in users save at once; others go through the SMS check, which leads
                    // to registration or a login prompt before any save.
                    if (VariableManager.getInstance().isAppReady() && VariableManager.getInstance().getCurrentUser() != null) {
                        saveAddress();
                    } else {
                        checkPhoneRegistration();
                    }
                }
            }
        });

    }

    /**
     * Matches by substring, so any province text that contains one of the five names counts as
     * unsupported.
     */
    private boolean isUnsupportedRegion(String province) {
        return province.contains("台湾") || province.contains("香港") || province.contains("澳门")
                || province.contains("新疆") || province.contains("西藏");
    }

    /**
     * Sends the phone and the per-screen PIN to the SMS client. Code 0 leads to registerAndLogin,
     * 1002 stores the phone in pendingPhone and offers login, and 1003 offers login without
     * storing it. Any other code only closes the progress dialog.
     */
    private void checkPhoneRegistration() {
        String phone = txtviewTelephone.getText().toString().trim();
        if (pendingPhone != null && pendingPhone.equals(phone)) {
            showLoginPrompt();
            return;
        }
        showProgressDialog();
        SmsClient.sendCode(phone, phone, newAccountPin, "", code -> {
            dismissProgressDialog();
            if (code == 0) {
                registerAndLogin(phone);
            } else if (code == 1002) {
                pendingPhone = phone;
                showLoginAlertWithMessage(R.string.phone_is_register_need_login);
            } else if (code == 1003) {
                showLoginAlertWithMessage(R.string.phone_register_many_need_login);
            }
        });
    }

    /**
     * The dialog is built on first use and reused after that, so its button listener is set only
     * once.
     */
    private void showNotSupportDialog() {
        if (notSupportDialog == null) {
            notSupportDialog = new Dialog(this, R.style.Dialog_No_Bg);
            notSupportDialog.setContentView(R.layout.dialog_address_no_support_tip);
            TextView textIKnow = notSupportDialog.findViewById(R.id.text_i_know);
            textIKnow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notSupportDialog.dismiss();
                }
            });
        }
        notSupportDialog.show();

    }

    /**
     * Non-cancelable dialog: OK opens the login prompt, while Cancel shows a toast and relabels
     * the confirm button, leaving the form as it is.
     */
    private void showLoginAlertWithMessage(int tip) {
        dismissProgressDialog();
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        builder.setTitle(R.string.layout_mote_account_not_login);
        builder.setMessage(tip);
        builder.setPositiveButton(R.string.public_ok, (dialog, id) -> {
            dialog.dismiss();
            showLoginPrompt();
        });
        builder.setNegativeButton(R.string.public_cancel, (dialog, id) -> {
            dialog.dismiss();
            Toast.makeText(ReceiptInformationActivity.this, R.string.address_can_not_submit_cause_not_login, Toast.LENGTH_SHORT).show();
            btnOk.setText(R.string.login_and_submit);
        });
        Dialog alert = builder.create();
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Creates the loading dialog once and reuses it; calling this again while the dialog is
     * showing does nothing.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
            progressDialog.setMessage(R.string.public_submiting);
        }
        if (progressDialog.isShowing()) {
            return;
        }
        progressDialog.show();
    }

    /**
     * Shows the phone and the generated PIN; the address is saved only after OK, and the dialog
     * cannot be dismissed any other way.
     */
    private void showRegisterSuccessDialog() {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        builder.setTitle(R.string.regist_and_login_success);
        builder.setMessage(getString(R.string.regist_and_login_success_detail, txtviewTelephone.getText().toString().trim(), newAccountPin));
        builder.setPositiveButton(R.string.public_ok, (dialog, id) -> {
            dialog.dismiss();
            saveAddress();
        });
        Dialog alert = builder.create();
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Copies the form into address, creating it if needed, and submits it. A current user must
     * exist, because its id is read without a null check. Callers reach this from the confirm
     * button with a current user, or after registerAndLogin or the login prompt reports success.
     */
    private void saveAddress() {
        showProgressDialog();
        if (address == null) {
            address = new ReceiptAddress();
        }

        // The region comes from the province, city and district fields; detail, name and phone are
        // trimmed.
        address.setAddress(txtviewDetailAddress.getText().toString().trim());
        address.setArea(district);
        address.setCity(city);
        address.setProvince(province);
        address.setName(txtviewUserName.getText().toString().trim());
        address.setPhone(txtviewTelephone.getText().toString().trim());
        address.setUser_id(VariableManager.getInstance().getCurrentUser().getId());
        if (orderId == 0) {
            submitNewAddress();
        } else {
            updateAddress();
        }
    }

    /**
     * On success it records one of two statistics by addressPending, stores the new id, caches the
     * address, posts the finish event and returns the address as the result. The dialog and result
     * work run on the main thread through runOnUiThread. On failure the screen stays open and
     * shows a toast.
     */
    private void submitNewAddress() {
        new AccountClient(getApplicationContext()).addAddress(address, (code, addr_id) -> {
            if (code == 0) {
                if (addressPending) {
                    StatisticsUtil.recordAddressSaved();
                } else {
                    StatisticsUtil.recordAddressAdded();
                }
                address.setId(addr_id);
                PayManager.getInstance().cacheAddress(address);
                EventBus.INSTANCE.post(UserType.FINISH_ADDING_ADDRESS.getCode());

                ReceiptInformationActivity.this.runOnUiThread(() -> {
                    dismissProgressDialog();
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_ADDRESS, JSON.toJSONString(address));
                    setResult(RESULT_OK, intent);
                    finish();
                });
            } else {
                ReceiptInformationActivity.this.runOnUiThread(() -> {
                    if (!TextUtils.isEmpty(eventName)) {
                        StatisticsUtil.recordAddressEvent(eventName, "填写地址", "提交出错", fromSource);
                    }
                    dismissProgressDialog();
                    Toast.makeText(ReceiptInformationActivity.this, R.string.address_submit_failed, Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    /**
     * Edits the address for orderId. Code 0 returns the address like submitNewAddress does, and
     * 21035, 21023 and 21011 each show their own message. Any other code shows the generic failure
     * toast, and every failure records a statistics event when eventName is set.
     */
    private void updateAddress() {
        new AccountClient(getApplicationContext()).editAddress(address, orderId, (code, addr_id) -> {
            dismissProgressDialog();
            if (code == 0) {
                address.setId(addr_id);
                EventBus.INSTANCE.post(UserType.FINISH_ADDING_ADDRESS.getCode());
                Intent intent = new Intent();
                intent.putExtra(EXTRA_ADDRESS, JSON.toJSONString(address));
                setResult(RESULT_OK, intent);
                finish();
            } else if (code == 21035) {
                if (!TextUtils.isEmpty(eventName)) {
                    StatisticsUtil.recordAddressEvent(eventName, "填写地址", "提交出错", fromSource);
                }
                Toast.makeText(ReceiptInformationActivity.this, R.string.order_address_failed_time_wrong, Toast.LENGTH_SHORT).show();
            } else if (code == 21023) {
                if (!TextUtils.isEmpty(eventName)) {
                    StatisticsUtil.recordAddressEvent(eventName, "填写地址", "提交出错", fromSource);
                }
                Toast.makeText(ReceiptInformationActivity.this, R.string.order_address_modify_failed_status_wrong, Toast.LENGTH_SHORT).show();
            } else if (code == 21011) {
                if (!TextUtils.isEmpty(eventName)) {
                    StatisticsUtil.recordAddressEvent(eventName, "填写地址", "快递不可达", fromSource);
                }
                Toast.makeText(ReceiptInformationActivity.this, R.string.area_can_not_arrive, Toast.LENGTH_SHORT).show();
            } else {
                if (!TextUtils.isEmpty(eventName)) {
                    StatisticsUtil.recordAddressEvent(eventName, "填写地址", "提交出错", fromSource);
                }
                Toast.makeText(ReceiptInformationActivity.this, R.string.address_submit_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads the completed task list, then requests the first-task reward and one reward for each
     * listed task.
     */
    private void refreshTasks() {
        taskList = VariableManager.getInstance().getCompletedTasks();
        rewardFirstTask();
        rewardAllTasks();
    }

    /**
     * Does nothing for a null or empty list; otherwise it sends one reward request per task.
     */
    private void rewardAllTasks() {
        if (taskList == null || taskList.size() == 0) {
            return;
        }
        for (TaskItem task : taskList) {
            rewardShareTask(task.getId());
        }
    }

    /**
     * Opens the login dialog prefilled with pendingPhone, which is null when reached after the
     * 1003 reply. Only a reply with code 0 and non-null data triggers the task rewards and the
     * save.
     */
    private void showLoginPrompt() {
        dismissProgressDialog();
        ConfirmDialog dialog = new ConfirmDialog(this, (code, message, data) -> {
            if (code == 0 && data != null) {
                refreshTasks();
                saveAddress();
            }
        });
        dialog.setMessage(R.string.layout_mote_account_not_login);
        dialog.setPhone(pendingPhone);
        dialog.show();
    }

    /**
     * Reached when the location permission is permanently denied; OK opens this app's page in the
     * system settings as a new task.
     */
    @OnNeverAskAgain({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void showPermissionDeniedDialog() {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        builder.setTitle(R.string.public_dialog_tittle_notice);
        builder.setMessage(R.string.permission_location_denied);
        builder.setNegativeButton(R.string.public_cancel, (dialog, id) -> {
            dialog.dismiss();
        });
        builder.setPositiveButton(R.string.public_ok, (dialog, id) -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + IControlApplication.getAppPackageName()));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            dialog.dismiss();
        });
        Dialog notice = builder.create();
        notice.show();
    }

    /**
     * Runs once location is granted. It reads the current location and, if there is one,
     * overwrites the region fields and label and refreshes the tip; a null location leaves the
     * form unchanged.
     */
    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void onLocationPermissionGranted() {
        location = LocationManager.getInstance(getApplicationContext())
                .getLocation();
        if (location != null) {
            province = location.getProvince();
            city = location.getCity();
            district = location.getDistrict();
            txtviewArea.setText(province + " " + city + " " + district);
            showAreaTip(province);
        }
    }

    /**
     * Shows a short toast only; the form keeps whatever region it already has.
     */
    @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void onLocationPermissionDenied() {
        Toast.makeText(this, R.string.permission_location_denied, Toast.LENGTH_SHORT)
                .show();
    }


    /**
     * Serves two callers. The permissions helper passes a request to proceed or cancel. initViews
     * passes null, in which case allow starts the permission check and deny only closes the
     * dialog.
     */
    @OnShowRationale({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void showLocationRationale(final PermissionRequest request) {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        builder.setTitle(R.string.public_dialog_tittle_notice);
        builder.setMessage(R.string.permission_location_rationale_for_express);
        builder.setNegativeButton(R.string.button_deny, (dialog, id) -> {
            if (request != null) {
                request.cancel();
            }
            dialog.dismiss();
        });
        builder.setPositiveButton(R.string.button_allow, (dialog, id) -> {
            if (request != null) {
                request.proceed();
            } else {
                ReceiptInformationActivityPermissionsDispatcher.onLocationPermissionGrantedWithPermissionCheck(this);
            }
            dialog.dismiss();
        });
        Dialog notice = builder.create();
        notice.show();
    }

    /**
     * Ignores any result other than RESULT_OK. For the two handled codes it ends by rebuilding the
     * area label, refreshing the tip and warning about an unsupported region.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // A map pick takes the region from LocationManager and the street from the result. It
        // shows the street in the warning colour, clears addressLocated and opens the keyboard at
        // the end of the text, so the user confirms it by editing.
        if (requestCode == REQUEST_PICK_LOCATION) {
            location = LocationManager.getInstance(getApplicationContext())
                    .getLocation();
            province = location.getProvince();
            city = location.getCity();
            district = location.getDistrict();
            txtviewDetailAddress.setTextColor(ContextCompat.getColor(this, R.color.color_f37578));
            txtviewDetailAddress.setText(data.getStringExtra(EXTRA_STREET));
            addressLocated = false;
            txtviewDetailAddress.requestFocus();
            txtviewDetailAddress.setCursorVisible(true);
            // The cursor goes after the last character; for example, a 12-character street gives
            // selection 12.
            txtviewDetailAddress.setSelection(data.getStringExtra(EXTRA_STREET).length());
            InputMethodManager inputMethodManager = (InputMethodManager) IControlApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(txtviewDetailAddress, 0);
        } else if (requestCode == SelectAreaActivity.REQUEST_CODE_SELECT_AREA) {
            province = data.getStringExtra("province");
            city = data.getStringExtra("city");
            district = data.getStringExtra("district");
        }
        // For example, province A, city B and district C show as "A B C".
        txtviewArea.setText(province + " " + city + " " + district);
        showAreaTip(province);
        if (isUnsupportedRegion(province)) {
            showNotSupportDialog();
        }
    }

    /**
     * The abandonment event is recorded after the default back handling has run.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!TextUtils.isEmpty(eventName)) {
            StatisticsUtil.recordAddressEvent(eventName, "填写地址", "放弃填写", fromSource);
        }
    }

    /**
     * Views must be bound before initViews, which uses them. An intent address that parses seeds
     * the region fields. Otherwise an address is loaded asynchronously, and initViews runs again
     * on the main thread once one arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_information);
        IControlApplication.getInstance().addStoppedActivity(this);
        ButterKnife.bind(this);
        addressClient = new AccountClient(getApplicationContext());
        String addrValue = getIntent().getStringExtra(EXTRA_ADDRESS);
        // Defaults to the current value, 0, when the extra is absent.
        orderId = getIntent().getLongExtra(EXTRA_ORDER_ID, orderId);
        if (addrValue != null) {
            address = JSON.parseObject(addrValue, ReceiptAddress.class);
            if (address != null) {
                province = address.getProvince();
                city = address.getCity();
                district = address.getArea();
                addressPending = false;
            } else {
                addressPending = true;
            }
        }
        initViews();
        // A null loaded address sets addressPending and leaves the form as initViews filled it.
        if (address == null) {
            PayManager.getInstance().loadAddress(new TaskCallback.OnAddressLoadedListener() {
                @Override
                public void onAddressLoaded(int code, ReceiptAddress addr) {
                    address = addr;
                    if (addr != null) {
                        province = address.getProvince();
                        city = address.getCity();
                        district = address.getArea();
                        addressPending = false;
                        runOnUiThread(() -> {
                            initViews();
                        });
                    } else {
                        addressPending = true;
                    }
                }
            });
        }
        // Read after initViews; the click handlers it installed read these fields only when they
        // fire.
        eventName = getIntent().getStringExtra("event");
        fromSource = getIntent().getStringExtra("from");
        if (!TextUtils.isEmpty(eventName)) {
            StatisticsUtil.recordAddressEvent(eventName, "填写地址", "展示", fromSource);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with addStoppedActivity in onCreate.
        super.onDestroy();
        IControlApplication.getInstance().removeStoppedActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The loop condition itself checks the request code, so results for other codes skip the
        // loop; every result then goes on to the permissions helper.
        for (int i = 0; requestCode == REQUEST_LOCATION_PERMISSION && i < permissions.length && i < grantResults.length; i++) {
            // Only the fine location entry is acted on; a coarse location entry in the same result
            // is ignored here.
            if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    onLocationPermissionGranted();
                } else {
                    Toast.makeText(this, getText(R.string.permission_location_denied), Toast.LENGTH_SHORT).
                            show();
                }
            }
        }
        ReceiptInformationActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
