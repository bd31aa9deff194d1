/*
 * Shows the signed-in account's contact, name, sex and birthday on one screen and lets the user
 * change the name, the password, or sex and birthday, or log out. It works on a clone of
 * VariableManager's current user, so edits reach the stored user only after a server call succeeds
 * and saveUserInfo is called. LoginClient reports results through callbacks that only post message
 * codes to a Handler built in initContentView, which dismisses the shared loading dialog and then
 * updates the views. Password editing and info editing are two independent modes, tracked by
 * flags, that share one done button, and submitEdit sends whatever the active modes validated in
 * one updateUser request. Logout resets a series of app-wide managers before finishing with a
 * result code.
 */
package com.ixtetro.icontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotra.SingleClickListener;
import com.elnotra.app.Event;
import com.elnotra.dev.ControlModeManager;
import com.elnotra.dev.DeviceManager;
import com.elnotra.dev.DeviceType;
import com.elnotra.dev.DeviceUtils;
import com.elnotra.entity.CustomDialog.DialogBuilder;
import com.elnotra.entity.PlugCurrentData;
import com.elnotra.pay.PayManager;
import com.elnotra.rfdevice.RfDeviceManager;
import com.elnotra.util.AppLauncher;
import com.elnotra.util.JsonUtil;
import com.elnotra.util.VariableManager;
import com.elnotra.view.LoadingDialog;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.client.impl.LoginClient;
import com.ixtetro.icontrol.baseremote.DriveSettings;
import com.ixtetro.icontrol.entity.Gender;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.remote.entity.UserInfo;
import com.ixtetro.scale.data.ScaleDataManager;
import com.ixtetro.smartscene.data.SmartSceneData;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import app.callback.ResultCallbacks;

/**
 * Screen for the current account; the view fields are assigned in initContentView after onCreate
 * sets the layout, so they are null before that.
 */
public class ActivityUser extends IControlBaseActivity {


    public static final String ACTION_FEATURE_KEY_CLICKED = "intent_action_feature_key_clicked";

    public static final int USER_REQUEST_CODE = 9080;

    public static final int USER_DETAIL_REQUEST_CODE = 2013;

    /**
     * Message codes posted to the Handler built in initContentView; the server callbacks only send
     * these, and the Handler maps each code it handles to a toast or a view update.
     */
    public static final int MSG_UPDATE_OLD_PASSWORD_ERROR = 1105;
    public static final int MSG_UPDATE_USER_OK = 1106;
    public static final int MSG_UPDATE_USER_FAILURE = 1107;
    public static final int MSG_EDIT_NAME_OK = 1108;
    public static final int MSG_EDIT_NAME_ERROR = 1109;
    /**
     * Not a message code: when the launching intent carries this value under EXTRA_UNREGIST_WHERE,
     * logout finishes with result code 2110 instead of RESULT_OK.
     */
    public static final int UNREGIST_WHERE_CODE = 1110;

    public static final int MSG_SPECIAL_CHECK = 1207;

    public static final int MSG_SHARE_COINS_RESULT_OK = 1301;
    public static final int MSG_SHARE_COINS_FAILURE = 1302;
    public static final int MSG_SHARE_COINS_BALANCE_NOT_ENOUGH = 1303;
    public static final int MSG_SHARE_COINS_EMAIL_NOT_EXISTS = 1304;
    public static final int MSG_SHARE_COINS_RESULT_EXTRA = 1305;

    /**
     * intent参数名字：注销请求的来源
     */
    public static final String EXTRA_UNREGIST_WHERE = "intent_where_for_unregist";
    /**
     * Log tag, also stored as previousActivityName in onCreate.
     */
    private static final String TAG2 = "ActivityUser";

    private TextView emailView;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private TextView sexView;
    private TextView birthdayView;
    private TextView nicknameView;


    private EditText nameEdit;
    private ImageView nameEditIcon;
    private Button nameOkButton;

    private View passwordEditLayout;

    private RadioGroup sexRadioGroup;
    private ImageButton birthdayButton;
    private Button passwordEditButton;
    private Button infoEditButton;
    private Button editDoneButton;

