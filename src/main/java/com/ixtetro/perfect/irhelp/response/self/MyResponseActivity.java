/*
 * Shows the current user's own help request for a remote: a header with the appliance's brand,
 * type, model and the sand reward this user offered, then the list of responses, each opening a
 * test screen when tapped. The activity is the view half of a presenter contract. onCreate builds
 * the list adapter and then the presenter, and the presenter fills the screen through
 * showHelpResponse, the progress methods and toasts. Tapping the reward-more button asks the
 * presenter to show the reward dialog, and the dialog built in showRewardDialog sends the chosen
 * amount back through presenter.submitReward.
 */
package com.ixtetro.perfect.irhelp.response.self;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.elnotra.entity.CustomDialog;
import com.elnotra.util.BrandUtil;
import com.elnotra.util.DialogUtils;
import com.elnotra.util.UserDataManager;
import com.elnotra.util.RemoteNameUtil;
import com.elnotra.view.LoadingDialog;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.database.DatabaseManager;
import com.ixtetro.icontrol.BaseActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.baseremote.RemoteIconLoader;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.perfect.irhelp.response.HelpResponseContract;
import com.ixtetro.perfect.irhelp.response.HelpResponsePresenterImpl;
import com.ixtetro.perfect.irhelp.test.response.RemoteTestMainActivity;
import com.ixtetro.remote.entity.Remote;

import model.ApplianceInfo;
import model.RewardUser;
import model.HelpItem;

public class MyResponseActivity extends BaseActivity implements HelpResponseContract.HelpResponseView{
    @BindView(R.id.img_back)
    ImageView imgBack;

    @BindView(R.id.img_machine_type)
    ImageView imgMachineType;

    @BindView(R.id.text_name)
    TextView textName;

    @BindView(R.id.text_serial)
    TextView textSerial;

    @BindView(R.id.text_reward)
    TextView textReward;

    /**
     * Amount shown in the reward dialog, reset to 20 each time the dialog opens and changed in
     * steps of 10 by its buttons.
     */
    int rewardSand = 20;
    /**
     * Evaluated once when the activity instance is created, so a language change while it lives is
     * not picked up; onResume uses it to show or hide the sand section.
     */
    boolean sandEnabled = Language.getCurrent() == Language.SIMPLIFIED_CHINESE;

    @BindView(R.id.rlayout_remote_info)
    RelativeLayout rlayoutRemoteInfo;

    @BindView(R.id.llayout_top)
    LinearLayout llayoutTop;

    @BindView(R.id.text_title)
    TextView textTitle;

    @BindView(R.id.recycler_diy_remotes)
    RecyclerView recyclerDiyRemotes;

    @BindView(R.id.llayout_remotes)
    LinearLayout llayoutRemotes;

    @BindView(R.id.llayout_none)
    LinearLayout llayoutNone;

    @BindView(R.id.llayout_sand)
    View llayoutSand;

    RecyclerView.LayoutManager layoutManager;

    MyResponseRemotesAdapter adapter;

    HelpResponseContract.HelpResponsePresenter presenter;

    public static final String EXTRA_RESPONSE = "intent_param_response";

    public static final String EXTRA_IRHELP_ID = "intent_param_irhelpe_id";

    /**
     * Kept as a field so that dismissRewardDialog can close the dialog from outside it.
     */
    Dialog rewardDialog;

    /**
     * Created lazily on the first showProgress and reused afterwards.
     */
    LoadingDialog progressDialog;

    @Override
    public void showRewardDialog(final HelpItem helpInfo) {
        // Starts every dialog at 20 rather than at the amount left from an earlier opening.
        rewardSand = 20;
        rewardDialog = new CustomDialog(MyResponseActivity.this);
        final View v = LayoutInflater.from(MyResponseActivity.this).inflate(R.layout.dialog_irhelp_reward_more, null);
        Button btnConfirm = (Button) v.findViewById(R.id.btn_confirm);
        ImageView imgAdd = (ImageView) v.findViewById(R.id.img_add);
        ImageView imgMinus = (ImageView) v.findViewById(R.id.img_minus);
        final TextView textGoldsand = (TextView) v.findViewById(R.id.text_goldsand);
        textGoldsand.setText(rewardSand + "");
        // Each tap adds 10 with no upper limit: from 20, three taps give 50.
        imgAdd.setOnClickListener(view -> {
            rewardSand += 10;
            textGoldsand.setText(rewardSand + "");
        });
        // the reward never goes below 20
        imgMinus.setOnClickListener(view -> {
            if (rewardSand > 20) {
                rewardSand = rewardSand - 10;
            } else {
                rewardSand = 20;
            }
            textGoldsand.setText(rewardSand + "");
        });
        // Sends the id of the help request and the amount currently shown, then closes the dialog.
        btnConfirm.setOnClickListener(view -> {
            presenter.submitReward(helpInfo.getHelpInfo().getId(), rewardSand);
            rewardDialog.dismiss();
        });
        rewardDialog.setContentView(v);
        rewardDialog.show();
    }

