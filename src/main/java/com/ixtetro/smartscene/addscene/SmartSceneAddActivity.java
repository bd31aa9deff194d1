/*
 * Screen for creating or editing a smart scene: its name, trigger condition, device tasks and
 * push-notification switch. It is the view half of a view/presenter pair. Clicks, text edits and
 * EventBus events go to the presenter built in onCreate, and the presenter calls back through the
 * SmartSceneView methods to draw scene data, show dialogs and open other screens. Conditions and
 * tasks handed to other screens are serialized to JSON with fastjson and put in an intent extra.
 * onCreate must run before any view callback, because it builds the presenter, the task adapter
 * and the loading dialog that those callbacks use.
 */
package com.ixtetro.smartscene.addscene;

import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.entity.CommonDialog;
import com.elnotra.entity.InputDialogHolder;
import com.elnotra.util.ShortcutUtil;
import com.elnotra.util.VariableManager;
import com.elnotra.view.LoadingDialog;
import com.elnotra.widget.ActionPopup;
import com.elnotra.widget.DropDownMenuFactory;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.icontrol.BaseActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.smartscene.bean.SmartSceneCondition;
import com.ixtetro.smartscene.bean.SmartScene;
import com.ixtetro.smartscene.bean.SmartSceneTask;
import com.ixtetro.smartscene.data.SmartSceneData;
import com.ixtetro.smartscene.detector.SmartSceneDetectorConditionActivity;
import com.ixtetro.smartscene.securitykey.SecurityTaskConfigActivity;
import com.ixtetro.smartscene.taskconfig.TaskConfigActivity;
import com.ixtetro.smartscene.taskdevice.SmartTaskDeviceActivity;
import com.ixtetro.smartscene.trigger.SmartSceneTriggerActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SmartSceneAddActivity extends BaseActivity implements SmartSceneContract.SmartSceneView {
    public static final String INTENT_PARAM_SCENE = "intent_param_scene";
    @BindView(R.id.btn_add_device)
    Button btnAddDevice;
    @BindView(R.id.btn_piece_time)
    Button btnPieceTime;
    @BindView(R.id.edit_name)
    EditText editName;
    /**
     * Built in onCreate and not cancelable by touching outside. Both the submitting and the
     * remote-loading messages use this one dialog, and several callbacks dismiss it before
     * navigating or reporting an error.
     */
    LoadingDialog progressDialog;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Created in onCreate with this activity as its view. Every user action on this screen is
     * forwarded to it.
     */
    SmartSceneContract.SmartScenePresenter presenter;
    private PopupWindow popupMenu;
    @BindView(R.id.img_condition)
    ImageView imgCondition;
    @BindView(R.id.img_custom)
    ImageView imgCustom;
    @BindView(R.id.img_scene)
    ImageView imgScene;
    @BindView(R.id.imgbtn_right)
    ImageButton imgbtnRight;
    @BindView(R.id.layout_set_condition)
    RelativeLayout layoutSetCondition;
    @BindView(R.id.list_remotes)
    RecyclerView listRemotes;
    @BindView(R.id.llayout_name)
    LinearLayout llayoutName;
    @BindView(R.id.rlayout_left_btn)
    RelativeLayout rlayoutLeftBtn;
    @BindView(R.id.rlayout_right_btn)
    RelativeLayout rlayoutRightBtn;
    @BindView(R.id.rlayout_scene_custom)
    RelativeLayout rlayoutSceneCustom;
    @BindView(R.id.rlayout_scene_default)
    RelativeLayout rlayoutSceneDefault;
    @BindView(R.id.text_confirm)
    TextView textConfirm;
    @BindView(R.id.text_date)
    TextView textDate;
    @BindView(R.id.text_edit)
    TextView textEdit;
    @BindView(R.id.text_mode)
    TextView textMode;
    @BindView(R.id.text_name)
    TextView textName;
    @BindView(R.id.text_none_task)
    TextView textNoneTask;
    @BindView(R.id.text_time)
    TextView textTime;
    @BindView(R.id.toggle_push)
    ToggleButton togglePush;
    @BindView(R.id.txtbtn_right)
    TextView txtbtnRight;
    @BindView(R.id.txtview_title)
    TextView txtviewTitle;

    /**
     * Starts with an empty list and is filled by showTasks. Its edit mode is switched by the edit
     * and confirm buttons, and its editable flag by enableTaskEditing.
     */
    SmartTasksAdapter tasksAdapter;


    /**
     * Writes the dot separator only when a day has already been written, and always returns false
     * so the caller's flag then records that the text holds at least one day. Example: Sunday is
     * not set and Monday is, so the flag is still true and no dot goes before Monday. The flag
     * turns false here, so Tuesday gets a dot.
     */
    private boolean appendSeparator(StringBuilder append, boolean noDaySelected) {
        if (!noDaySelected) {
            append.append(getString(R.string.dot));
        }
        return false;
    }

    // day is a bit mask: bit 0 is Sunday, bits 1..6 are Monday to Saturday
    @NonNull
    private StringBuilder buildDaysText(SmartSceneCondition condition) {
        // Stays true until the first day name follows the "each" prefix, so the first day never
        // gets a leading dot.
        boolean noDaySelected = true;
        StringBuilder append = new StringBuilder();
        int day = condition.getDay();
        // 127 has all seven bits set, so the list is replaced by the single every-day string.
        if (day == 127) {
            return append.append(getString(R.string.wifiplug_every_day));
        }
        // Days are written in bit order, Sunday first. Example: day 34 (binary 0100010) sets bits
        // 1 and 5, giving "each" + Mon + dot + Fri. A day of 0 would give only the prefix, but
        // showCondition handles 0 before calling this.
        append.append(getString(R.string.each));
        // Mask for the lowest bit. Each test shifts day right so that the wanted bit lands on bit
        // 0.
        int day0 = 1;

        if ((day & day0) == day0) {
            append.append(getString(R.string.ixtetro_week_sun));
            noDaySelected = false;
        }
        if (((day >> 1) & day0) == day0) {
            noDaySelected = appendSeparator(append, noDaySelected);
            append.append(getString(R.string.ixtetro_week_mon));
        }
        if (((day >> 2) & day0) == day0) {
            noDaySelected = appendSeparator(append, noDaySelected);
            append.append(getString(R.string.ixtetro_week_tues));
        }
        if (((day >> 3) & day0) == day0) {
            noDaySelected = appendSeparator(append, noDaySelected);
            append.append(getString(R.string.ixtetro_week_wed));
        }
        if (((day >> 4) & day0) == day0) {
            noDaySelected = appendSeparator(append, noDaySelected);
            append.append(getString(R.string.ixtetro_week_thur));
        }
        if (((day >> 5) & day0) == day0) {
            noDaySelected = appendSeparator(append, noDaySelected);
            append.append(getString(R.string.ixtetro_week_fri));
        }
        if (((day >> 6) & day0) == day0) {
            // The result is not stored because no later day can need a separator.
            appendSeparator(append, noDaySelected);
            append.append(getString(R.string.ixtetro_week_sat));
        }
        return append;
    }

    /**
     * Opens the device picker with no extras. onClick calls it right after telling the presenter
     * that a task is being added.
     */
    private void openTaskDevicePage() {
        Intent intent = new Intent(SmartSceneAddActivity.this, SmartTaskDeviceActivity.class);
        startActivity(intent);
    }

    /**
     * Calls progressDialog with no null check, so it depends on onCreate having built the dialog.
     */
    @Override
    public void showSubmitting() {
        progressDialog.setMessage(getString(R.string.public_submiting));
        progressDialog.show();
    }

    /**
     * Hides the loading dialog if it is up. The toast shows only for a non-empty title, so null or
     * "" just dismisses the dialog.
     */
    @Override
    public void showErrorAndDismiss(String title) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (!TextUtils.isEmpty(title)) {
            Toast.makeText(this, title, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The condition goes as JSON under the "condition" key, the same key the detector page gets.
     */
    @Override
    public void openTriggerPage(SmartSceneCondition condition) {
        Intent intent = new Intent(SmartSceneAddActivity.this, SmartSceneTriggerActivity.class);
        intent.putExtra("condition", JSON.toJSONString(condition));
        startActivity(intent);
    }

    /**
     * OK runs goBack and then closes the dialog. Cancel only closes the dialog and leaves the
     * screen open.
     */
    @Override
    public void showExitConfirm() {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(SmartSceneAddActivity.this);
        builder.setTitle(R.string.public_dialog_tittle_notice);
        builder.setMessage(R.string.cancel_and_back);
        builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                goBack();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * The two right-hand buttons never show together. True shows the text button, which saves
     * through onSaveClick, and hides the image button that opens the menu. False does the
     * opposite.
     */
    @Override
    public void setRightButtonVisible(boolean visible) {
        txtbtnRight.setVisibility(visible ? View.VISIBLE : View.GONE);
        imgbtnRight.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * The loading dialog is dismissed before finish() so it is not left showing over a closing
     * activity.
     */
    @Override
    public void finishPage() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        finish();
    }

    /**
     * Input is capped at 5 characters. On confirm the entered text and the two index strings go
     * unchanged to presenter.onPieceTimeSet, and the cancel button only closes the dialog.
     */
    @Override
    public void showPieceTimeDialog(TextView anchorView, int titleResId) {
        InputDialogHolder.InputDialogBuilder inputDialogBuilder = new InputDialogHolder.InputDialogBuilder(SmartSceneAddActivity.this);
        inputDialogBuilder.setAnchorView(anchorView);
        inputDialogBuilder.setTitle(titleResId);
        inputDialogBuilder.setInputType(3);
        inputDialogBuilder.setMaxLength(5);
        inputDialogBuilder.setPositiveButton(R.string.confirm, new InputDialogHolder.InputDialogCallback() {
            @Override
            public void onConfirm(String newAlias, String indexStart, String indexEnd) {
                presenter.onPieceTimeSet(newAlias, indexStart, indexEnd);
            }
        });
        inputDialogBuilder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        inputDialogBuilder.create().show();
    }

    /**
     * Dialogs and the presenter both leave through here, so every exit takes the activity's
     * back-press handling.
     */
    @Override
    public void goBack() {
        onBackPressed();
    }

    /**
     * On the first call the flag in VariableManager is set before the notice dialog appears, so
     * the dialog is never shown again even if it is dismissed. The cancel button still tries to
     * create the shortcut, and the settings button only opens the system settings. Later calls
     * skip the dialog. Every creation path stops with a toast when 4 or more dynamic shortcuts
     * already exist, for example when 4 are present.
     */
    @Override
    public void addShortcut(SmartScene scene) {
        if (!VariableManager.getInstance().isShortcutCreated()) {
            VariableManager.getInstance().setShortcutCreated();
            CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(SmartSceneAddActivity.this);
            builder.setTitle(R.string.public_dialog_tittle_notice);
            builder.setMessage(R.string.permission_install_shortcut);
            builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    if (getSystemService(ShortcutManager.class).getDynamicShortcuts().size() >= 4) {
                        Toast.makeText(SmartSceneAddActivity.this, R.string.shortcut_most, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ShortcutUtil.createShortcut(SmartSceneAddActivity.this, scene.getName(), SmartSceneData.getInstance().getSceneIconRes(scene), scene.getId());
                }
            });
            builder.setPositiveButton(R.string.to_setting, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Opens the system app-details screen for this package. The NEW_TASK flag
                    // starts it in its own task.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + IControlApplication.getPackageNameCached()));
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            builder.create().show();
            return;
        }
        if (getSystemService(ShortcutManager.class).getDynamicShortcuts().size() >= 4) {
            Toast.makeText(SmartSceneAddActivity.this, R.string.shortcut_most, Toast.LENGTH_SHORT).show();
            return;
        }
        ShortcutUtil.createShortcut(SmartSceneAddActivity.this, scene.getName(), SmartSceneData.getInstance().getSceneIconRes(scene), scene.getId());
    }

    /**
     * The task is passed as JSON under "intent_param_security_task", a different key from the one
     * the general task config page reads.
     */
    @Override
    public void openSecurityTaskConfig(SmartSceneTask sceneTask) {
        Intent intent = new Intent(SmartSceneAddActivity.this, SecurityTaskConfigActivity.class);
        intent.putExtra("intent_param_security_task", JSON.toJSONString(sceneTask));
        startActivity(intent);
    }

    @Override
    public void removeShortcut(SmartScene scene) {
        // The shortcut is identified by both the scene name and the scene id, the same pair used
        // to create it.
        ShortcutUtil.deleteShortcut(this, scene.getName(), scene.getId());
    }

    /**
     * Any loading dialog still up is dismissed before the task config page opens, so it does not
     * remain when this screen comes back.
     */
    @Override
    public void openTaskConfig(SmartSceneTask smartSceneTask) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Intent intent = new Intent(SmartSceneAddActivity.this, TaskConfigActivity.class);
        // The task goes as JSON under "intent_param_smarttask".
        intent.putExtra("intent_param_smarttask", JSON.toJSONString(smartSceneTask));
        startActivity(intent);
    }

    @Override
    public void enableTaskEditing() {
        // This only sets the adapter's editable flag. The edit mode switched by the edit and
        // confirm buttons is a separate adapter setting.
        tasksAdapter.setEditable(true);
    }

    @Override
    public void showToast(String tips) {
        Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
    }

    /**
     * ButterKnife sends clicks on the listed ids here. Most cases hand straight to the presenter.
     * The edit and confirm buttons instead swap which of the two is visible and set the adapter's
     * edit mode without involving the presenter.
     */
    @OnClick({R.id.btn_add_device, R.id.btn_piece_time, R.id.imgbtn_right, R.id.layout_set_condition, R.id.rlayout_left_btn, R.id.text_confirm, R.id.text_edit, R.id.toggle_push, R.id.txtbtn_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_device:
                // The presenter is told before the device picker opens.
                presenter.onAddTask();
                openTaskDevicePage();
                return;
            case R.id.btn_piece_time:
                // A null anchor is passed and the title is the add-piece-time string.
                showPieceTimeDialog(null, R.string.add_piece_time);
                return;
            case R.id.imgbtn_right:
                showRightMenu(rlayoutRightBtn);
                return;
            case R.id.layout_set_condition:
                presenter.onConditionClick();
                return;
            case R.id.rlayout_left_btn:
                presenter.onBackClick();
                return;
            case R.id.text_confirm:
                textEdit.setVisibility(View.VISIBLE);
                textConfirm.setVisibility(View.GONE);
                tasksAdapter.setEditMode(false);
                return;
            case R.id.text_edit:
                textEdit.setVisibility(View.GONE);
                textConfirm.setVisibility(View.VISIBLE);
                tasksAdapter.setEditMode(true);
                return;
            case R.id.toggle_push:
                // isChecked() is read inside the click handler, so it already holds the state
                // after this click.
                presenter.onPushToggle(togglePush.isChecked());
                return;
            case R.id.txtbtn_right:
                presenter.onSaveClick();
                return;
            default:
                return;
        }
    }

    /**
     * Order matters here. bind() must come before any bound view is used, and loadIntent runs only
     * after the presenter, adapter and loading dialog exist, so any view callbacks it triggers
     * find them ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_scene_add);
        StatusBarUtil.applyStatusBar(this);
        ButterKnife.bind(this);
        // Registered for the activity's whole life and unregistered in onDestroy. Without that
        // call this instance would keep receiving events after it is destroyed.
        EventBus.getDefault().register(this);
        rlayoutRightBtn.setVisibility(View.VISIBLE);
        presenter = new SmartSceneAddPresenter(this);

        txtviewTitle.setText(getString(R.string.scene_new_add));
        txtbtnRight.setText(getString(R.string.layout_complete));


        layoutManager = new LinearLayoutManager(this);
        tasksAdapter = new SmartTasksAdapter(new ArrayList<>());
        tasksAdapter.setOnTaskListener(new SmartTasksAdapter.OnTaskActionListener() {
            @Override
            public void onTaskEdit(SmartSceneTask task) {
                presenter.onEditTask(task);
            }

            @Override
            public void onTaskDelete(SmartSceneTask task) {
                confirmDeleteTask(task);
            }

            @Override
            public void onTaskSwitch(SmartSceneTask task) {
                presenter.onTaskSwitch(task);
            }
        });
        listRemotes.setLayoutManager(layoutManager);
        listRemotes.setAdapter(tasksAdapter);

        progressDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
        progressDialog.setCanceledOnTouchOutside(false);
        presenter.loadIntent(getIntent());
        // The watcher is attached after loadIntent, so setText calls made before this point do not
        // reach onNameChanged. Later setText calls, such as those in showSceneInfo, do reach it.
        editName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The presenter gets the trimmed text after every edit, so a name of only spaces
                // reaches it as "".
                presenter.onNameChanged(s.toString().trim());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.MAIN delivers on the UI thread, and every Event is passed on unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {

        presenter.onEventMainThread(event);
    }

    @Override
    public void openDetectorCondition(SmartSceneCondition condition) {
        Intent intent = new Intent(SmartSceneAddActivity.this, SmartSceneDetectorConditionActivity.class);
        intent.putExtra("condition", JSON.toJSONString(condition));
        // Unlike the trigger page, this start adds FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Exactly one of the default and custom layouts is visible. The default layout shows only when
     * the name is non-empty and the scene is a default scene, and the custom layout shows in every
     * other case. An empty name clears the field and, after 200 ms, focuses it and opens the
     * keyboard. A non-empty name on a custom scene fills the field, puts the cursor at the end and
     * hides the keyboard after the same delay. The push toggle is set only for non-empty names.
     * The condition is drawn only when it is not null, and the presenter is told last.
     */
    @Override
    public void showSceneInfo(SmartScene scene) {
        final String sceneName = scene.getName();
        rlayoutSceneDefault.setVisibility(!TextUtils.isEmpty(sceneName)
                && SmartSceneData.getInstance().isDefaultScene(scene) ? View.VISIBLE : View.GONE);
        rlayoutSceneCustom.setVisibility(TextUtils.isEmpty(sceneName)
                || !SmartSceneData.getInstance().isDefaultScene(scene) ? View.VISIBLE : View.GONE);
        InputMethodManager im = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
        if (TextUtils.isEmpty(sceneName)) {
            editName.setText("");
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    editName.requestFocus();
                    im.showSoftInput(editName, 0);
                }
            }, 200);
        } else {
            // Id 0 keeps the "new scene" title, and any other id switches it to the modify title.
            if (scene.getId() != 0) {
                txtviewTitle.setText(R.string.scene_new_modify);
            }
            // Default scenes show their name in the read-only TextView together with their icon,
            // so the name field is not filled.
            if (SmartSceneData.getInstance().isDefaultScene(scene)) {
                textName.setText(sceneName);
                imgScene.setImageResource(SmartSceneData.getInstance().getSceneIconRes(scene));
            } else {
                editName.setText(sceneName);
                editName.setSelection(sceneName.length());
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        editName.clearFocus();
                        im.hideSoftInputFromWindow(editName.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }
                }, 200);
            }
            togglePush.setChecked(scene.isNotify());
        }
        if (scene.getCondition() != null) {
            showCondition(scene.getCondition());
        }
        presenter.onSceneBound(scene);
    }


    /**
     * The message is the delete-confirm string formatted with task.getDevice(). Only OK calls
     * presenter.deleteTask, and cancel just closes the dialog.
     */
    public void confirmDeleteTask(SmartSceneTask task) {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(SmartSceneAddActivity.this);
        builder.setTitle(R.string.public_dialog_tittle_notice);
        builder.setMessage(String.format(getString(R.string.smarttask_confirm_delete), task.getDevice()));
        builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                presenter.deleteTask(task);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * A null or empty list shows the no-task text and hides the list and both edit buttons.
     */
    @Override
    public void showTasks(List<SmartSceneTask> sceneTasks) {
        if (sceneTasks != null && sceneTasks.size() > 0) {
            textNoneTask.setVisibility(View.GONE);
            listRemotes.setVisibility(View.VISIBLE);
            tasksAdapter.setTasks(sceneTasks);
            // The edit button is restored only when neither button is visible, so refreshing the
            // list during edit mode, while the confirm button is showing, keeps edit mode.
            if (textEdit.getVisibility() != View.VISIBLE && textConfirm.getVisibility() != View.VISIBLE) {
                textEdit.setVisibility(View.VISIBLE);
            }
        } else {
            textNoneTask.setVisibility(View.VISIBLE);
            listRemotes.setVisibility(View.GONE);
            textEdit.setVisibility(View.GONE);
            textConfirm.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new popup on each call and shows it under the anchor, shifted 7 pixels up. A null
     * selection is ignored. DESKTOP falls through into the empty default case, so only
     * addToDesktop runs for it.
     */
    public void showRightMenu(View anchorView) {
        ActionPopup dropDownMenu = new ActionPopup(this, DropDownMenuFactory.createMenu(), getWindow());
        dropDownMenu.setActionListener(new ActionPopup.ActionListener() {
            @Override
            public void onItemSelected(DropDownMenuFactory groupFactory) {
                if (null != groupFactory) {
                    switch (groupFactory) {
                        case DELETE:
                            presenter.deleteScene();
                            break;
                        case DESKTOP:
                            presenter.addToDesktop();
                        default:
                    }
                }
            }
        });
        dropDownMenu.showAsDropDown(anchorView, 0, -7);
    }

    /**
     * The message is set only when the dialog is not already up, so a submitting dialog keeps its
     * text.
     */
    @Override
    public void showLoadingRemote() {
        if (!progressDialog.isShowing()) {
            progressDialog.setMessage(R.string.smartscene_task_loading_remote);
            progressDialog.show();
        }
    }

    /**
     * Type 0 hides the date and time rows and shows the manual icon. Type 1 shows the alarm time.
     * Any other type shows a begin/end range, a date line and an icon picked by rf device type.
     * Types outside the listed device types leave the previous icon in place.
     */
    @Override
    public void showCondition(SmartSceneCondition condition) {
        if (condition.getType() != 0) {
            textDate.setVisibility(View.VISIBLE);
            textTime.setVisibility(View.VISIBLE);

            // A 24-hour pattern in the default locale and time zone, created on each call.
            DateFormat dateFormat = new SimpleDateFormat("HH:mm");
            StringBuilder timeBuilder = new StringBuilder();
            if (condition.getType() == 1) {
                if (condition.getAlarm_time() != null) {
                    timeBuilder.append(dateFormat.format(condition.getAlarm_time()));
                }
            } else {
                if (condition.getStart_time() != null) {
                    timeBuilder.append(getString(R.string.begin));
                    timeBuilder.append(" ");
                    timeBuilder.append(dateFormat.format(condition.getStart_time()));
                }
                if (condition.getEnd_time() != null) {
                    // The three-space gap is added only when both ends exist. Example: start 08:00
                    // and end 18:30 give begin 08:00, three spaces, end 18:30. Only an end time
                    // gives end 18:30 with no gap.
                    if (condition.getStart_time() != null) {
                        timeBuilder.append("   ");
                    }
                    timeBuilder.append(getString(R.string.end));
                    timeBuilder.append(" ");
                    timeBuilder.append(dateFormat.format(condition.getEnd_time()));
                }
            }

            // Day 0 shows the one-day string and never calls buildDaysText, so the bare "each"
            // prefix is never displayed.
            if (condition.getDay() == 0) {
                textDate.setText(getString(R.string.wifiplug_one_day));
            } else {
                StringBuilder weekBuilder = buildDaysText(condition);
                textDate.setText(weekBuilder.toString());
            }
            textTime.setText(timeBuilder.toString());
        } else {
            textDate.setVisibility(View.GONE);
            textTime.setVisibility(View.GONE);
        }

        if (condition.getType() == 0) {
            imgCondition.setImageResource(R.drawable.scene_btn_manual);
        } else if (condition.getType() == 1) {
            imgCondition.setImageResource(R.drawable.scene_btn_timing);
        } else if (condition.getRf_device_type() == 6) {
            imgCondition.setImageResource(R.drawable.scene_btn_body);
        } else if (condition.getRf_device_type() == 5) {
            imgCondition.setImageResource(R.drawable.scene_btn_general);
        } else if (condition.getRf_device_type() == 3) {
            imgCondition.setImageResource(R.drawable.scene_btn_door);
        } else if (condition.getRf_device_type() == 12) {
            imgCondition.setImageResource(R.drawable.scene_btn_gas);
        } else if (condition.getRf_device_type() == 11) {
            imgCondition.setImageResource(R.drawable.scene_btn_smoke);
        }
        // The mode label is set for every type, including manual, from the condition's rf device
        // name.
        textMode.setText(condition.getRf_device_name());
    }
}
