/*
 * Creates a scene from a template list. Choosing a template stores its image, default name and
 * image path, then a rename dialog calls createScene with the entered name. createScene numbers
 * the scene one above the highest existing number, saves it to the database and the in-memory
 * list, and makes it current. It then either attaches the remote named in the launching intent and
 * returns to the main screen, or opens machine type selection for the new scene.
 */
package com.ixtetro.icontrol;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnotra.db.helper.SceneDbHelper;
import com.elnotra.util.RemoteManager;
import com.elnotra.view.SceneRenameDialog;
import com.elnotra.view.SceneTemplateAdapter;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.remote.data.RemoteDataManager;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.Scene;

import java.util.List;
import java.util.Map;

public class AddSceneActivity extends IControlBaseActivity {
    private View contentView;

    private String defaultSceneName;

    /**
     * The three template fields are set each time a template is chosen and read when the rename
     * result creates the scene; imgPath is stored with that scene.
     */
    private Bitmap sceneBitmap;

    private String imgPath;

    @BindView(R.id.rlayout_left_btn)
    RelativeLayout mRlayoutLeftBtn;
    @BindView(R.id.txtview_title)
    TextView mTxtviewTitle;

    @BindView(R.id.rlayout_right_btn)
    RelativeLayout mRlayoutRightBtn;

    @BindView(R.id.listview_scene)
    ListView mListviewScene;


    private void initSceneList() {

        SceneTemplateAdapter sceneAdapter = new SceneTemplateAdapter(
                getApplicationContext());

        mListviewScene.setAdapter(sceneAdapter);

        // The fields are filled from the chosen map under "sceneImg", "defaultSceneName" and
        // "imgPath"; a missing key leaves its field null.
        sceneAdapter.setOnSceneChosenListener(new SceneTemplateAdapter.OnSceneChosenListener() {

            @Override
            public void onSceneChosen(Map<String, Object> scene) {

                sceneBitmap = (Bitmap) scene.get("sceneImg");

                defaultSceneName = (String) scene.get("defaultSceneName");

                imgPath = (String) scene.get("imgPath");

                SceneRenameDialog tipDialog = new SceneRenameDialog(AddSceneActivity.this);
                tipDialog.setDefaultName(defaultSceneName);
                tipDialog.setSceneImage(sceneBitmap);

                tipDialog.setOnRenameListener(new SceneRenameDialog.OnRenameListener() {
                    @Override
                    public void onRename(String name) {
                        createScene(name);
                    }
                });

                tipDialog.show();

            }
        });
    }


    /**
     * 根据输入的名称创建scene
     */
    private void createScene(String name) {
        Scene scene = new Scene();

        List<Scene> scenes = RemoteManager.getInstance().getScenes();
        if (scenes != null) {
            // Scenes numbered 0, 3 and 1 give 4, and an empty list gives 0, since maxNo starts at
            // -1.
            int maxNo = -1;
            for (Scene scenetemp : scenes) {
                if (scenetemp.getNo() > maxNo) {
                    maxNo = scenetemp.getNo();
                }
            }

            scene.setNo(maxNo + 1);
        }

        scene.setName(name);
        scene.setImg(imgPath);
        scene.setName(name);

        // The scene is saved first, then made current on the application and appended to
        // RemoteManager's in-memory list.
        new SceneDbHelper().saveScene(scene);
        application.setCurrentSceneNo(scene.getNo());
        RemoteManager.getInstance().getScenes().add(scene);

        // The room made for a remote (the matching screens' "intent_params_selected_remote_id")
        // takes it, as those screens add one to a room that exists, and the main screen shows it;
        // the adding flow's brand list and types close, as they do there.
        Remote remote = RemoteManager.getInstance().getRemoteById(getIntent().getStringExtra("intent_params_selected_remote_id"));
        if (remote != null) {
            RemoteManager.getInstance().addRemoteToScene(scene, remote);
            RemoteDataManager.INSTANCE.notifyDataChanged(2);
            application.saveRoomRemoteId(scene.getNo(), remote.getId());
            Intent main = new Intent(this, BaseRemoteActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing main screen forward and closes the
            // activities above it in the task.
            main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(main);
            if (BrandSelectActivity.instance != null) {
                BrandSelectActivity.instance.finish();
                BrandSelectActivity.instance = null;
            }
            if (MachineTypeSelectActivity.instance != null) {
                MachineTypeSelectActivity.instance.finish();
                MachineTypeSelectActivity.instance = null;
            }
            finish();
            return;
        }

        // Without a matching remote, the flow goes on to machine type selection, with the new
        // number as "intent_params_scene_id"; this activity closes on both paths.
        Intent it = new Intent(this, MachineTypeSelectActivity.class);
        it.putExtra("intent_params_scene_id", scene.getNo());
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
        finish();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("BaseActivity", "AddSceneActivity......onCreate.....");


        // isLoading comes from the base class; while it is true no layout is set or bound, and
        // onStart skips refreshViews as well.
        if (super.isLoading) {
            return;
        }

        setContentView(R.layout.add_scene);

        ButterKnife.bind(this);


        StatusBarUtil.apply(this);
        mTxtviewTitle.setText(R.string.public_add);

        mRlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        mRlayoutRightBtn.setVisibility(View.GONE);

        mListviewScene.setAdapter(new SceneTemplateAdapter(this));


        RemoteManager.getInstance().setSelection(null);


        // initSceneList replaces the adapter set just above with one that carries the
        // chosen-template listener.
        initSceneList();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the base class's database helper and the content view after the base teardown has
        // run.
        this.databaseHelper = null;

        contentView = null;
        Logger.trace("BaseActivity", "AddSceneActivity...onDestroy...");

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (super.isLoading) {
            return;
        }
        refreshViews();
    }

    @Override
    protected void initContentView() {

    }
}