    @Override
    public void showToast(String text) {

        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showProgress() {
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
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void openDiyStep(ApplianceInfo applianceInfo) {

    }

    @Override
    public void showNoIrDialog() {

    }


    @Override
    public void finishAfterAdd(Remote remote) {

    }

    @Override
    public void dismissRewardDialog() {
        if (rewardDialog != null && rewardDialog.isShowing()) {
            rewardDialog.dismiss();
        }
    }

    @Override
    public void showErrorMessage(int msgId) {

        // msgId is a string resource shown inside the not-enough-goldsands dialog.
        DialogUtils.showNotEnoughGoldsandsDialog(this, msgId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_response);
        // Binding must follow setContentView, since the bound views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.color_494c5a));
        layoutManager = new LinearLayoutManager(this);
        // The adapter starts with no data, and showHelpResponse supplies it later; a tap on a
        // response arrives with the item and its position and opens the test screen.
        adapter = new MyResponseRemotesAdapter(null, (helpItem, index) -> {
            startRemoteTest(helpItem, index);
        });

        recyclerDiyRemotes.setLayoutManager(layoutManager);
        recyclerDiyRemotes.setAdapter(adapter);
        // Built last so that the views and adapter already exist if the presenter calls back into
        // this view at once; it also receives the launching Intent.
        presenter = new HelpResponsePresenterImpl(this, getIntent());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the list on each return to the screen, for example when coming back from the
        // test activity.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        llayoutSand.setVisibility(sandEnabled ? View.VISIBLE : View.GONE);
    }

    private void startRemoteTest(final HelpItem item, int index) {
        Intent intent = new Intent(MyResponseActivity.this, RemoteTestMainActivity.class);
        // The whole help item travels as a fastjson string; the extra keys are literals that the
        // test activity has to read under the same names.
        intent.putExtra("intent_param_response_info", JSON.toJSONString(item));
        intent.putExtra("intent_param_index", index);
        startActivity(intent);
    }

    @Override
    public void showHelpResponse(HelpItem helpItem) {
        adapter.setResponseInfo(helpItem);
        // A second refresh is posted to run 200 ms later on the main thread, through the name
        // view's message queue.
        textName.postDelayed(new Runnable() {
            @Override
            public void run() {

                adapter.notifyDataSetChanged();
            }
        }, 200);
        // The brand name is looked up in the local database by brand id and localised to the
        // current language.
        String brand = BrandUtil.getBrandName(DatabaseManager.getInstance().getBrand(helpItem.getHelpInfo().getBrand_id()), Language.getCurrentLanguage());

        String type = RemoteNameUtil.getTypeName(helpItem.getHelpInfo().getAppliance_type());
        textName.setText(brand + " " + type);
        textSerial.setText(helpItem.getHelpInfo().getModel());
        imgMachineType.setImageResource(RemoteIconLoader.getMachineTypeIcon(helpItem.getHelpInfo().getAppliance_type(), false));

        // the reward the current user offered for this request, if any
        RewardUser rewardUser = null;
        // Scans the reward users for the logged-in user's id and stops at the first match; with no
        // match the reward text keeps whatever it showed before.
        for (RewardUser ru : helpItem.getHelpInfo().getReward_users()) {
            if (ru.getUser_id() == UserDataManager.getInstance().getCurrentUser().getId()) {
                rewardUser = ru;
                break;
            }
        }
        if (rewardUser != null) {
            textReward.setText(getString(R.string.unit_gold_to_load, rewardUser.getSand() + ""));
        }
        // A null or empty response list shows the empty-state layout; otherwise the title carries
        // the count, so 3 responses put 3 into the irhelp_diy_help_num string.
        if (helpItem.getResponses() == null || helpItem.getResponses().isEmpty()) {
            llayoutRemotes.setVisibility(View.GONE);
            llayoutNone.setVisibility(View.VISIBLE);
        } else {
            llayoutNone.setVisibility(View.GONE);
            llayoutRemotes.setVisibility(View.VISIBLE);
            textTitle.setText(getString(R.string.irhelp_diy_help_num, helpItem.getResponses().size()));
        }
    }

    @OnClick({R.id.img_back, R.id.btn_reward_more})
    public void onViewClicked(View view) {
        // Both ids are wired to this method by the binding class; the reward button only asks the
        // presenter to show the dialog.
        switch (view.getId()) {
            case R.id.img_back:
                onBackPressed();
                break;
            case R.id.btn_reward_more:
                presenter.showRewardDialog();
                break;
        }
    }
}
