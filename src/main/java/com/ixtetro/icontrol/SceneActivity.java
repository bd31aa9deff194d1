/*
 * Lists the scenes kept by the remote manager and lets the user open one, add a new one, or edit
 * one through dialogs for default driver, rename and delete. initContentView runs from onStart, so
 * the adapter is rebuilt from the manager's current scene list each time the page becomes visible.
 * onResume, which comes after onStart, then reads the adapter's selected scene and saves it as the
 * displayed scene. Integer events from EventBus are passed to the adapter, and the adapter reports
 * edit requests through onEditSceneRequested. Deleting a scene sets editMode, which makes leaving
 * the page go to BaseRemoteActivity instead of returning a result.
 */
package com.ixtetro.icontrol;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnotra.SingleClickListener;
import com.elnotra.app.IControlApplication;
import com.elnotra.db.helper.SceneDbHelper;
import com.elnotra.dev.ConfigDevice;
import com.elnotra.dev.DeviceManager;
import com.elnotra.entity.CommonDialog;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.RemoteNameUtil;
import com.elnotra.view.DriverAdapter;
import com.elnotra.view.LoadingDialog;
import com.elnotra.view.RenameDialog;
import com.elnotra.view.SceneAdapter;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.icontrol.baseremote.DriveSettings;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.remote.entity.RemoteGroup;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SceneActivity extends IControlBaseActivity implements SceneAdapter.OnSceneActionListener {

    private final static String TAG10 = "SceneActivity";
    private final static int REQUEST_CODE_SCENE_ADD = 101;
    private final static int REQUEST_CODE_SCENE_EDIT = 102;

    private RelativeLayout rightBtnLayout;
    private ImageButton rightImageButton;
    private TextView rightTextButton;
    private TextView titleView;
    private ListView listView;
    SceneAdapter sceneAdapter;
    private List<RemoteGroup> scenes = null;
    /**
     * Scene number last read from the adapter in onResume; -1 means none. initContentView uses it
     * as the fallback scene and onDestroy resets it.
     */
    private int selectedSceneNo = -1;
    private LoadingDialog progressDialog;
    private SceneDbHelper sceneDbHelper;
    /**
     * Starts false and is set true after a scene is deleted; then the left button and Back reopen
     * BaseRemoteActivity with CLEAR_TOP.
     */
    private boolean editMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy so the subscriber method below only
        // receives events while this activity exists.
        EventBus.getDefault().register(this);

        Logger.log(TAG10, "onCreate.........SceneActivity");

        // While the base class reports it is loading, the layout, the add-scene receiver and the
        // DB helper are not set up.
        if (isLoading)
            return;
        setContentView(R.layout.layout_scene_manager);
        StatusBarUtil.applyStatusBar(this);
        this.registerAddSceneReceiver();
        sceneDbHelper = new SceneDbHelper();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        selectedSceneNo = -1;
    }

    /**
     * Receives Integer events on the main thread, so the adapter can be updated and redrawn here
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Integer event) {
        if (sceneAdapter != null) {
            sceneAdapter.onEventReceived(event);
            sceneAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Depends on onStart having already built sceneAdapter through initContentView.
        selectedSceneNo = sceneAdapter.getSelectedSceneNo();
        // Saves the adapter's selection as the displayed scene, so a later initContentView can
        // compare against it.
        IControlApplication.peekInstance().saveDisplayedSceneId(selectedSceneNo);
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.initContentView();
    }

    @Override
    protected void initContentView() {
        scenes = RemoteManager.getInstance().getRemoteGroups();
        int selectedId = IControlApplication.peekInstance().getDisplayedSceneId();
        // The displayed scene has no remotes: fall back to the previously selected scene
        if (selectedSceneNo >= 0) {
            for (RemoteGroup scene : scenes) {
                if (scene.getNo() == selectedId) {
                    if (scene.getRemotes() == null || scene.getRemotes().size() == 0) {
                        IControlApplication.peekInstance().saveDisplayedSceneId(selectedSceneNo);
                    }
                }
            }

        }

        RelativeLayout leftBtnLayout = (RelativeLayout) findViewById(R.id.rlayout_left_btn);
        leftBtnLayout.setOnClickListener(new SingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                if (editMode) {
                    Intent intent = new Intent(SceneActivity.this, BaseRemoteActivity.class);
                    // CLEAR_TOP brings an existing BaseRemoteActivity in the task to the front and
                    // finishes the activities above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    // Outside edit mode the caller gets RESULT_OK, which is different from the
                    // 2013 result sent when a scene is picked.
                    setResult(RESULT_OK);
                }
                SceneActivity.this.finish();
            }
        });

        rightBtnLayout = (RelativeLayout) findViewById(R.id.rlayout_right_btn);
        rightImageButton = (ImageButton) findViewById(R.id.imgbtn_right);
        rightTextButton = (TextView) findViewById(R.id.txtbtn_right);

        rightBtnLayout.setVisibility(View.VISIBLE);
        rightImageButton.setBackgroundResource(R.drawable.navbar_more_2);
        rightImageButton.setVisibility(View.VISIBLE);
        rightTextButton.setVisibility(View.GONE);

        titleView = (TextView) findViewById(R.id.txtview_title);
        titleView.setText(R.string.layout_scene_main_name);

        rightBtnLayout.setOnClickListener(new SingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                startActivity(new Intent(SceneActivity.this, AddSceneActivity.class));
            }
        });

        listView = (ListView) findViewById(R.id.listview_scene);
        // The adapter gets the application context and this activity as its action listener, which
        // is how edit requests arrive here.
        sceneAdapter = new SceneAdapter(getApplicationContext(), scenes, this);
        listView.setAdapter(sceneAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RemoteGroup sceneGroup = sceneAdapter.getItem(position);

                // Items that are null or have a negative number cannot be opened and are ignored.
                if (sceneGroup == null || sceneGroup.getNo() < 0) {
                    return;
                }

                // An empty scene cannot be shown, so it becomes the displayed scene and the user
                // is sent to pick a machine type to add a remote to it.
                if (sceneGroup.getRemotes().size() == 0) {
                    application.saveDisplayedSceneId(sceneGroup.getNo());
                    Intent intent = new Intent(SceneActivity.this, MachineTypeSelectActivity.class);
                    intent.putExtra("intent_params_scene_id", sceneGroup.getNo());
                    startActivity(intent);
                    DeviceManager.getInstance().updateScene(sceneGroup.getNo(), "0", true);
                } else {
                    application.saveDisplayedSceneId(sceneGroup.getNo());
                    // Result 2013 tells the caller a scene with remotes was chosen; the group is
                    // then selected in the manager after finish is requested.
                    setResult(2013);
                    SceneActivity.this.finish();
                    RemoteManager.getInstance().selectGroup(sceneGroup);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // In edit mode BaseRemoteActivity is restarted with CLEAR_TOP before the default back
        // handling runs.
        if (editMode) {
            Intent intent = new Intent(this, BaseRemoteActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            SceneActivity.this.finish();
        }
        super.onBackPressed();
    }

    /**
     * Built once when first needed and then reused; the three option views below belong to its
     * layout.
     */
    private CommonDialog editDialog;
    private TextView driverSettingsView, renameView, deleteView;
    private DriverAdapter driverAdapter;

    @Override
    public void onEditSceneRequested(final RemoteGroup scene, final Bitmap image) {
        showSceneEditDialog(scene, image);
    }

    /**
     * On confirm the scene is removed from the database, from the manager's list and from the
     * adapter, in that order. Cancel does nothing but close the dialog.
     */
    private void showDeleteSceneDialog(final RemoteGroup scene) {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        builder.setTitle(R.string.public_dialog_tittle_alarm);
        builder.setMessage(getString(R.string.SceneActivity_notice_delete_scene_confirm, RemoteNameUtil.formatName(SceneActivity.this, scene.getName())));
        builder.setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sceneDbHelper.deleteScene(scene);
                RemoteManager.getInstance().getRemoteGroups().remove(scene);
                onFakeStatusBarChanged(false);
                if (listView.getAdapter() != null) {
                    sceneAdapter = (SceneAdapter) listView.getAdapter();
                    sceneAdapter.removeScene(scene);
                    // With more than one scene left the list is just redrawn; otherwise the
                    // adapter returns to NORMAL mode and the right button is disabled.
                    if (sceneAdapter.getSceneCount() > 1) {
                        sceneAdapter.notifyDataSetChanged();
                    } else {
                        sceneAdapter.setMode(SceneAdapter.Mode.NORMAL);
                        rightBtnLayout.setEnabled(false);
                        rightTextButton.setText(R.string.public_edit);
                    }
                    // Marks the page as changed so that leaving it reopens BaseRemoteActivity.
                    editMode = true;
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(cancelButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * True only if this scene has remotes and no other scene, matched by number, has any. For
     * example, with A (two remotes) and B (none), A gives true and B gives false at once.
     */
    private boolean isLastSceneWithRemotes(RemoteGroup remoteGroup) {
        if (remoteGroup.getRemotes().size() == 0)
            return false;

        for (RemoteGroup scene : scenes) {
            if (remoteGroup.getNo() == scene.getNo())
                continue;
            if (scene.getRemotes().size() > 0)
                return false;
        }

        return true;
    }

    /**
     * Renames both the in-memory scene and its database row, then redraws the list.
     */
    private void showRenameDialog(final RemoteGroup scene, Bitmap image) {
        final RenameDialog dialog = new RenameDialog(this);
        dialog.setName(scene.getName());
        dialog.setOnRenameListener(new RenameDialog.OnRenameListener() {
            @Override
            public void onRename(String name) {
                scene.setName(name);
                sceneDbHelper.renameScene(scene, name);
                ((SceneAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        });
        dialog.show();
    }

    private void showDriverSelectDialog(final RemoteGroup scene) {
        final CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        builder.setTitle(R.string.default_driver_settings);

        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.default_driver_select_dialog, null);

        // This local list shadows the scene list field and holds only the driver choices.
        ListView listView = (ListView) contentView.findViewById(R.id.listviewDriver);
        driverAdapter = new DriverAdapter(this);
        listView.setAdapter(driverAdapter);

        // Preselects the driver currently saved for this scene number.
        ConfigDevice driverSetting = DriveSettings.getRoomDriveSetting(scene.getNo());
        driverAdapter.setDriver(driverSetting);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                driverAdapter.setSelected(position);

                // A tap saves the chosen driver for the scene right away and closes the dialog;
                // there is no separate confirm step.
                DriveSettings.setRoomDriveSetting(scene.getNo(), driverAdapter.getItem(position));
                builder.dismiss();
            }
        });

        builder.setView(contentView);
        builder.create().show();
    }

    /**
     * The dialog is built once, but its title and the three click listeners are set again on every
     * call so they act on the scene passed in this time.
     */
    private void showSceneEditDialog(final RemoteGroup scene, final Bitmap image) {
        if (editDialog == null) {
            CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View contentView = layoutInflater.inflate(R.layout.scene_edit_dialog, null);
            driverSettingsView = (TextView) contentView.findViewById(R.id.textviewDriverSettings);
            renameView = (TextView) contentView.findViewById(R.id.textviewRename);
            deleteView = (TextView) contentView.findViewById(R.id.textviewDelete);

            builder.setView(contentView);
            editDialog = builder.create();
        }
        editDialog.setTitle(getString(R.string.edit_which_scene, scene.getName()));

        driverSettingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editDialog.dismiss();
                showDriverSelectDialog(scene);
            }
        });
        renameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editDialog.dismiss();
                Bitmap newImage = image;
                showRenameDialog(scene, newImage);
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete confirmation is opened first and then the edit dialog is closed; the
                // scene is removed only if the user confirms.
                showDeleteSceneDialog(scene);
                editDialog.dismiss();
            }
        });
        editDialog.show();
    }
}
