/*
 * Lets the user assign remotes to three slots of a WiFi plug, each slot shown by one of the labels
 * sp1, sp2 and sp3. The plug arrives as JSON in the "mb" intent extra. A MbIrConfigPresenter built
 * from it loads, commits and clears the configuration and reports back through the MbIrConfigView
 * methods here, each of which posts its view work with runOnUiThread. Tapping a slot opens a
 * remote picker with the slot index as request code, and the result goes to the presenter. A
 * successful commit shows a toast and closes the screen.
 */
package com.ixtetro.icontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.elnotra.SingleClickListener;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.ToastUtil;
import com.elnotra.view.LoadingDialog;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.plug.bean.PlugStatus;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.socket.mbirconfig.MbIrConfigContract;
import com.ixtetro.socket.mbirconfig.MbIrConfigPresenter;
import com.ixtetro.wifi.plug.WifiPlug;

import java.util.List;

public class IxtetroMbIrConfigActivity extends IControlBaseActivity implements MbIrConfigContract.MbIrConfigView {
    private static final String TAG = "MbIrConfigActivity";
    @BindView(R.id.imgbtn_right)
    ImageButton imgbtnRight;
    @BindView(R.id.txtview_title)
    TextView txtview_title;
    @BindView(R.id.rlayout_left_btn)
    RelativeLayout mRlayoutLeftBtn;
    @BindView(R.id.rlayout_content)
    RelativeLayout rlayoutContent;
    @BindView(R.id.rlayout_error_loading)
    RelativeLayout rlayoutErrorLoading;
    @BindView(R.id.sp1)
    TextView sp1;
    @BindView(R.id.sp2)
    TextView sp2;
    @BindView(R.id.sp3)
    TextView sp3;
    @BindView(R.id.btn_ok)
    Button btn_ok;
    @BindView(R.id.btn_retry)
    Button btnRetry;
    @BindView(R.id.txtbtn_right)
    TextView txtbtn_right;
    @BindView(R.id.rlayout_right_btn)
    RelativeLayout rlayoutRightBtn;
    LoadingDialog progressDialog;
    WifiPlug plug;
    MbIrConfigContract.Presenter configurator;

    @Override
    public void showPlugStatus(final PlugStatus plugStatus) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView v = null;
                if (plugStatus.getIndex() == 0) {
                    v = sp1;
                } else if (plugStatus.getIndex() == 1) {
                    v = sp2;
                } else if (plugStatus.getIndex() == 2) {
                    v = sp3;
                }
                v.setText(plugStatus.getStatusText());
            }
        });
    }

    @Override
    public void showProgress(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.setLoadingText(title);
                    progressDialog.show();
                }
            }
        });
    }

    @Override
    protected void initContentView() {

    }

    @Override
    public void showMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(IxtetroMbIrConfigActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onConfigSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(IxtetroMbIrConfigActivity.this, getString(R.string.soeckt_mb_config_all_ok), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        configurator.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mb_config);
        StatusBarUtil.apply(this);
        // The current scene's remotes are read only to warn further down when there is none to
        // assign.
        List<Remote> remotes = RemoteManager.getInstance().getCurrentScene().getRemotes();
        // Parses the plug from the "mb" extra. If this yields null, onCreate returns right after
        // the back button is wired, leaving no presenter, dialog or slot listeners.
        plug = JSON.parseObject(getIntent().getStringExtra("mb"), WifiPlug.class);
        ButterKnife.bind(this);
        // Switches the title bar's right side from an image button to a text button labelled clear
        // all.
        rlayoutRightBtn.setVisibility(View.VISIBLE);
        imgbtnRight.setVisibility(View.GONE);
        txtbtn_right.setVisibility(View.VISIBLE);
        txtbtn_right.setText(R.string.clear_all);
        mRlayoutLeftBtn.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onBackPressed();
            }
        });
        if (plug == null) {
            return;
        }
        txtview_title.setText(plug.getName());

        // The dialog cannot be dismissed by touching outside it, so it stays until a view callback
        // dismisses it.
        progressDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
        progressDialog.setCanceledOnTouchOutside(false);

        configurator = new MbIrConfigPresenter(plug, this);

        btn_ok.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                configurator.commitConfig();
            }
        });

        if (remotes == null || remotes.size() == 0) {
            ToastUtil.showToast(this, getString(R.string.mb_no_remote_tip));
        }
        // One listener serves all three slots, and the request code is read from the view's
        // Integer tag. The setTag calls below must therefore run before any tap; for example,
        // tapping sp3 starts the picker with request code 2.
        SingleClickListener sp = new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent it = new Intent(IxtetroMbIrConfigActivity.this, MbConfigIrChooseRemoteActivity.class);
                startActivityForResult(it, (int) v.getTag());
            }
        };
        sp1.setTag(0);
        sp1.setOnClickListener(sp);
        sp2.setOnClickListener(sp);
        sp2.setTag(1);
        sp3.setOnClickListener(sp);
        sp3.setTag(2);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                configurator.loadConfig();
            }
        });
        // Initial load of the plug's configuration; the retry button reruns the same call after a
        // failure.
        configurator.loadConfig();
        rlayoutRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                configurator.clearAll();
            }
        });
    }

    @Override
    public void resetStatusLabels() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sp1.setText(R.string.layout_bttn_received_go_on);
                sp2.setText(R.string.layout_bttn_received_go_on);
                sp3.setText(R.string.layout_bttn_received_go_on);
            }
        });
    }

    @Override
    public void showLoadingState(final boolean loading) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rlayoutContent.setVisibility(loading ? View.GONE : View.VISIBLE);
                rlayoutErrorLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void setRightButtonEnabled(final boolean enabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (enabled) {
                    rlayoutRightBtn.setEnabled(true);
                    txtbtn_right.setTextColor(ContextCompat.getColor(IxtetroMbIrConfigActivity.this, R.color.color_1d82d2));
                } else {
                    rlayoutRightBtn.setEnabled(false);
                    txtbtn_right.setTextColor(ContextCompat.getColor(IxtetroMbIrConfigActivity.this, R.color.dark_gray_9));

                }
            }
        });
    }
}
