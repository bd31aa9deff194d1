/*
 * Runs a three-step wizard for adding a key to the current remote: a remote is picked, then one of
 * its keys, then that key is configured. Each step replaces the fragment in layout_cfg_container.
 * The steps fragment from the layout follows the current step through onFragmentResumed, which
 * also shows the finish button only on the configuration step. saveKey checks the configured key's
 * name, adds the key to the current remote's list and stores it through DbManager. It then closes
 * with result 10001, the same result the left button returns.
 */
package com.ixtetro.icontrol;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.elnotra.db.DbManager;
import com.elnotra.util.AppLauncher;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.RemoteNameUtil;
import com.elnotra.view.fragment.AddKeyConfigurateNewKeyFragment;
import com.elnotra.view.fragment.AddKeySelectKeyFragment;
import com.elnotra.view.fragment.AddKeySelectRemoteFragment;
import com.elnotra.view.fragment.AddKeyStepsFragment;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;

import java.util.ArrayList;

public class AddKeyActivity extends IControlBaseActivity implements
        AddKeySelectRemoteFragment.OnRemoteSelectedListener,
        AddKeySelectKeyFragment.OnKeySelectedListener,
        AddKeyStepsFragment.OnAddKeyStateChangedListener {
    private static final String TAG3 = "com.ixtetro.icontrol.AddKeyActivity";

    /**
     * Null until the first onStart; once it is set, later onStart calls do not reinstall the first
     * step.
     */
    Fragment currentFragment = null;

    AddKeySelectKeyFragment selectKeyFragment;
    AddKeyConfigurateNewKeyFragment configFragment;
    AddKeyStepsFragment stepsFragment;


    @BindView(R.id.left_divider)
    View mLeftDivider;
    @BindView(R.id.rlayout_left_btn)
    RelativeLayout mRlayoutLeftBtn;
    @BindView(R.id.txtview_title)
    TextView mTxtviewTitle;

    @BindView(R.id.rlayout_right_btn)
    RelativeLayout mRlayoutRightBtn;

    @BindView(R.id.imgbtn_left)
    ImageButton mImgbtnLeft;
    @BindView(R.id.imgbtn_right)
    ImageButton mImgbtnRight;
    @BindView(R.id.txtbtn_right)
    TextView mTxtbtnRight;
    @BindView(R.id.layout_cfg_container)
    FrameLayout mLayoutCfgContainer;
    @BindView(R.id.btn_addkey_finish)
    Button mBtnAddkeyFinish;


    /**
     * Re-read from RemoteManager on every onStart; saveKey attaches the new key to this remote.
     */
    private Remote remote;

    @Override
    protected void initContentView() {
        StatusBarUtil.apply(this);

        if (currentFragment == null) {
            AddKeySelectRemoteFragment selectRemoteFragment = new AddKeySelectRemoteFragment();

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The first step is not put on the back stack, so back from it leaves the activity.
            // Later steps are added with addToBackStack, so back returns to the previous step.
            ft.replace(R.id.layout_cfg_container, selectRemoteFragment);
            ft.commit();
            currentFragment = selectRemoteFragment;
            stepsFragment.moveIndicator(currentFragment);
            mBtnAddkeyFinish.setVisibility(View.INVISIBLE);
        }

        remote = RemoteManager.getInstance().getCurrentRemote();

        if (remote != null) {
            mTxtviewTitle.setText(String.format(getString(R.string.txt_addkey_title), RemoteNameUtil.getName(remote)));
        }

        mBtnAddkeyFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveKey();
            }
        });

        mRlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddKeyActivity.this.setResult(10001);
                AddKeyActivity.this.finish();
            }
        });

    }


    @Override
    public void onFragmentResumed(Fragment fragment) {
        // The selection handlers call this right after commit, because commit runs asynchronously
        // and the new fragment has not resumed yet.
        if (fragment == null) return;
        currentFragment = fragment;
        stepsFragment.moveIndicator(currentFragment);
        if (currentFragment instanceof AddKeyConfigurateNewKeyFragment) {

            mBtnAddkeyFinish.setVisibility(View.VISIBLE);
        } else {
            mBtnAddkeyFinish.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onRemoteSelected(Remote remote) {

        if (remote == null || null == remote.getId()) {
            return;
        }


        if (selectKeyFragment == null) {
            selectKeyFragment = new AddKeySelectKeyFragment();
        }

        // The fragment instance is reused across selections. Its existing argument bundle is
        // updated in place, and setArguments is called only the first time.
        Bundle args = selectKeyFragment.getArguments();
        if (args == null) {
            args = new Bundle();
            selectKeyFragment.setArguments(args);
        }

        args.putString("remote_id", remote.getId());


        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.layout_cfg_container, selectKeyFragment);
        ft.addToBackStack(null);
        ft.commit();

        onFragmentResumed(selectKeyFragment);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_key);

        ButterKnife.bind(this);

        stepsFragment = (AddKeyStepsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_addkey_steps);

    }


    @Override
    protected void onStart() {

        super.onStart();
        initContentView();
    }


    @Override
    public void onKeySelected(Remote remote, RemoteKey selKey) {
        if (selKey == null) return;

        if (configFragment == null) {
            configFragment = new AddKeyConfigurateNewKeyFragment();
        }

        Bundle args = configFragment.getArguments();
        if (args == null) {
            args = new Bundle();
            configFragment.setArguments(args);
        }

        // The key travels as a fastjson string, along with the remote's name and type; with a null
        // remote, "src_machinetype" is not written.
        args.putString("key_json", JSON.toJSONString(selKey));
        args.putString("remote_name", RemoteNameUtil.getName(remote));
        if (remote != null) {
            args.putInt("src_machinetype", remote.getType());
        }


        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.layout_cfg_container, configFragment);
        ft.addToBackStack(null);
        ft.commit();
        onFragmentResumed(configFragment);

        mBtnAddkeyFinish.setVisibility(View.VISIBLE);
    }


    /**
     * 保存按键到数据库
     */
    void saveKey() {


        // configFragment exists once a key has been selected, and the finish button is visible
        // only from then on. A null result is reported with a toast, and nothing is saved.
        RemoteKey key = configFragment.buildKeyToSave();


        if (key == null) {
            Toast.makeText(getApplicationContext(), "未完成配置", Toast.LENGTH_SHORT).show();
            return;
        }

        // A name longer than 20, as measured by AppLauncher.textLength, is rejected with a toast
        // before anything changes.
        if (AppLauncher.textLength(key.getName()) > 20) {
            Toast.makeText(this, R.string.RecInfrareds_ChoseKeyFunctionView_input_length_notice_new, Toast.LENGTH_LONG)
                    .show();
            return;
        }


        if (remote != null) {
            key.setRemote_id(remote.getId());
            if (remote.getKeys() == null) {
                remote.setKeys(new ArrayList<RemoteKey>());
            }
            // The remove uses RemoteKey.equals, so an existing equal entry is not listed twice;
            // the saved key ends up last in the list.
            remote.getKeys().remove(key);
            remote.getKeys().add(key);
        }

        // The database write also happens when there is no current remote; the key's remote id
        // then stays as the configuration fragment built it.
        DbManager.getInstance().saveRemoteKey(key);
        setResult(10001);
        this.finish();
    }


}
