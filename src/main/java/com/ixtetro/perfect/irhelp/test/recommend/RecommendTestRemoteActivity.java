/*
 * Lets the user page through recommended remotes, each shown by a RemoteTestFragment for key
 * testing, with a header naming the current remote's brand, type and model. The invalid button
 * moves to the next page, or finishes when none are left; the valid button asks for confirmation
 * and then adds the current remote. Adding saves it to the database and then either starts scene
 * creation, warns that the current scene already has it, or binds it to the scene and opens the
 * remote screen.
 */
package com.ixtetro.perfect.irhelp.test.recommend;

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
import com.elnotra.entity.CommonDialog;
import com.elnotra.util.BrandUtil;
import com.elnotra.util.RemoteNameUtil;
import com.elnotra.util.RemoteManager;
import com.elnotra.view.LoadingDialog;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.icontrol.AddSceneActivity;
import com.ixtetro.icontrol.BaseActivity;
import com.ixtetro.icontrol.BaseRemoteActivity;
import com.ixtetro.icontrol.IControlBaseActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.baseremote.RemoteIconLoader;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.perfect.irhelp.test.RemoteTestFragment;
import com.ixtetro.remote.data.RemoteDataManager;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.Scene;

import java.util.List;

public class RecommendTestRemoteActivity extends BaseActivity {
    /**
     * The remotes extra is a JSON array of remotes, and the index extra is the page to open first,
     * default 0.
     */
    public static final String EXTRA_REMOTES = "intent_param_recommend_remotes";
    public static final String EXTRA_INDEX = "intent_param_recommend_index";

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.img_machine_type)
    ImageView imgMachineType;
    @BindView(R.id.text_completness)
    TextView textCompletness;
    @BindView(R.id.text_name)
    TextView textName;
    @BindView(R.id.text_serial)
    TextView textSerial;
    RemotePagerAdapter pagerAdapter;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.btn_invalid)
    Button btnInvalid;
    @BindView(R.id.btn_valid)
    Button btnValid;

    List<Remote> remotes;

    Dialog confirmDialog;
    LoadingDialog progressDialog;

    /**
     * Static bridge used by the page listener to rebind the header.
     */
    static void showRemoteOnPage(RecommendTestRemoteActivity activity, Remote remote) {
        activity.bindRemote(remote);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_test_remote);
        ButterKnife.bind(this);

        StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_494c5a));
        String remoteJsons = getIntent().getStringExtra(EXTRA_REMOTES);
        int index = getIntent().getIntExtra(EXTRA_INDEX, 0);
        // Without the remotes extra no pager adapter is set and remotes stays null.
        if (remoteJsons != null) {
            remotes = JSON.parseArray(remoteJsons, Remote.class);
            pagerAdapter = new RemotePagerAdapter(getSupportFragmentManager(), remotes);
            viewpager.setAdapter(pagerAdapter);
            viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    showRemoteOnPage(RecommendTestRemoteActivity.this, remotes.get(position));
                }
            });
            // The listener is added before this jump, and the header is still bound directly
            // because onPageSelected does not fire when the page does not change, as with index 0.
            viewpager.setCurrentItem(index);
            // Keeps up to three fragments on each side of the current page alive.
            viewpager.setOffscreenPageLimit(3);
            bindRemote(remotes.get(index));
        }
    }

    @OnClick({R.id.btn_invalid, R.id.btn_valid, R.id.img_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_invalid:
                // With four remotes, pages 0 to 2 advance with animation, while page 3 shows a
                // toast and closes.
                if (viewpager.getCurrentItem() < remotes.size() - 1) {
                    viewpager.setCurrentItem(viewpager.getCurrentItem() + 1, true);
                } else {
                    Toast.makeText(this, R.string.diy_test_no_more_remotes, Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case R.id.btn_valid:
                showConfirmDialog();
                break;
            case R.id.img_back:
                onBackPressed();
                break;
        }
    }

    private void showConfirmDialog() {
        // The dialog and its listeners are built once and reused; each OK press adds whichever
        // page is current at that moment.
        if (confirmDialog == null) {
            confirmDialog = new Dialog(this, R.style.Dialog_No_Bg);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_irhelp_response_confirm, null);
            Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
            Button btnOk = (Button) view.findViewById(R.id.btn_ok);
            btnCancel.setOnClickListener(v -> confirmDialog.dismiss());
            btnOk.setOnClickListener(v -> {
                addRemote(remotes.get(viewpager.getCurrentItem()));
                confirmDialog.dismiss();
            });
            confirmDialog.setContentView(view);
        }
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    private void bindRemote(Remote remote) {
        // The completeness text is always hidden; the icon comes from the remote's type, and the
        // name joins the brand and type names.
        textCompletness.setVisibility(View.GONE);
        imgMachineType.setImageResource(RemoteIconLoader.getIconResId(remote.getType(), false));
        String brand = BrandUtil.getBrandName(remote.getBrand(), Language.getCurrentLanguage());
        String type = RemoteNameUtil.getTypeName(remote.getType());
        textName.setText(brand + " " + type);
        textSerial.setText(remote.getModel());
    }

    public void showToast(String toast) {
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
    }

    public void showLoading() {
        // Built lazily once and not cancelable by the user, so only hideLoading removes it.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
            progressDialog.setMessage(R.string.ott_loading);
            progressDialog.setCancelable(false);
        }
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void onRemoteSelected(Remote remote) {

    }

    /**
     * Saves the remote and its info first in every case, then picks one of three outcomes
     * depending on the current scene.
     */
    public void addRemote(Remote remote) {
        if (remote == null) {
            return;
        }
        DbManager mDbManager = DbManager.getInstance();
        mDbManager.saveRemote(remote, false);
        mDbManager.saveRemoteInfo(remote);

        Intent intent;
        Scene curScene = RemoteManager.getInstance().getCurrentScene();
        // With no current scene, the remote is selected and its id passed to AddSceneActivity, and
        // this screen closes.
        if (curScene == null) {

            intent = new Intent(this, AddSceneActivity.class);
            intent.putExtra("intent_params_selected_remote_id", remote.getId());
            RemoteManager.getInstance().selectRemote(remote);
            this.startActivity(intent);
            finish();
            return;
        }

        // Remotes are matched by id; a match only shows a notice naming the scene, with an empty
        // OK handler, and nothing more is stored.
        for (Remote rmt : curScene.getRemotes()) {
            if (rmt.getId().equals(remote.getId())) {
                CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
                builder.setTitle(R.string.public_dialog_tittle_notice);
                builder.setMessage(getString(R.string.SearcheControllers_notice_already_include_ctr_one) + curScene.getName() + " " + getString(R.string.SearcheControllers_notice_already_include_ctr_two));
                builder.setPositiveButton(IControlBaseActivity.okButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
                return;
            }
        }

        // The remote and its keys are inserted and bound to the scene before listeners are
        // notified, and this remote's id is then recorded for the displayed scene.
        mDbManager.insertRemote(remote);
        mDbManager.insertRemoteKeys(remote);
        mDbManager.bindRemoteToScene(curScene, remote);
        RemoteDataManager.INSTANCE.notifyDataChanged(2);

        IControlApplication.getInstance().saveRoomRemoteId(IControlApplication.peekInstance().getDisplayedSceneId(), remote.getId());
        IControlApplication.peekInstance().saveDisplayedRemoteType(0);

        // Only remotes of type 2 that RemoteManager reports as in a scene get the extra
        // addRemoteToScene call.
        if (remote.getType() == 2 && RemoteManager.getInstance().isRemoteInScene(remote)) {
            RemoteManager.getInstance().addRemoteToScene(curScene, remote);
        }

        intent = new Intent(this, BaseRemoteActivity.class);
        // CLEAR_TOP returns to an existing remote screen in the task instead of stacking a new
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Each page is a new RemoteTestFragment built from the remote's JSON; FragmentPagerAdapter
     * calls getItem only for pages that have no fragment in the manager yet.
     */
    class RemotePagerAdapter extends FragmentPagerAdapter {
        List<Remote> remotes;

        public RemotePagerAdapter(FragmentManager manager, List<Remote> remotes) {
            super(manager);
            this.remotes = remotes;
        }

        public void setRemotes(List<Remote> data) {
            remotes = data;
            // Replaces the list and asks the pager to refresh its count.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return remotes.size();
        }

        @Override
        public Fragment getItem(int position) {
            return RemoteTestFragment.newInstance(JSON.toJSONString(remotes.get(position)));
        }
    }

}
