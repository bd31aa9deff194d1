/*
 * Shows an IR remote for the scene the application currently displays. onCreate binds header
 * views, looks up the scene and that room's remote id, titles the header with the remote's name,
 * and places a NormalIrRemoteFragment into the container. The left button acts as back, and the
 * right button is forwarded to the fragment through handleRightClick.
 */
package com.ixtetro.icontrol;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnotra.app.IControlApplication;
import com.elnotra.db.DbManager;
import com.elnotra.util.RemoteManager;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.Scene;
import com.ixtetro.tv.entity.ChannelConfig;

public class StbRemoteActivity extends IControlBaseActivity {

    SyncStatusBaseFragment remoteFragment;

    @BindView(R.id.rlayout_right_btn)
    RelativeLayout mRlayoutRightBtn;
    @BindView(R.id.rlayout_left_btn)
    RelativeLayout mRlayoutLeftBtn;
    @BindView(R.id.txtview_title)
    TextView mTxtviewTitle;
    @BindView(R.id.imgbtn_right)
    ImageButton imgbtnRight;
    @BindView(R.id.txtbtn_right)
    TextView txtbtnRight;
    @BindView(R.id.layout_header)
    RelativeLayout mLayoutHeader;

    private String lastKey;
    private ChannelConfig stbBinding;

    /**
     * Static entry point for the right-button listener. remoteFragment is assigned later in
     * onCreate, but before any click can be delivered.
     */
    static void handleRightClick(StbRemoteActivity activity, View view) {
        activity.forwardRightClick(view);
    }

    /**
     * Left empty, because all view setup happens in onCreate after ButterKnife binds the fields.
     */
    @Override
    protected void initContentView() {


    }

    private void forwardRightClick(View v) {
        this.remoteFragment.initContentView(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stb_remote);
        StatusBarUtil.setStatusBar(this);
        // Binding must follow setContentView so the @BindView fields resolve against the inflated
        // layout.
        ButterKnife.bind(this);

        mRlayoutRightBtn.setVisibility(View.VISIBLE);
        txtbtnRight.setVisibility(View.GONE);
        imgbtnRight.setVisibility(View.VISIBLE);

        imgbtnRight.setBackgroundResource(R.drawable.navbar_small);

        mRlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mRlayoutRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StbRemoteActivity.handleRightClick(StbRemoteActivity.this, v);
            }
        });
        int scene_id = IControlApplication.peekInstance().getDisplayedSceneId();
        Scene scene = RemoteManager.getInstance().getScene(scene_id);

        // The scene id is used as the room index for the remote lookup.
        String remoteId = IControlApplication.peekInstance().getRoomRemoteIdByIndex(scene_id);
        Remote remote = DbManager.getInstance().getRemote(remoteId);

        mTxtviewTitle.setText(DbManager.getInstance().getRemoteName(remote));


        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        remoteFragment = NormalIrRemoteFragment.newInstance();
        // The fragment receives the scene through setRemote and the remote through setSyncInfo
        // before it is attached.
        remoteFragment.setRemote(scene);
        remoteFragment.setSyncInfo(remote);

        fragmentTransaction.replace(R.id.fr_container, remoteFragment);
        // commitAllowingStateLoss lets the transaction go through even if the activity state has
        // already been saved.
        fragmentTransaction.commitAllowingStateLoss();

    }
}
