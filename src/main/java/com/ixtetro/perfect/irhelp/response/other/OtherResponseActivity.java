/*
 * Hosts the help-response screen and acts as the view for HelpResponsePresenterImpl. A
 * RecyclerView with an OtherResponseAdapter shows the help item, and the adapter's callbacks open
 * the picture preview, the reward dialog or the reward rules. Between onCreate and onDestroy the
 * activity is registered with EventBus and hands each Event to the presenter on the main thread.
 * The DIY button starts DIY only when an IR device that supports learning is present. The
 * progress, no-IR and rules dialogs are created lazily and reused, while the reward dialog is
 * rebuilt on each opening.
 */
package com.ixtetro.perfect.irhelp.response.other;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.db.DbManager;
import com.elnotra.dev.DeviceManager;
import com.elnotra.entity.CustomDialog;
import com.elnotra.util.DiyNoIrDialog;
import com.elnotra.util.DialogUtils;
import com.elnotra.util.LayoutUtils;
import com.elnotra.view.LoadingDialog;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.icontrol.BaseActivity;
import com.ixtetro.icontrol.DiyStepTwoActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.perfect.irhelp.response.HelpPicturePreviewActivity;
import com.ixtetro.perfect.irhelp.response.HelpResponseContract;
import com.ixtetro.perfect.irhelp.response.HelpResponsePresenterImpl;
import com.ixtetro.perfect.irhelp.test.response.RemoteTestMainActivity;
import com.ixtetro.remote.entity.Remote;

import java.util.ArrayList;
import java.util.List;

