/*
 * Shows all scenes in a two-column grid and pinned top scenes in a four-column grid, both through
 * SmartScenesAdapter. It implements the main view contract. One shared ItemListener forwards taps
 * from either grid to SmartSceneMainPresenter, and the presenter calls back to fill the lists,
 * switch edit mode, show progress, toasts or dialogs, and open other activities. onCreateView
 * binds the views, registers with EventBus, creates the presenter and calls loadScenes last.
 * EventBus events reach the presenter on the main thread, and onDestroyView unregisters and drops
 * the loading dialog.
 */
package com.ixtetro.smartscene.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.entity.CommonDialog;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.view.LoadingDialog;
import com.ixtetro.icontrol.R;
import com.ixtetro.smartscene.ability.SmartSceneAbilityActivity;
import com.ixtetro.smartscene.addscene.SmartSceneAddActivity;
import com.ixtetro.smartscene.bean.SmartScene;
import com.ixtetro.smartscene.bean.SceneItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SmartSceneMainFragment extends Fragment implements SmartSceneMainContract.View {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private LoadingDialog progressDialog;

    SmartSceneMainContract.Presenter presenter;
    SmartScenesAdapter sceneAdapter;
    SmartScenesAdapter topSceneAdapter;
    SmartScenesAdapter.ItemListener itemListener;
    RecyclerView.LayoutManager sceneLayoutManager;
    RecyclerView.LayoutManager topLayoutManager;

    @BindView(R.id.rlayout_left_btn)
    RelativeLayout rlayoutLeftBtn;
    @BindView(R.id.scenes)
    RecyclerView scenes;
    @BindView(R.id.top_scenes)
    RecyclerView topScenes;
    @BindView(R.id.top_text_desc)
    TextView top_text_desc;
    @BindView(R.id.rlayout_right_btn)
    RelativeLayout rlayoutRightBtn;
    @BindView(R.id.txtview_title)
    TextView txtviewTitle;
    @BindView(R.id.txtbtn_right)
    TextView txtbtnRight;
    @BindView(R.id.imgbtn_right)
    ImageButton imgbtnRight;

    /**
     * Does nothing when no dialog was created or it is not showing.
     */
    private void dismissProgressDialog() {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Creates one non-cancelable dialog on first use and reuses it, updating the message each call
     * and showing it only if hidden.
     */
    private void showProgressDialog(int type) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getActivity(), R.style.CustomProgressDialog);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(type);

        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void updateTopVisibility(boolean editMode, boolean with_top_scenes) {
        topScenes.setVisibility(with_top_scenes ? View.VISIBLE : View.GONE);
        top_text_desc.setVisibility(with_top_scenes ? View.GONE : View.VISIBLE);
        top_text_desc.setText(editMode ? R.string.none_smartscene_click : R.string.none_smartscene_long_click);
    }

    @Override
    public void refreshAdapters() {
        // Reloads every row in both grids.
        sceneAdapter.notifyDataSetChanged();
        topSceneAdapter.notifyDataSetChanged();
    }

    @Override
    public void showControlFail() {
        dismissProgressDialog();
        Toast.makeText(getActivity(), getString(R.string.ixtetro_wifiplug_plugs_control_fail), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showProgress(int style) {
        showProgressDialog(style);
    }

    @Override
    public void openSmartSceneAbility() {
        Intent intent = new Intent(getActivity(), SmartSceneAbilityActivity.class);
        startActivity(intent);
    }

    @Override
    public void setSceneList(List<SceneItem> scenes) {
        sceneAdapter.setData(scenes);
    }

    @Override
    public void showControlOk() {
        dismissProgressDialog();
        Toast.makeText(getContext(), getString(R.string.ixtetro_wifiplug_plugs_control_ok), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void openAddScene(SmartScene smartScene) {
        Intent intent = new Intent(IControlApplication.getApp(), SmartSceneAddActivity.class);
        if (smartScene != null) {
            intent.putExtra("intent_param_scene", JSON.toJSONString(smartScene));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onProgressUpdate(int percent) {

    }

    @Override
    public void setTopSceneList(List<SceneItem> topScenes) {
        topSceneAdapter.setData(topScenes);
    }

    @Override
    public void openNewScene() {
        // Records the page event, then opens the add screen with no scene extra.
        StatisticsUtil.onSmartScenePageEvent("新建智能场景");
        Intent intent = new Intent(getActivity(), SmartSceneAddActivity.class);
        startActivity(intent);
    }

    @Override
    public void goBack() {
        getActivity().onBackPressed();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString(ARG_PARAM1);
            String mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_smart_scene_main, container, false);
        // Views must be bound before the setup below uses them.
        ButterKnife.bind(this, view);
        // This registration is paired with the unregister in onDestroyView, so each created view
        // registers exactly once.
        EventBus.getDefault().register(this);
        // A new presenter is made for every view, replacing any set through setPresenter.
        presenter = new SmartSceneMainPresenter(this);

        // Starts in normal mode with the sync image showing and the finish text hidden;
        // setEditMode swaps the two.
        txtbtnRight.setVisibility(View.GONE);
        txtbtnRight.setText(R.string.public_finish);
        imgbtnRight.setVisibility(View.VISIBLE);
        txtviewTitle.setText(R.string.smart_scene);
        rlayoutRightBtn.setVisibility(View.VISIBLE);
        imgbtnRight.setBackgroundResource(R.drawable.navbar_wifiplug_sync);

        sceneLayoutManager = new GridLayoutManager(getActivity(), 2);   //弄成两列显示
        topLayoutManager = new GridLayoutManager(getActivity(), 4);    //成了四列显示

        scenes.setLayoutManager(sceneLayoutManager);
        topScenes.setLayoutManager(topLayoutManager);

        // Both adapters start empty, and the true flag marks the adapter for the top grid.
        sceneAdapter = new SmartScenesAdapter(new ArrayList<>(), false);    //所有的scene集合
        topSceneAdapter = new SmartScenesAdapter(new ArrayList<>(), true);  //集成在首页的

        // Both adapters share this one listener, so a tap in either grid reaches the same
        // presenter calls.
        itemListener = new SmartScenesAdapter.ItemListener() {
            @Override
            public void onRemoveTopScene(SceneItem scene) {
                presenter.removeTopScene(scene);
            }

            @Override
            public void onAddScene() {
                presenter.addScene();
            }

            @Override
            public void onEnterEditMode() {
                presenter.setEditMode(true);
            }

            @Override
            public void onAddTopScene(SceneItem sceneItem) {
                presenter.addTopScene(sceneItem);
            }

            @Override
            public void onExecuteScene(SceneItem sceneItem) {
                presenter.executeScene(sceneItem);
            }

            @Override
            public void onEditScene(SmartScene smartScene) {
                presenter.editScene(smartScene);
            }
        };

        sceneAdapter.setItemListener(itemListener);
        topSceneAdapter.setItemListener(itemListener);
        scenes.setAdapter(sceneAdapter);    //设置适配器，包括完整的场景数据

        // The white divider is added only to the full scene grid.
        com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration divider = new com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration.Builder(getContext())
                .color(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.white))
                .sizeResId(R.dimen.divider_height_scene).build();
        scenes.addItemDecoration(divider);
        topScenes.setAdapter(topSceneAdapter);//设置适配器，主页中的场景数据
        // Called last, after both adapters are attached, so the loaded lists land in them.
        presenter.loadScenes();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        dismissProgressDialog();
        // Clearing the dialog makes the next showProgressDialog build a new one for the current
        // activity.
        progressDialog = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        presenter.onEventMainThread(event);
    }

    @Override
    public void showToast(String error) {
        // Skips the toast once the fragment is detached, when getActivity could be null.
        if (isAdded()) {
            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setEditMode(boolean editMode) {  //设置编辑模式
        sceneAdapter.setEditMode(editMode);   //设置当前adapter是否为edit模式
        topSceneAdapter.setEditMode(editMode);
        if (topSceneAdapter.getItemCount() <= 0) {
            updateTopVisibility(editMode, false);
        } else {
            updateTopVisibility(editMode, true);
        }
        txtbtnRight.setVisibility(editMode ? View.VISIBLE : View.GONE);
        imgbtnRight.setVisibility(editMode ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setPresenter(SmartSceneMainContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @OnClick({R.id.rlayout_left_btn, R.id.rlayout_right_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rlayout_left_btn:
                presenter.handleBack();
                break;
            case R.id.rlayout_right_btn:
                presenter.handleRightAction();
                break;
            default:
                break;
        }
    }

    @Override
    public void showNotConfiguredDialog(SmartScene smartScene) {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(getActivity());
        builder.setTitle(R.string.public_dialog_tittle_notice);
        builder.setMessage(String.format(getString(R.string.smartscene_not_already), smartScene.getName()));
        builder.setPositiveButton(R.string.go_config, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StatisticsUtil.onSmartScenePageEvent("新建智能场景");
                openAddScene(smartScene);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Stores both strings as arguments, which onCreate reads back.
     */
    public static SmartSceneMainFragment newInstance(String param1, String param2) {
        SmartSceneMainFragment fragment = new SmartSceneMainFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
}