    /**
     * The two edit modes are independent: either can be active alone or both together, and the
     * shared done button stays visible while at least one is set.
     */
    private boolean editingPassword;
    /**
     * Filled only by validateEdit from the password fields and cleared by exitPasswordEdit;
     * newPassword is null whenever password mode is off, so submitEdit then sends no new password.
     */
    private String oldPassword;
    private String newPassword;
    private boolean editingUserInfo;
    /**
     * Sex and birthday picked in info edit mode; null means no change, and submitEdit falls back
     * to the stored birthday when editedBirthday is null.
     */
    private Gender editedSex;
    private Date editedBirthday;

    /**
     * Clone of VariableManager's current user, taken in initContentView; edits land here first and
     * are pushed back with saveUserInfo. It stays null when no user is signed in, and showUser
     * then returns without drawing.
     */
    private UserInfo user;

    /**
     * Created lazily by whichever of saveUserName or submitEdit runs first and reused afterwards;
     * the Handler dismisses it on every message it receives.
     */
    private LoadingDialog progressDialog;

    private BroadcastReceiver assetsReceiver;


    /**
     * Created in initContentView without a Looper argument, so it is bound to the thread running
     * onCreate, the main thread; the server callbacks post here so views are touched only on that
     * thread.
     */
    private Handler handler;

    /**
     * Format for birthdays shown on screen; a birthday of 5 March 1990 prints as 1990-03-05.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * 日志中隐藏密码内容
     */
    private static String maskSecret(String secret) {
        // Returns a fixed mask for any non-null value and null for null, so the logs still show
        // whether a password was set without showing its text.
        return secret == null ? null : "******";
    }

    /**
     * Sends the trimmed name from nameEdit to the server. On success the callback updates both the
     * stored current user and the local clone, then posts MSG_EDIT_NAME_OK so the Handler leaves
     * name-edit mode. Input that fails the check returns before any dialog or request.
     */
    private void saveUserName() {

        if (!AppLauncher.checkNameInput(this, nameEdit))
            return;

        final String name = nameEdit.getText().toString().trim();

        // Shows the shared loading dialog; the Handler dismisses it when either name result
        // arrives.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
            progressDialog.setMessage(R.string.public_waiting);
        }

        if (!progressDialog.isShowing())
            progressDialog.show();

