/*
 * Lets the user page through candidate remotes in a ViewPager and mark the one shown as working or
 * not, with the decisions left to a presenter built from the launching Intent. The presenter
 * reports back through the view callbacks: the candidate list, completeness text, loading state,
 * test results and the remote to keep. Swiping a page calls selectResponse. The invalid button
 * calls runTest with the current page index directly, and the valid button does so only through a
 * confirmation dialog. addRemote stores the kept remote, then either hands it to scene creation or
 * adds it to the current scene and returns to the remote screen.
 */
package com.ixtetro.perfect.irhelp.test.response;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.IControlApplication;
import com.elnotra.db.DbManager;
import com.elnotra.dev.IrDeviceManager;
import com.elnotra.entity.AppDialog;
import com.elnotra.util.DeviceHintUtil;
import com.elnotra.util.SceneHelper;
import com.elnotra.view.LoadingDialog;
import com.elnotra.widget.statusbar.StatusBarHelper;
import com.ixtetro.icontrol.AddSceneActivity;
import com.ixtetro.icontrol.BaseActivity;
import com.ixtetro.icontrol.BaseRemoteActivity;
import com.ixtetro.icontrol.IControlBaseActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.perfect.irhelp.test.RemoteTestFragment;
import com.ixtetro.perfect.irhelp.test.RemoteTestContract;
import com.ixtetro.perfect.irhelp.test.TestPresenterImpl;
import com.ixtetro.remote.data.RemoteDataManager;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.Scene;

import java.util.ArrayList;
import java.util.List;

import model.RemoteTestItem;

public class RemoteTestMainActivity extends BaseActivity implements RemoteTestContract.RemoteTestView {

