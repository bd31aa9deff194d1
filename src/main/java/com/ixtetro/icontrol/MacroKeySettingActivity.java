/*
 * Builds a macro key from keys picked on the current scene's remotes and returns it as JSON to the
 * screen that started it. onCreate binds the views in initContentView and then opens the key
 * picker dialog at once. Because of that order, the list adapter, empty notice and add button
 * exist before the dialog's OK button can run. Each confirmed pick is added to MacroKeyListAdapter
 * unless it is already there. Finishing checks that at least one key was picked and a valid name
 * was entered, then builds a new RemoteKey of type -90 whose infrared data comes from the adapter.
 */
package com.ixtetro.icontrol;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.elnotra.SingleClickListener;
import com.elnotra.db.DbManager;
import com.elnotra.entity.CommonDialog;
import com.elnotra.util.RemoteManager;
import com.elnotra.view.DialogViewMacroKey;
import com.elnotra.view.MacroKeyListAdapter;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.local.LocalIrDb;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;
import com.ixtetro.remote.entity.Scene;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class MacroKeySettingActivity extends IControlBaseActivity {

    /**
     * Bundle key under which the finished macro key is returned as a fastjson string.
     */
    public static final String MACRO_KEY_JSON_EXTRA = "intent.data.key.macro_key_json";

    private TextView titleText;

    private EditText nameEdit;

    private ImageButton addButton;

    private View emptyNoticeView;

    private DialogViewMacroKey macroKeyDialogView;

    private CommonDialog keyDialog;

    private MacroKeyListAdapter keyAdapter;

    /**
     * Current scene from RemoteManager; its remotes feed both the picker dialog and the label map
     * for the list.
     */
    private Scene scene;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("BaseActivity", "onCreate.........MacroKeySettingActivity");
        if (isLoading) {
            return;
        }

        setContentView(R.layout.layout_macro_key_setting);
        StatusBarUtil.apply(this);

        // Read again at the start of initContentView; showAddKeyDialog hands this same scene to
        // the dialog view.
        scene = RemoteManager.getInstance().getCurrentScene();

        initContentView();

        // Runs after initContentView because the dialog's OK handler uses keyAdapter,
        // emptyNoticeView and addButton.
        showAddKeyDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 显示选择遥控器及其按钮的对话框
     */
    private void showAddKeyDialog() {

        Logger.log("BaseActivity", "showAddKeyDialog...............显示选择遥控器及其按钮的对话框");
        // The dialog and its view are built once and reused on later calls, so the dialog view
        // keeps the scene it was created with.
        if (keyDialog == null) {

            CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
            macroKeyDialogView = new DialogViewMacroKey(this, scene);
            builder.setView(macroKeyDialogView);
            builder.setTitle(R.string.macro_key_setting_add_title);
            builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Any confirmed pick hides the empty notice; a key the adapter already holds
                    // is rejected with a toast instead of being added twice.
                    RemoteKey key = macroKeyDialogView.getSelectedKey();
                    emptyNoticeView.setVisibility(View.GONE);
                    if (keyAdapter.containsKey(key)) {
                        Toast.makeText(MacroKeySettingActivity.this, R.string.toast_repeat_key, Toast.LENGTH_SHORT).show();
                    } else {
                        keyAdapter.addKey(key);
                        addButton.setVisibility(View.VISIBLE);
                    }

                    dialog.cancel();
                }
            });

            builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            keyDialog = builder.create();
        }

        // Prevents showing the same dialog twice when an add button is tapped while it is already
        // open.
        if (!keyDialog.isShowing()) {
            keyDialog.show();
        }
    }

    @Override
    protected void initContentView() {

        scene = RemoteManager.getInstance().getCurrentScene();

        // 初始化标题栏
        titleText = (TextView) findViewById(R.id.txtview_title);
        titleText.setText(R.string.macro_key_setting);

        findViewById(R.id.rlayout_left_btn).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The title-bar back button returns RESULT_CANCELED with no data.
                setResult(RESULT_CANCELED);
                MacroKeySettingActivity.this.finish();
            }
        });

        emptyNoticeView = findViewById(R.id.rlayout_macro_key_empty_notice);

        findViewById(R.id.btn_finish_setting).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Checks run in order: at least one key, then a non-blank name, then allowed
                // characters. The first failure shows its toast and stops.
                if (keyAdapter.getCount() == 0) {
                    Toast.makeText(MacroKeySettingActivity.this.getApplicationContext(),
                            R.string.macro_key_setting_empty_notice, Toast.LENGTH_SHORT).show();
                    return;
                }
                Editable text = nameEdit.getText();
                if (text == null || text.toString().trim().equals("")) {
                    Toast.makeText(MacroKeySettingActivity.this.getApplicationContext(),
                            R.string.macro_key_setting_name_notice, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The untrimmed text must be one or more characters, none of them a caret, double
                // quote, single quote, pipe, @, &, !, % or question mark. Example: "TV on" passes,
                // "TV&DVD" fails.
                if (!text.toString().matches("[^\\^\"^'^|^@^&^!^%^?]+")) {
                    Toast.makeText(MacroKeySettingActivity.this.getApplicationContext(),
                            R.string.SceneActivity_notice_rename_scene_input_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The macro key belongs to RemoteManager's current remote, not to the scene.
                Remote remote = RemoteManager.getInstance().getCurrentRemote();
                RemoteKey key = new RemoteKey();
                // Gets a fresh id from LocalIrDb and type -90, which MbConfigIrChooseKeyActivity
                // lists only when infrared data is present. The stored name is trimmed, so "  TV
                // on " becomes "TV on".
                key.setId(LocalIrDb.nextId());
                key.setType(-90);
                key.setName(text.toString().trim());
                key.setRemote_id(remote.getId());
                // The adapter turns the picked keys into this key's infrared list, and receives
                // the key after its id and remote id are set.
                key.setInfrareds(keyAdapter.buildInfrareds(key));

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString(MACRO_KEY_JSON_EXTRA, JSON.toJSONString(key));
                intent.putExtras(bundle);
                // The result code is NormalIrRemoteFragment.REQUEST_MACRO_KEY, so the caller must
                // compare resultCode to that constant to get the JSON.
                setResult(NormalIrRemoteFragment.REQUEST_MACRO_KEY, intent);
                MacroKeySettingActivity.this.finish();
            }
        });
        addButton = (ImageButton) findViewById(R.id.imgbtn_macro_key_setting_add);
        addButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                showAddKeyDialog();
            }
        });
        findViewById(R.id.imgbtn_macro_key_empty_notice_add).setOnClickListener(new SingleClickListener() {

            @Override
            public void onSingleClick(View view) {
                showAddKeyDialog();
            }
        });

        ListView view = (ListView) findViewById(R.id.listview_macro_key_seleted_keys);
        Map<String, String> remoteMap = new HashMap<>();
        // Maps each remote id to its display label for the list rows; null entries are skipped,
        // and a repeated id keeps the last label.
        for (Remote remote : scene.getRemotes()) {
            if (remote == null) {
                continue;
            }
            remoteMap.put(remote.getId(), DbManager.getInstance().getRemoteLabel(remote));
        }
        // The list view is passed in a SoftReference, so the adapter does not hold it strongly.
        keyAdapter = new MacroKeyListAdapter(getApplicationContext(),
                new SoftReference<ListView>(view), remoteMap);
        view.setAdapter(keyAdapter);

        nameEdit = (EditText) findViewById(R.id.edittext_macro_key_setting_name);
    }
}