        // The id is read from the stored current user, not from the clone, though both start with
        // the same id.
        long userId = VariableManager.getInstance().getCurrentUser().getId();
        LoginClient loginClient = new LoginClient(getApplicationContext());
        loginClient.updateUserName(userId, name, new ResultCallbacks.UserNameCallback() {
            @Override
            public void onResult(int error_code) {
                // Zero is the only success code; any other value posts the error message and
                // leaves both user objects unchanged.
                if (error_code == 0) {
                    handler.sendMessage(handler.obtainMessage(MSG_EDIT_NAME_OK));
                    //更新当前用户名字
                    UserInfo userInfo = VariableManager.getInstance().getCurrentUser();
                    userInfo.setName(name);
                    VariableManager.getInstance().saveUserInfo(userInfo);
                    user.setName(name);
                } else {
                    handler.sendMessage(handler.obtainMessage(MSG_EDIT_NAME_ERROR));
                }
            }
        });
    }

    /**
     * 开始编辑用户基本信息
     */
    private void enterUserInfoEdit() {
        // The flag is set first, so exitPasswordEdit, if called while this mode is open, keeps the
        // shared done button visible.
        editingUserInfo = true;

        // The edit button turns into a cancel button until exitUserInfoEdit puts the label and
        // listener back.
        infoEditButton.setText(R.string.public_cancel);
        infoEditButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                exitUserInfoEdit();
            }
        });

        sexView.setVisibility(View.GONE);
        sexRadioGroup.setVisibility(View.VISIBLE);

        Logger.e(TAG2, "in_editing_user_info......sex = " + (user != null ? user.getSex() : null));


        // Preselects a radio button from the stored sex. When the sex equals Gender.Unknown no
        // button is checked, and validateEdit will then read the sex as Female unless the male
        // button gets picked.
        if (user != null && user.getSex() != Gender.Unknown.getValue()) {

            Gender userSex;

            // Any known value other than Gender.Male maps to Female.
            if (user.getSex() == Gender.Male.getValue()) {
                userSex = Gender.Male;
            } else {
                userSex = Gender.Female;
            }

            switch (userSex) {
                case Female:
                    ((RadioButton) sexRadioGroup.findViewById(R.id.radiobtn_user_sex_female)).setChecked(true);
                    break;
                default:
                    ((RadioButton) sexRadioGroup.findViewById(R.id.radiobtn_user_sex_male)).setChecked(true);
                    break;
            }
        }

        birthdayButton.setVisibility(View.VISIBLE);

        // The done button is shared with password mode; its listener is bound only when the button
        // first appears, and both modes bind the same submitEdit.
        if (editDoneButton.getVisibility() != View.VISIBLE) {
            editDoneButton.setVisibility(View.VISIBLE);
            editDoneButton.setOnClickListener(new SingleClickListener() {

                @Override
                public void onSingleClick(View v) {
                    submitEdit();
                }
            });
        }

        birthdayButton.setOnClickListener(new SingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                DialogBuilder builder = new DialogBuilder(ActivityUser.this);
                View birthdayLayout = getLayoutInflater().inflate(R.layout.dialog_register_select_birthday, null);

                final DatePicker datePicker = (DatePicker) birthdayLayout.findViewById(R.id.datepicker_birthday);
                // Starts the picker at the stored birthday, not at one picked earlier in this
                // session; with no stored birthday the picker keeps its own default date.
                if (user.getBirthday() != null) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(user.getBirthday());
                    datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), null);
                }

                builder.setTitle(R.string.txt_register_user_birthday_title);
                builder.setView(birthdayLayout);

                builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                        // Clearing focus lets the picker commit a value still being typed in one
                        // of its fields before the getters read it.
                        datePicker.clearFocus();

                        int year = datePicker.getYear();
                        int month = datePicker.getMonth();
                        int dayOfMonth = datePicker.getDayOfMonth();

                        // DatePicker and GregorianCalendar both count months from zero, so picking
                        // 5 March 1990 gives month 2 and the label shows 1990-03-05. Only the
                        // label and editedBirthday change here; the clone keeps its birthday until
                        // the server accepts the edit.
                        editedBirthday = new GregorianCalendar(year, month, dayOfMonth).getTime();
                        ActivityUser.this.birthdayView.setText(dateFormat.format(editedBirthday));

                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.public_cancel, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.build().show();
            }

        });
    }

    /**
     * 开始编辑用户密码
     */
    private void enterPasswordEdit() {
        // As in enterUserInfoEdit, the flag is set before any UI change so the done button logic
        // treats this mode as active.
        editingPassword = true;

        passwordEditButton.setText(R.string.public_cancel);
        passwordEditButton.setOnClickListener(new SingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                exitPasswordEdit();
            }
        });

        // Reveals the old and new password fields that validateEdit reads.
        passwordEditLayout.setVisibility(View.VISIBLE);

        if (editDoneButton.getVisibility() != View.VISIBLE) {
            editDoneButton.setVisibility(View.VISIBLE);
            editDoneButton.setOnClickListener(new SingleClickListener() {

                @Override
                public void onSingleClick(View v) {
                    submitEdit();
                }
            });
        }

    }

    /**
     * Keeps the receiver in a field so onDestroy can unregister it.
     */
    private void registerAssetsReceiver() {
        assetsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("action_user_assets_overdue")) {

                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_user_assets_overdue");
        DeviceUtils.registerReceiverSafely(this, assetsReceiver, filter, false);
    }

    /**
     * 结束编辑用户密码
     */
    private void exitPasswordEdit() {
        // Restores the edit label and rebinds the button to enterPasswordEdit, replacing the
        // cancel listener set on entry.
        passwordEditButton.setText(R.string.txt_user_edit_password);
        passwordEditButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                enterPasswordEdit();
            }
        });

        passwordEditLayout.setVisibility(View.GONE);

        // The done button is hidden only when info edit mode is also off.
        if (!editingUserInfo) {
            editDoneButton.setVisibility(View.GONE);
        }

        // Clears the typed passwords from both the fields and their copies, so a later submit
        // without this mode sends no password.
        newPasswordEdit.setText("");
        oldPasswordEdit.setText("");

        editingPassword = false;
        oldPassword = null;
        newPassword = null;
    }


    /**
     * 结束编辑用户基本信息
     */
    private void exitUserInfoEdit() {

        // Hides the sex and birthday editors and shows the plain sex label again.
        sexRadioGroup.setVisibility(View.GONE);
        birthdayButton.setVisibility(View.GONE);

        sexView.setVisibility(View.VISIBLE);

        infoEditButton.setText(R.string.public_edit);
        infoEditButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                enterUserInfoEdit();
            }
        });

        // The done button stays while password mode is still active.
        if (!editingPassword) {
            editDoneButton.setVisibility(View.GONE);
        }

        // Dropping the picked values and redrawing from the clone reverts a birthday label the
        // picker may have changed, so a canceled edit shows the stored date again.
        editingUserInfo = false;
        editedBirthday = null;
        editedSex = null;
        showUser(user);
    }

    /**
     * 提交修改成功后刷新界面
     */
    private void refreshUser() {
        Logger.d(TAG2, "refrashUser........修改成功后，刷新展示...");

        // Runs only after MSG_UPDATE_USER_OK. The changes are copied into the clone before the
        // exit methods run, because those methods null newPassword, editedBirthday and editedSex.
        if (editingPassword && newPassword != null) {
            user.setPassword(newPassword);
        }

        if (editingUserInfo) {
            if (editedBirthday != null)
                user.setBirthday(editedBirthday);
            if (editedSex != null)
                user.setSex(editedSex.getValue());
        }

        // Persists the updated clone as the stored current user.
        VariableManager.getInstance().saveUserInfo(user);

        if (editingPassword)
            exitPasswordEdit();
        if (editingUserInfo)
            exitUserInfoEdit();
        // Also covers a password-only edit, where exitUserInfoEdit does not run and so does not
        // redraw.
        showUser(user);
    }

    /**
     * Swaps the nickname label and edit icon for the text field and ok button, or back.
     */
    private void setNameEditing(boolean editing) {
        nameEditIcon.setVisibility(editing ? View.GONE : View.VISIBLE);
        nicknameView.setVisibility(editing ? View.GONE : View.VISIBLE);

        nameOkButton.setVisibility(editing ? View.VISIBLE : View.GONE);
        nameEdit.setVisibility(editing ? View.VISIBLE : View.GONE);

        // Seeds the field with the name on display, puts the cursor after its last character and
        // asks for the soft keyboard.
        if (editing) {
            nameEdit.setText(nicknameView.getText());
            nameEdit.requestFocus();
            nameEdit.setCursorVisible(true);
            CharSequence text = nameEdit.getText();
            nameEdit.setSelection(text.length());


            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(nameEdit, 0);

        } else {
            // Leaving edit mode copies the field text, untrimmed, into the label. The ok handler
            // reaches this directly when the trimmed text is unchanged, and after a successful
            // save through MSG_EDIT_NAME_OK.
            nicknameView.setText(nameEdit.getText());
        }
    }

    /**
     * 展示用户基本信息
     */
    private void showUser(UserInfo info) {
        if (info == null)
            return;

        Logger.i(TAG2, "showUser.............展示用户信息........user = " + info.getId());

        // The phone number takes precedence over the email; an empty string counts as missing, and
        // with neither present the label reads ERROR.
        if (info.getPhone() != null && info.getPhone().length() > 0) {
            emailView.setText(info.getPhone());                            //注册的手机号
        } else if (info.getEmail() != null && info.getEmail().length() > 0) {
            emailView.setText(info.getEmail());                            //基本信息继续显示email字段
        } else {
            emailView.setText("ERROR");
        }

        if (info.getName() != null) {
            nicknameView.setText(info.getName());                        //显示名字
        } else {
            nicknameView.setText("ERROR");                                //显示名字
        }

        Logger.i(TAG2, "showUser.............展示用户信息........user.sex = " + info.getSex());
        // Sex -1 is shown as unknown in red, 0 as male, and any other value as female.
        if (info.getSex() != -1) {
            sexView.setText(getString(info.getSex() == 0 ? R.string.txt_sex_male : R.string.txt_sex_female));
            sexView.setTextColor(Color.LTGRAY);
        } else {
            Logger.e(TAG2, "showUser.............展示用户信息.......性别未知");
            sexView.setText(R.string.public_unknown);
            sexView.setTextColor(Color.RED);
        }

        // A missing birthday is flagged in red the same way.
        if (info.getBirthday() != null) {
            birthdayView.setText(dateFormat.format(info.getBirthday()));
            birthdayView.setTextColor(Color.LTGRAY);
        } else {
            Logger.e(TAG2, "showUser.............展示用户信息.......生日未知");
            birthdayView.setText(R.string.public_unknown);
            birthdayView.setTextColor(Color.RED);
        }

        if (info.getSex() != -1 && info.getBirthday() != null) {
            Logger.e(TAG2, "showUser........#####.....用户信息提示：关");
            findViewById(R.id.txtview_user_info_notice).setVisibility(View.GONE);

        } else {
            Logger.i(TAG2, "showUser........#####.....用户信息不完整，默认打开信息编辑");
            findViewById(R.id.txtview_user_info_notice).setVisibility(View.GONE);
        }

        Logger.d(TAG2, "showUser........#####.....END");
    }

    /**
     * 提交用户信息或密码修改.
     */
    private void submitEdit() {
        Logger.d(TAG2, "submitEdit.......提交修改.....");
        // Nothing is sent and no dialog is shown unless validateEdit passes; validation also fills
        // oldPassword, newPassword and editedSex.
        if (validateEdit()) {
            if (progressDialog == null) {
                progressDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
                progressDialog.setMessage(R.string.public_waiting);
            }

            if (!progressDialog.isShowing())
                progressDialog.show();

            Logger.d(TAG2, "submitEdit.....提交修改...edit_old_password = " + maskSecret(oldPassword) + ",edit_new_password = " + maskSecret(newPassword) + ",edit_sex = " + editedSex + ",edit_birthday = " + editedBirthday);

            // Builds a fresh request object instead of sending the clone, so a failed request
            // leaves the clone untouched. Id, email and name are copied, and the password fields
            // carry the old and new password, both null when password mode is off.
            UserInfo u = new UserInfo();
            u.setId(user.getId());
            u.setEmail(user.getEmail());
            u.setName(user.getName());
            u.setNew_pw(newPassword);
            u.setPassword(oldPassword);

            // Sex stays unset when info mode is off, while the birthday always carries a value:
            // the picked one or else the stored one.
            if (editedSex != null)
                u.setSex(editedSex.getValue());
            if (editedBirthday != null) {
                u.setBirthday(editedBirthday);
            } else {
                u.setBirthday(user.getBirthday());
            }

            Logger.d(TAG2, "submitEdit.......提交修改.....user -> " + u.getId());

            LoginClient client = new LoginClient(getApplicationContext());
            client.updateUser(u, new ResultCallbacks.UserUpdateCallback() {
                @Override
                public void onResult(int error_code) {

                    Logger.w(TAG2, "onUpdateUserDone..............error_code = " + error_code);

                    // Code 5001 is reported as a wrong old password; every other nonzero code
                    // gives the generic failure toast.
                    if (error_code == 0) {
                        handler.sendMessage(handler.obtainMessage(MSG_UPDATE_USER_OK));
                    } else {
                        if (error_code == 5001) {
                            handler.sendMessage(handler.obtainMessage(MSG_UPDATE_OLD_PASSWORD_ERROR));
                        } else {
                            handler.sendMessage(handler.obtainMessage(MSG_UPDATE_USER_FAILURE));
                        }
                    }
                }
            });
        }
    }

    /**
     * 编辑提交时的时候验证
     */
    private boolean validateEdit() {
        // An empty or whitespace-only old password stops the submit with a toast; the new password
        // goes through AppLauncher.checkPasswordInput, which can also stop it.
        if (editingPassword) {
            Logger.e(TAG2, "checkEdit......验证编辑.....修改密码中");
            if (oldPasswordEdit == null || oldPasswordEdit.getText().toString().trim().equals("")) {
                Toast.makeText(getApplicationContext(), R.string.txt_user_pw_input_error, Toast.LENGTH_SHORT).show();
                return false;
            }

            // Both passwords are stored trimmed, so leading or trailing spaces are not sent to the
            // server.
            oldPassword = oldPasswordEdit.getText().toString().trim();

            if (!AppLauncher.checkPasswordInput(this, newPasswordEdit))
                return false;

            newPassword = newPasswordEdit.getText().toString().trim();

        } else {
            Logger.w(TAG2, "checkEdit......验证编辑.....未修改密码");
        }

        if (editingUserInfo) {
            Logger.e(TAG2, "checkEdit......验证编辑.....用户信息编辑中");

            // Any state other than the male button checked, including none checked, yields Female.
            editedSex = sexRadioGroup.getCheckedRadioButtonId() == R.id.radiobtn_user_sex_male ? Gender.Male : Gender.Female;

            // A birthday is required: either one is stored already or one was picked in this
            // session.
            if (user.getBirthday() == null && editedBirthday == null) {
                Toast.makeText(getApplicationContext(), R.string.txt_register_user_birthday_notice, Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            Logger.w(TAG2, "checkEdit......验证编辑.....未编辑用户信息");
        }

        Logger.d(TAG2, "checkEdit......验证编辑....edit_old_password = " + maskSecret(oldPassword) + ",edit_new_password = " + maskSecret(newPassword) + ",edit_sex = " + editedSex + ",edit_birthday = " + editedBirthday);
        return true;
    }

    @Override
    protected void initContentView() {
        // Results that arrive after the activity is destroyed are dropped, and every message
        // handled past that check first dismisses the loading dialog.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (isDestroyed()) return;
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                // Codes with no case here only dismiss the dialog.
                switch (msg.what) {
                    case MSG_UPDATE_USER_OK:
                        Toast.makeText(getApplicationContext(), R.string.txt_user_update_user_info_ok, Toast.LENGTH_SHORT).show();

                        refreshUser();
                        break;
                    case MSG_UPDATE_OLD_PASSWORD_ERROR:
                        Toast.makeText(getApplicationContext(), R.string.txt_user_update_user_info_old_pw_error, Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_UPDATE_USER_FAILURE:
                        Toast.makeText(getApplicationContext(), R.string.txt_user_update_user_info_failure, Toast.LENGTH_SHORT).show();

                        break;
                    case MSG_SPECIAL_CHECK:
                        break;
                    case MSG_SHARE_COINS_FAILURE:
                        Toast.makeText(getApplicationContext(), R.string.user_share_coins_result_failure, Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_SHARE_COINS_EMAIL_NOT_EXISTS:
                        Toast.makeText(getApplicationContext(), R.string.user_share_coins_result_email_not_exists, Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_SHARE_COINS_BALANCE_NOT_ENOUGH:
                        Toast.makeText(getApplicationContext(), R.string.user_share_coins_result_balance_not_enough, Toast.LENGTH_SHORT).show();
                        break;

                    //编辑用户名修改成功
                    case MSG_EDIT_NAME_OK: {
                        setNameEditing(false);
                        Toast.makeText(getApplicationContext(), R.string.edit_username_ok, Toast.LENGTH_SHORT).show();

                        break;
                    }

                    //编辑用户名失败
                    case MSG_EDIT_NAME_ERROR: {
                        Toast.makeText(getApplicationContext(), R.string.edit_username_error, Toast.LENGTH_SHORT).show();

                        break;
                    }
                }
            }
        };

        TextView titelText = (TextView) findViewById(R.id.txtview_title);
        titelText.setSelected(true);


        RelativeLayout btn = (RelativeLayout) findViewById(R.id.rlayout_left_btn);
        btn.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Back marks the result as canceled before leaving.
                setResult(RESULT_CANCELED);
                onBackPressed();
            }
        });

        findViewById(R.id.rlayout_right_btn).setVisibility(View.VISIBLE);
        TextView btnText = (TextView) findViewById(R.id.txtbtn_right);
        btnText.setText(R.string.layout_btn_tiqia_cloud_diy_logout);
        btnText.setVisibility(View.VISIBLE);
        ((ImageButton) findViewById(R.id.imgbtn_right)).setVisibility(View.GONE);
        ((RelativeLayout) findViewById(R.id.rlayout_right_btn)).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                DialogBuilder builder = new DialogBuilder(ActivityUser.this);
                builder.setTitle(R.string.public_dialog_tittle_notice);
                builder.setMessage(R.string.layout_btn_tiqia_cloud_diy_logout);
                // On confirm, logs out the clone through LoginClient and then resets app-wide
                // state. setResult(RESULT_OK) runs before the optional override to 2110 further
                // down, so the override wins when it applies.
                builder.setOkButton(IControlBaseActivity.OK_TEXT, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        VariableManager.getInstance().applySystemSetting(false);
                        LoginClient loginClient = new LoginClient(getApplicationContext());
                        loginClient.logout(user);

                        ScaleDataManager.getInstance().clear();

                        VariableManager.getInstance().setFirstGold(0);
                        ControlModeManager.getInstance().setControlMode(3);

                        // Sends the logout action through the base class helper so other
                        // components can react.
                        sendBroadcastIfAllowed("com.elnotra.broadcast.logout");
                        dialog.dismiss();

                        setResult(RESULT_OK);
                        WifiPlugManager.getInstance().disconnectAll();
                        RfDeviceManager.getInstance().clearDevices();
                        SmartSceneData.getInstance().clearScenes();

                        // Replaces the plug data with an empty PlugCurrentData rather than null.
                        WifiPlugManager.getInstance().updatePlugData(new PlugCurrentData());
                        VariableManager.getInstance().clearFreeOrderInfo();
                        PayManager.getInstance().setOrderInfo(null);
                        // The current device is disconnected, its drive setting cleared and
                        // restoreActivity called only when a device is connected, is of one of the
                        // two listed types and has a current device; the two branches do the same
                        // work.
                        if (DeviceManager.getInstance().isConnected()) {
                            DeviceType devType = DeviceManager.getInstance().getDeviceType();
                            Log.e("ActivityUser", "UpDeviceInfo....devType=" + devType);
                            if (devType == DeviceType.TQ_IR_SOCKET_OUTLET && DeviceManager.getInstance().getCurrentDevice() != null) {
                                DeviceManager.getInstance().getCurrentDevice().disconnect();
                                DriveSettings.setSocketDriveSetting(null);
                                DeviceManager.getInstance().restoreActivity(ActivityUser.class);
                            } else if (devType == DeviceType.TQ_SUPER && DeviceManager.getInstance().getCurrentDevice() != null) {
                                DeviceManager.getInstance().getCurrentDevice().disconnect();
                                DriveSettings.setSocketDriveSetting(null);
                                DeviceManager.getInstance().restoreActivity(ActivityUser.class);
                            }
                        }
                        new Event(50001).send();
                        //将注销意图发送出去
                        if (getIntent().getIntExtra(EXTRA_UNREGIST_WHERE, 0) == UNREGIST_WHERE_CODE) {
                            // Only launchers that passed UNREGIST_WHERE_CODE (1110) under
                            // EXTRA_UNREGIST_WHERE get 2110; with the extra absent the default 0
                            // never matches, and RESULT_OK stands.
                            setResult(2110);
                        }
                        finish();
                    }
                });
                // Cancel only closes the dialog.
                builder.setCancelButton(IControlBaseActivity.CANCEL_TEXT, null);
                builder.build().show();
            }
        });


        // These lookups need the activity_user layout in place, which onCreate sets before calling
        // this method.
        emailView = (TextView) findViewById(R.id.txtview_user_email);
        nicknameView = (TextView) findViewById(R.id.txtview_user_nickname);
        nameOkButton = (Button) findViewById(R.id.btn_user_name_ok);
        nameEdit = (EditText) findViewById(R.id.edit_name);
        nameEditIcon = (ImageView) findViewById(R.id.imgview_username_edit);
        passwordEditLayout = findViewById(R.id.rlayout_user_edit_password);
        oldPasswordEdit = (EditText) findViewById(R.id.edittext_user_old_password);
        newPasswordEdit = (EditText) findViewById(R.id.edittext_user_new_password);
        sexView = (TextView) findViewById(R.id.txtview_user_sex);
        sexRadioGroup = (RadioGroup) findViewById(R.id.radiogroup_user_sex_select);
        birthdayView = (TextView) findViewById(R.id.txtview_user_birthday);
        birthdayButton = (ImageButton) findViewById(R.id.imgbtn_user_select_birthday);
        passwordEditButton = (Button) findViewById(R.id.btn_user_password_edit);
        infoEditButton = (Button) findViewById(R.id.btn_user_base_info_edit);
        editDoneButton = (Button) findViewById(R.id.btn_user_edit_done);

        // Initial listeners; the enter and exit methods later swap them, so the same buttons
        // toggle between edit and cancel.
        passwordEditButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                enterPasswordEdit();
            }
        });

        infoEditButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                enterUserInfoEdit();
            }
        });

        nameEditIcon.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                setNameEditing(true);
            }
        });

        nameOkButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Compares trimmed texts, so a change that only adds spaces counts as unchanged
                // and just closes the editor without a server call.
                if (nicknameView.getText().toString().trim().equals(nameEdit.getText().toString().trim())) {
                    setNameEditing(false);
                    return;
                } else {
                    saveUserName();

                }

            }
        });
        // Local variable, separate from the handler field. It attaches to the new-password field a
        // handler built from digits, underscore and ASCII letters, and its filter callback shows a
        // long input error toast.
        NumericInputHandler handler = new NumericInputHandler("0123456789_abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ", new NumericInputHandler.InputChangeListener() {

            @Override
            public void onInputFiltered() {

                Toast.makeText(getApplicationContext(), R.string.input_error, Toast.LENGTH_LONG).show();
            }
        });
        handler.setNumericKeyListener(newPasswordEdit);

        // Works on a clone so that cancel can discard edits without touching the stored user.
        if (VariableManager.getInstance().getCurrentUser() != null) {
            user = VariableManager.getInstance().getCurrentUser().clone();
        }

        showUser(user);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.w(TAG2, "ActivityUser..........onCreate...." + this.toString());
        super.onCreate(savedInstanceState);
        // When isLoading is true after super.onCreate, setup stops before the layout, views and
        // receiver are created, so the view fields and assetsReceiver stay null.
        if (isLoading) {
            return;
        }
        previousActivityName = TAG2;
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user);
        StatusBarUtil.setStatusBar(this);
        // initContentView needs the layout in place for its findViewById calls.
        initContentView();
        registerAssetsReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(TAG2, "ActivityUser....onDestroy..");

        // Clears pending update result messages; handleMessage also ignores anything delivered
        // once isDestroyed is true.
        if (handler != null) {
            handler.removeMessages(MSG_UPDATE_OLD_PASSWORD_ERROR);
            handler.removeMessages(MSG_UPDATE_USER_FAILURE);
            handler.removeMessages(MSG_UPDATE_USER_OK);
        }
        // Null when onCreate returned early, so no unregister is attempted then.
        if (assetsReceiver != null) {
            unregisterReceiver(assetsReceiver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.v(TAG2, "ActivityUser....onPause..");
    }

    @Override
    protected void onResume() {
        super.onResume();
        logUsedTime();

        Logger.d(TAG2, "onResume...................................................this = " + this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        Logger.v(TAG2, "ActivityUser....onStop..");
    }
}