    public static final String EXTRA_RESPONSE_INFO = "intent_param_response_info";
    public static final String EXTRA_INDEX = "intent_param_index";

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.text_completness)
    TextView textCompletness;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.btn_invalid)
    Button btnInvalid;
    @BindView(R.id.btn_valid)
    Button btnValid;

    /**
     * The adapter starts with an empty list and gets its data only from showResponses; both
     * dialogs stay null until first needed and are then reused.
     */
    RemoteTestPagerAdapter adapter;
    RemoteTestContract.RemoteTestPresenter presenter;
    Dialog confirmDialog;
    LoadingDialog loadingDialog;

    /*
        确认当前遥控器有效的弹窗
     */
    private void showConfirmDialog() {
        // The dialog is built on the first valid tap only. Its OK button does not dismiss it; it
        // closes later through onTestFinished.
        if (confirmDialog == null) {
            confirmDialog = new Dialog(this, R.style.Dialog_No_Bg);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_irhelp_response_confirm, null);
            final Button btnCancel = view.findViewById(R.id.btn_cancel);
            Button btnOk = view.findViewById(R.id.btn_ok);
            btnCancel.setOnClickListener(v -> confirmDialog.dismiss());
            // The page index is read when OK is tapped, so the test applies to whichever remote is
            // showing at that moment.
            btnOk.setOnClickListener(v -> presenter.runTest(viewpager.getCurrentItem(), true));
            confirmDialog.setContentView(view);
        }
        // Repeated taps on the valid button reuse the one dialog without stacking a second copy.
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }


    @Override
    public void showRemote(Remote targetRemote) {
        // The completeness number gets a percent sign before it goes into the format string, so 80
        // is passed as "80%".
        textCompletness.setText(getString(R.string.remote_completeness_reverse, targetRemote.getCompleteness() + "%"));
    }

    /*
        关闭确认弹窗
     */
    @Override
    public void onTestFinished() {
        // The dialog may never have been created, because the valid button was never pressed;
        // addRemote also comes through here.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }

    @Override
    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoading() {
        if (loadingDialog == null) {
            // The loading dialog cannot be cancelled, so it stays up until the presenter calls
            // hideLoading.
            loadingDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
            loadingDialog.setMessage(R.string.ott_loading);
            loadingDialog.setCancelable(false);
        }
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /*
        浏览遥控器控件
     */
    @Override
    public void showResponses(List<RemoteTestItem> responseList, int targetIndex) {
        // The whole list is swapped and the pager is told to refresh. The smooth scroll that
        // follows fires onPageSelected when the page actually changes, which reports the selection
        // back to the presenter.
        adapter.setRemotes(responseList);
        viewpager.setCurrentItem(targetIndex, true);
    }

    @Override
    public void onAllTested() {
        showToast(getString(R.string.diy_test_no_more_remotes));
        finish();
    }

    /*
        添加监听事件
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_test);
        StatusBarHelper.setColor(this, ContextCompat.getColor(this, R.color.color_494c5a));
        ButterKnife.bind(this);
        // With an empty list, getCount returns 0, so the pager shows nothing until the presenter
        // supplies items.
        adapter = new RemoteTestPagerAdapter(getSupportFragmentManager(), new ArrayList<>());
        viewpager.setAdapter(adapter);
        // The presenter gets this activity as its view and the launch Intent as its input, after
        // the pager and adapter are already in place.
        presenter = new TestPresenterImpl(this, getIntent());
        // This listener is added after the presenter exists, so onPageSelected never sees a null
        // presenter.
        viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                presenter.selectResponse(position);
            }
        });
        // Three pages on each side of the current one stay created instead of being torn down
        // while swiping.
        viewpager.setOffscreenPageLimit(3);
    }

    @Override
    protected void onResume() {
        super.onResume();


        // The IR device is checked on every resume, so the hint shows again each time the user
        // comes back while it is still not ready.
        if (!IrDeviceManager.getInstance().isReady()) {
            DeviceHintUtil.showHint(this);
        }
    }

    @OnClick({R.id.img_back, R.id.btn_invalid, R.id.btn_valid})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                onBackPressed();
                break;
            case R.id.btn_invalid:
                // Marking a remote invalid needs no confirmation, unlike the valid path.
                presenter.runTest(viewpager.getCurrentItem(), false);
                break;
            case R.id.btn_valid:
                showConfirmDialog();
                break;
        }
    }

    @Override
    public void addRemote(Remote targetRemote) {
        // The confirm dialog is closed before any navigation below, which may finish this
        // activity.
        onTestFinished();
        DbManager dbManager = DbManager.getInstance();
        //新建遥控器
        dbManager.insertRemote(targetRemote, false);
        dbManager.updateRemote(targetRemote);
        //查询场景
        Scene targetScene = SceneHelper.getInstance().getCurrentScene();
        // A null remote, or one with no keys, skips all scene handling, and the activity stays
        // open.
        if (targetRemote != null && targetRemote.getKeys() != null && !targetRemote.getKeys().isEmpty()) {
            // With no current scene, the remote goes to AddSceneActivity both as an id extra and
            // as the pending remote held by SceneHelper, and this screen closes.
            if (targetScene == null) {
                //如果为空新建场景
                Intent intent;
                intent = new Intent(this, AddSceneActivity.class);
                intent.putExtra("intent_params_selected_remote_id", targetRemote.getId());
                SceneHelper.getInstance().setPendingRemote(targetRemote);
                startActivity(intent);
                finish();

            } else {
                boolean isInScene = false;
                //遍历场景在遥控器内方便提示
                for (final Remote sceneRemote : targetScene.getRemotes()) {
                    if (sceneRemote.getId().equals(targetRemote.getId())) {
                        isInScene = true;
                        final AppDialog.Builder dlgBuilder;
                        dlgBuilder = new AppDialog.Builder(this);
                        dlgBuilder.setTitle(R.string.public_dialog_tittle_notice);
                        dlgBuilder.setMessage(getString(R.string.SearcheControllers_notice_already_include_ctr_one) + targetScene.getName() + " " + getString(R.string.SearcheControllers_notice_already_include_ctr_two));
                        dlgBuilder.setPositiveButton(IControlBaseActivity.OK_BUTTON_TEXT, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        dlgBuilder.create().show();
                        break;
                    }
                }
                // The remote is new to the scene: it is prepared, cached and attached, the change
                // type is set to 2, and it becomes the saved remote for the displayed scene with
                // displayed type 0.
                if (!isInScene) {
                    dbManager.prepareRemote(targetRemote);
                    dbManager.cacheRemote(targetRemote);
                    dbManager.addRemoteToScene(targetScene, targetRemote);
                    RemoteDataManager.INSTANCE.setChangeType(2);
                    IControlApplication.getInstance().saveRoomRemoteId(IControlApplication.peekInstance().getDisplayedSceneId(), targetRemote.getId());
                    IControlApplication.peekInstance().saveDisplayedRemoteType(0);
                    // Device state is synced only for type 2 remotes that SceneHelper says need
                    // it.
                    if (targetRemote.getType() == 2 && SceneHelper.getInstance().shouldSyncState(targetRemote)) {
                        SceneHelper.getInstance().syncState(targetScene, targetRemote);
                    }
                    Intent intent;
                    intent = new Intent(this, BaseRemoteActivity.class);
                    // CLEAR_TOP removes the activities above an existing BaseRemoteActivity in the
                    // task instead of stacking a new one on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        }


    }

    /**
     * Each page is a RemoteTestFragment that receives its item's Remote serialized to JSON by
     * fastjson.
     */
    class RemoteTestPagerAdapter extends FragmentPagerAdapter {

        List<RemoteTestItem> remotes;

        public RemoteTestPagerAdapter(FragmentManager fm, List<RemoteTestItem> remotes) {
            super(fm);
            this.remotes = remotes;
        }

        /**
         * The given list is kept by reference, not copied. It must not be null, because getCount
         * calls size() on it.
         */
        public void setRemotes(List<RemoteTestItem> remotes) {
            this.remotes = remotes;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return remotes.size();
        }

        @Override
        public Fragment getItem(int position) {
            return RemoteTestFragment.newInstance(JSON.toJSONString(remotes.get(position).getRemote()));
        }
    }
}