import model.ApplianceInfo;
import model.HelpItem;
import model.RewardUser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OtherResponseActivity extends BaseActivity implements HelpResponseContract.HelpResponseView {

    /**
     * Key the presenter reads to get the ApplianceInfo JSON for the help item.
     */
    public static final String EXTRA_IRHELP_INFO = "intent_param_irhelp_info";

    @BindView(R.id.recycler)
    RecyclerView recycler;

    OtherResponseAdapter adapter;
    RecyclerView.LayoutManager layoutManager;

    HelpResponseContract.HelpResponsePresenter presenter;
    LoadingDialog progressDialog;
    DiyNoIrDialog noIrDialog;

    Dialog rulesDialog;

    Dialog rewardDialog;
    /**
     * Amount chosen in the reward dialog; it is reset to 20 each time the dialog opens.
     */
    int rewardGold = 20;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ir_help_response);
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.color_f3f4f6));
        ButterKnife.bind(this);
        // Paired with unregister in onDestroy, so events reach the presenter only while the
        // activity exists.
        EventBus.getDefault().register(this);

        layoutManager = new LinearLayoutManager(this);

        // Created last because the constructor may call showHelpResponse and showProgress at once,
        // and those need the bound recycler and the layout manager.
        presenter = new HelpResponsePresenterImpl(this, getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        presenter.onEventMainThread(event);
    }

    @OnClick({R.id.img_close, R.id.btn_diy})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_close:
                onBackPressed();
                break;
            case R.id.btn_diy:
                // Both an IR device and learning support are required; if either is missing the
                // no-IR dialog is shown.
                if (DeviceManager.getInstance().hasIrDevice() && DeviceManager.getInstance().supportsLearning()) {
                    presenter.startDiy();
                } else {
                    showNoIrDialog();
                }
                break;
        }
    }

    @Override
    public void showHelpResponse(HelpItem helpResponse) {
        // The first call creates the adapter and wires its listener; later calls only hand the new
        // item to the existing adapter.
        if (adapter == null) {
            adapter = new OtherResponseAdapter(helpResponse);
            recycler.setAdapter(adapter);
            recycler.setLayoutManager(layoutManager);

            adapter.setOnResponseActionListener(new OtherResponseAdapter.OnResponseActionListener() {
                @Override
                public void onPicturesClick(ApplianceInfo helpInfo) {
                    List<String> pictures = new ArrayList<>();
                    // Only reward users with a non-empty picture are kept, in order. For example,
                    // pictures "a", "" and "b" give [a, b]. An empty result opens a blank preview,
                    // and a single picture hides the dots.
                    for (RewardUser rewardUser : helpInfo.getReward_users()) {
                        if (!TextUtils.isEmpty(rewardUser.getPic())) {
                            pictures.add(rewardUser.getPic());
                        }
                    }

                    onPicturesClicked(OtherResponseActivity.this, pictures);
                }

                @Override
                public void onRemoteTestClick(HelpItem response, int position) {
                }

                @Override
                public void onDiyClick(View view, ApplianceInfo helpInfo) {
                }

                @Override
                public void onRewardClick(HelpItem response) {
                    showRewardDialog(response);
                }

                @Override
                public void onRewardRulesClick() {
                    onRewardRulesClicked(OtherResponseActivity.this);
                }
            });

        } else {
            adapter.updateHelpItem(helpResponse);
        }
    }

    static void onPicturesClicked(OtherResponseActivity activity, List<String> pictures) {
        activity.openPicturePreview(pictures);
    }

    static void onRewardRulesClicked(OtherResponseActivity activity) {
        activity.showRewardRules();
    }

    private void openPicturePreview(List<String> pictures) {
        Intent intent = new Intent(this, HelpPicturePreviewActivity.class);
        // The cast holds because the only caller builds the list as an ArrayList.
        intent.putStringArrayListExtra(HelpPicturePreviewActivity.EXTRA_PIC, (ArrayList<String>) pictures);
        startActivity(intent);
    }

    private void openRemoteTest(HelpItem response, int position) {
        Intent intent = new Intent(this, RemoteTestMainActivity.class);
        intent.putExtra("intent_param_response_info", JSON.toJSONString(response));
        intent.putExtra("intent_param_index", position);

        startActivity(intent);
    }

    private void showRewardRules() {
        // Built once and reused; its close icon dismisses the same dialog instance.
        if (rulesDialog == null) {
            rulesDialog = new Dialog(this, R.style.Dialog_No_Bg);

            View view = LayoutInflater.from(this).inflate(R.layout.dialog_irhelp_reward_rules, null);

            view.findViewById(R.id.img_close).setOnClickListener((v) -> {
                rulesDialog.dismiss();
            });


            rulesDialog.setContentView(view);
        }
        // Avoids showing a dialog that is already on screen.
        if (!rulesDialog.isShowing()) {
            rulesDialog.show();
        }
    }

    @Override
    public void dismissRewardDialog() {
        // Null until the reward dialog has been opened once.
        if (rewardDialog != null && rewardDialog.isShowing()) {
            rewardDialog.dismiss();
        }
    }

    @Override
    public void showErrorMessage(int error_code) {
        DialogUtils.showNotEnoughGoldsandsDialog(this, error_code);
    }

    @Override
    public void showNoIrDialog() {
        if (noIrDialog == null) {
            noIrDialog = new DiyNoIrDialog(this);
        }
        if (!noIrDialog.isShowing()) noIrDialog.show();
    }

    @Override
    public void openDiyStep(ApplianceInfo applianceInfo) {
        Intent intent = new Intent(this, DiyStepTwoActivity.class);
        // The same appliance type is sent under two keys for DiyStepTwoActivity.
        intent.putExtra("intent_params_machine_type", applianceInfo.getAppliance_type());
        intent.putExtra("machineType", applianceInfo.getAppliance_type());
        intent.putExtra("ISNEWDIY", true);
        List<LayoutUtils.LayoutCounter> list = DbManager.getInstance().getLayoutCounters(applianceInfo.getAppliance_type());
        // When layout counters exist for the type, the first one's model id is preselected.
        if (list != null && list.size() > 0) {
            intent.putExtra("select_model_id", list.get(0).getModelId());
        }
        intent.putExtra("intent_params_scene_id", IControlApplication.peekInstance().getDisplayedSceneId());
        intent.putExtra("intent_params_diy_remote_for_commit", true);

        intent.putExtra("BrandId", applianceInfo.getBrand_id());
        intent.putExtra("Model", applianceInfo.getModel());
        startActivity(intent);
    }

    @Override
    public void showRewardDialog(HelpItem helpItem) {

        // The amount is reset and a new CustomDialog is built on each opening, so an earlier
        // choice is not kept.
        rewardGold = 20;

        rewardDialog = new CustomDialog(this);
        View rewardView = LayoutInflater.from(this).inflate(R.layout.dialog_irhelp_reward_more, null);

        Button btnConfirm = rewardView.findViewById(R.id.btn_confirm);
        ImageView imgAdd = rewardView.findViewById(R.id.img_add);
        ImageView imgMinus = rewardView.findViewById(R.id.img_minus);

        final TextView textGoldsand = rewardView.findViewById(R.id.text_goldsand);
        textGoldsand.setText("" + rewardGold);

        imgAdd.setOnClickListener((v) -> {
            // Each tap adds 10, with no upper bound.
            rewardGold += 10;
            textGoldsand.setText("" + rewardGold);
        });
        imgMinus.setOnClickListener((v) -> {
            // Minus steps down by 10 but never below 20, for example 40 to 30 to 20 to 20.
            if (rewardGold > 20) {
                rewardGold -= 10;
            } else {
                rewardGold = 20;
            }
            textGoldsand.setText("" + rewardGold);
        });

        btnConfirm.setOnClickListener((v) -> {
            presenter.submitReward(helpItem.getHelpInfo().getId(), rewardGold);
            // The dialog closes at once, so the presenter's later dismissRewardDialog finds it no
            // longer showing.
            rewardDialog.dismiss();

        });

        rewardDialog.setContentView(rewardView);
        rewardDialog.show();

    }

    @Override
    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showProgress() {
        // The loading dialog is created on first use and then reused for every later request.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
            progressDialog.setMessage(R.string.ott_loading);
        }
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    public void dismissProgress() {
        // The guard makes extra dismiss calls, such as those on failure paths, do nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void finishAfterAdd(Remote remote) {
        finish();
    }
}
