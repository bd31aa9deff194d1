/*
 * Shows one remote request, parsed from the JSON string in the "IrHelp" extra. The screen displays
 * the request's details, the responses other users have sent, and the current user's candidate
 * remotes. From it the user can submit one of those remotes, add coins to the reward, or start
 * building a DIY remote. onCreate parses the request, builds the screen with initContentView, then
 * calls getData. getData refreshes the request from the service, rebuilds the screen from the
 * fresh copy, and loads the account balance into gold. Uploads start either from a list click
 * (submitRemote) or from an event-bus event, and each success finishes with
 * WantListFragment.RESULT_CODE_DONE.
 */
package com.ixtetro.icontrol;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.ActivityTracker;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.entity.CommonDialog;
import com.elnotra.entity.CommonDialog.DialogBuilder;
import com.elnotra.irhelp.IrHelpService;
import com.elnotra.util.BrandUtil;
import com.elnotra.util.DialogUtils;
import com.elnotra.util.ImageLoader;
import com.elnotra.util.LayoutUtils.LayoutCounter;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.RemoteNameUtil;
import com.elnotra.util.VariableManager;
import com.elnotra.view.LoadingDialog;
import com.elnotra.view.RecommendListAdapter;
import com.elnotra.view.RemoteListAdapter3;
import com.elnotra.view.RemoteListAdapter3.RemoteClickListener;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.client.impl.OrderClient;
import com.ixtetro.client.impl.RemoteClient;
import com.ixtetro.database.DatabaseManager;
import com.ixtetro.icontrol.baseremote.RemoteIconLoader;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.icontrol.util.LanguageUtil;
import com.ixtetro.icontrol.util.SystemUtils;
import com.ixtetro.mall.entity.MallAccount;
import com.ixtetro.remote.entity.Remote;

import app.callback.DeviceCallback;
import app.callback.RemoteCallback.OnRemoteListLoadedListener;
import app.callback.RemoteListener;
import app.callback.RemoteListener.PairListener;
import app.callback.RemoteListener.ResetListener;

import model.ApplianceInfo;
import model.HelpItem;
import model.RewardUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WantOtherRemoteInfoActivity extends IControlBaseActivity implements RemoteClickListener {
    private ListView listRecomend;
    private ListView listResponese;
    private RemoteListAdapter3 adapeRecRemote;
    private RecommendListAdapter adapterResRemote;

    private LoadingDialog progressDialog;
    private ApplianceInfo irhelpInfo;
    /**
     * Balance from the account query, summed from two coin fields. It stays -1 until that query
     * succeeds, and a negative value makes showAddGoldDialog skip its local balance check.
     */
    private double gold = -1;
    private TextView textSand;

    /**
     * Picks the locally cached remotes that the current user wrote and that match the request's
     * appliance type and brand id. It returns an empty list when no user is signed in, the app is
     * not ready, or the cache is null or empty. The result is merged into the candidate list in
     * initContentView.
     */
    private List<Remote> getResponseRemote() {
        List<Remote> responseRemote = new ArrayList<>();
        List<Remote> remotes = RemoteManager.getInstance().getRemotes();
        // Both conditions are needed: a user present but app not ready still yields no local
        // candidates.
        if (VariableManager.getInstance().getCurrentUser() != null && VariableManager.getInstance().isAppReady()) {
            if (remotes != null && remotes.size() > 0) {
                for (Remote remote : remotes) {
                    if (remote.getAuthor_id() == VariableManager.getInstance().getCurrentUser().getId()) {
                        if (remote.getType() == irhelpInfo.getAppliance_type() && remote.getBrand_id() == irhelpInfo.getBrand_id()) {
                            responseRemote.add(remote);
                        }
                    }
                }
            }
        }
        return responseRemote;
    }

    /**
     * Starts two independent asynchronous requests: the full help item, and the user's coin
     * account. Neither waits for the other.
     */
    private void getData() {
        IrHelpService.loadHelpInfo(irhelpInfo.getId(), new RemoteListener.RemoteInfoListener() {
            @Override
            public void onHelpInfoResult(int result, HelpItem rhItem) {
                // On any non-zero result or a null item nothing changes, so the screen keeps the
                // data it was built from.
                if (result == 0 && rhItem != null) {
                    irhelpInfo = rhItem.getHelpInfo();
                    // irhelpInfo has just been replaced, so the whole screen is rebuilt from it.
                    // This must happen before the responses are bound, because initContentView
                    // looks up listResponese again.
                    initContentView();
                    // The responses list is hidden when the item has no responses, so an empty
                    // list never shows its frame or dividers.
                    if (rhItem.getResponses() != null && rhItem.getResponses().size() != 0) {
                        listResponese.setVisibility(View.VISIBLE);
                        adapterResRemote = new RecommendListAdapter(WantOtherRemoteInfoActivity.this, rhItem.getResponses(), irhelpInfo);
                        listResponese.setAdapter(adapterResRemote);
                        listResponese.setDivider(new ColorDrawable(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.divider_color)));
                        listResponese.setDividerHeight(1);
                        if (SystemUtils.getSdkVersion() >= 11) {
                            listResponese.setSelector(R.drawable.selector_list_item);
                        }
                    } else {
                        listResponese.setVisibility(View.GONE);
                    }
                }
            }
        });
        // With no signed-in user the account is queried for id 0.
        final long uid = VariableManager.getInstance().getCurrentUser() != null ? VariableManager.getInstance().getCurrentUser().getId() : 0;

        new OrderClient(IControlApplication.getAppContext()).queryAccount(uid, new DeviceCallback.OnScoreLoadedListener() {

            @Override
            public void onScoreLoaded(int resultCode, MallAccount acc) {
                if (resultCode == 0) {
                    // Example: umoney 10 plus umoney_rp 5 gives gold 15. A failed query leaves
                    // gold at its previous value, which is -1 on first load.
                    gold = acc.getUmoney() + acc.getUmoney_rp();
                }
            }

        });
    }

    /**
     * Builds a stepper dialog for choosing how many coins to add to the reward. The starting
     * amount is whatever text the inflated layout puts in txtGold. Confirming checks the known
     * balance, then calls IrHelpService.addReward.
     */
    private void showAddGoldDialog() {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(R.string.want_remote_add_gold);
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.wantremote_add_gold_layout, null);
        TextView reduce = (TextView) layout.findViewById(R.id.txtReduce);
        TextView add = (TextView) layout.findViewById(R.id.txtAdd);
        TextView txtGold = (TextView) layout.findViewById(R.id.txtGold);
        // One listener serves both buttons and tells them apart by view id. The amount is stored
        // only as the TextView's text and is parsed again on every click.
        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.txtAdd) {
                    Integer goldHelp = Integer.parseInt(txtGold.getText().toString()) + 1;
                    txtGold.setText(goldHelp.toString());
                } else if (v.getId() == R.id.txtReduce) {
                    int value = Integer.parseInt(txtGold.getText().toString());
                    // The amount never drops below 1: pressing reduce at 1 shows a toast and
                    // leaves the value unchanged.
                    if (value <= 1) {
                        Toast.makeText(WantOtherRemoteInfoActivity.this, R.string.want_remote_min_gold, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Integer goldHelp = value - 1;
                    txtGold.setText(goldHelp.toString());
                }
            }
        };
        add.setOnClickListener(click);
        reduce.setOnClickListener(click);
        builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                final int goldHelp = Integer.parseInt(txtGold.getText().toString());
                // The check runs only when a balance is known. Example: gold 15 and an amount of
                // 20 opens the coin dialog and sends nothing. With gold still -1 the request goes
                // out, and the server's PAIR_CODE reply covers a short balance.
                if (gold >= 0 && gold < goldHelp) {
                    DialogUtils.showUCoinDialog(WantOtherRemoteInfoActivity.this, gold);
                    return;
                }
                // The name of the current foreground activity is sent with the reward request.
                String currentaname = ActivityTracker.getCurrentActivityName();
                IrHelpService.addReward(VariableManager.getInstance().getCurrentUser().getId(), irhelpInfo.getId(), goldHelp, currentaname, new PairListener() {

                    @Override
                    public void onPairResult(int result, int data) {
                        // The reply can arrive after the screen is gone, so all UI work is skipped
                        // then.
                        if (isDestroyed())
                            return;
                        if (result == 0) {
                            Toast.makeText(WantOtherRemoteInfoActivity.this, R.string.want_remote_add_reward_success, Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            // Tells the caller the request changed, then reloads the request so
                            // the reward and reward users are shown fresh.
                            setResult(WantListFragment.RESULT_CODE_DONE);
                            getData();
                        } else if (result == PairListener.PAIR_CODE) {
                            // not enough coins
                            Toast.makeText(WantOtherRemoteInfoActivity.this, R.string.want_remote_gold_not_enough, Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            // The coin dialog gets the locally known balance, which may still be
                            // -1.
                            DialogUtils.showUCoinDialog(WantOtherRemoteInfoActivity.this, gold);
                        } else {
                            Toast.makeText(WantOtherRemoteInfoActivity.this, R.string.want_remote_add_reward_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setView(layout);
        // The confirm callback does not dismiss the dialog on its own: it closes only on success,
        // on PAIR_CODE, or through cancel. Other failures leave it open for another try.
        CommonDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void initContentView() {
        progressDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
        progressDialog.setMessage(R.string.UploadDiyActivity_notice_uploading);
        progressDialog.setCanceledOnTouchOutside(false);
        setTitleResId(R.string.want_remote_info);
        setLeftButtonListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        RelativeLayout layoutAdd = (RelativeLayout) findViewById(R.id.layout_i_want);
        Button butHelpDiy = (Button) findViewById(R.id.butHelpDiy);
        TextView textTime = (TextView) findViewById(R.id.textTime);
        ImageView imgIcon = (ImageView) findViewById(R.id.imgIcon);
        TextView textName = (TextView) findViewById(R.id.textName);
        TextView textUserSand = (TextView) findViewById(R.id.textReward);
        textSand = (TextView) findViewById(R.id.textView1);
        listResponese = (ListView) findViewById(R.id.listResponese);
        LinearLayout layoutAddSand = (LinearLayout) findViewById(R.id.layoutAdd);
        listRecomend = (ListView) findViewById(R.id.listRecommend);
        imgIcon.setImageResource(RemoteIconLoader.getIconResId(irhelpInfo.getAppliance_type()));


        RelativeLayout rlayoutPicture = (RelativeLayout) findViewById(R.id.rlayout_picture);
        ImageView irRemotePicture = (ImageView) findViewById(R.id.img_remote_picture);
        // The picture area and the image are shown only for a non-empty picture value. Both are
        // hidden otherwise, so the preview click cannot fire without a picture.
        if (irhelpInfo.getPicture() != null && !TextUtils.isEmpty(irhelpInfo.getPicture())) {
            irRemotePicture.setVisibility(View.VISIBLE);
            rlayoutPicture.setVisibility(View.VISIBLE);
            Log.e("irhelpinfo", irhelpInfo.getPicture());
            ImageLoader.getInstance(WantOtherRemoteInfoActivity.this).display(irRemotePicture, irhelpInfo.getPicture());
        } else {
            rlayoutPicture.setVisibility(View.GONE);
            irRemotePicture.setVisibility(View.GONE);
        }


        textSand.setText(getString(R.string.want_remote_reward, "" + irhelpInfo.getSand()));
        Date time = irhelpInfo.getTime();
        Date nowTime = new Date();
        // Elapsed milliseconds since the request was published, as measured by this device's
        // clock.
        long timeInterval = nowTime.getTime() - time.getTime();

        textTime.setText(getResources().getString(R.string.want_remote_publish_time) + " " + formatElapsedTime(timeInterval));
        textUserSand.setText(getResources().getString(R.string.want_remote_reward_user) + getRewardUserNames());
        String brandName = BrandUtil.getBrandName(DatabaseManager.getInstance().getBrandById(irhelpInfo.getBrand_id()), Language.getCurrentLanguage());
        // The text is brand name, then type name with no space between, then a space and the
        // model.
        textName.setText(brandName + RemoteNameUtil.getTypeName(irhelpInfo.getAppliance_type()) + " " + irhelpInfo.getModel());
        rlayoutPicture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview screen gets a one-element JSON array with the picture, starting at
                // position 0, selection off and the "Net" flag set.
                List<String> photoPaths = new ArrayList<>();
                photoPaths.add(irhelpInfo.getPicture());

                Intent intent = new Intent(WantOtherRemoteInfoActivity.this, PhotoPreviewActivity.class);
                intent.putExtra("PhotoUris", JSON.toJSONString(photoPaths));
                intent.putExtra("Position", 0);
                intent.putExtra("Select", false);
                intent.putExtra("Net", true);
                startActivity(intent);
            }
        });

        RemoteClient client = new RemoteClient(IControlApplication.getAppContext());
        // Without a signed-in, ready user the server list is requested for user id 0.
        long userId = VariableManager.getInstance().getCurrentUser() != null && VariableManager.getInstance().isAppReady() ? VariableManager.getInstance()
                .getCurrentUser().getId() : 0;

        client.loadRemoteList(userId, irhelpInfo.getAppliance_type(), irhelpInfo.getBrand_id(), new OnRemoteListLoadedListener() {

            @Override
            public void onRemoteListLoaded(int resultCode, List<Remote> remotes) {

                List<Remote> responseRemotes = new ArrayList<>();

                // A failed or null server result still leaves the local candidates below, so the
                // list is never left unbound.
                if (resultCode == 0 && remotes != null) {
                    for (Remote remote : remotes) {
                        // Remotes flagged isUei are never offered. Server remotes are marked as
                        // uploaded so the adapter can tell them from local-only ones.
                        if (!remote.isUei()) {
                            remote.setUploaded(true);
                            responseRemotes.add(remote);
                        }
                    }
                }

                // add the user's own local remotes that the server did not return
                List<Remote> localTempRemotes = getResponseRemote();
                // Local remotes are added only when no server remote has an equal id. Example:
                // server ids {a, b} and local ids {b, c} give the list a, b, c, with b kept as the
                // server copy.
                for (Remote remote : localTempRemotes) {
                    boolean exist = false;
                    for (Remote rem : responseRemotes) {
                        if (rem.getId().equals(remote.getId())) {
                            exist = true;
                            break;
                        }
                    }
                    if (!exist && !remote.isUei()) {
                        responseRemotes.add(remote);
                    }
                }
                // This activity is passed as the adapter's RemoteClickListener, which is how a row
                // action reaches submitRemote.
                adapeRecRemote = new RemoteListAdapter3(WantOtherRemoteInfoActivity.this, responseRemotes, WantOtherRemoteInfoActivity.this);
                listRecomend.setAdapter(adapeRecRemote);
                listRecomend.setDivider(new ColorDrawable(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.divider_color)));
                listRecomend.setDividerHeight(1);
                if (SystemUtils.getSdkVersion() >= 11) {
                    listRecomend.setSelector(R.drawable.selector_list_item);
                }
            }
        });

        butHelpDiy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users who are not signed in or whose app is not ready are sent to the login
                // screen instead.
                if (VariableManager.getInstance().getCurrentUser() != null && VariableManager.getInstance().isAppReady()) {
                    Intent intent = new Intent(WantOtherRemoteInfoActivity.this, DiyStepTwoActivity.class);
                    intent.putExtra("intent_params_machine_type", irhelpInfo.getAppliance_type());
                    intent.putExtra("machineType", irhelpInfo.getAppliance_type());
                    intent.putExtra("ISNEWDIY", true);
                    // The DIY screen is preselected with the model id of the first layout counter
                    // stored for this appliance type, when any exist.
                    List<LayoutCounter> countets = databaseHelper.getLayoutCountersByType(irhelpInfo.getAppliance_type());
                    if (countets != null && countets.size() > 0) {
                        intent.putExtra("select_model_id", countets.get(0).getModelId());
                    }
                    intent.putExtra("intent_params_scene_id", IControlApplication.peekInstance().getDisplayedSceneId());
                    intent.putExtra("intent_params_diy_remote_for_commit", true);
                    intent.putExtra("BrandId", irhelpInfo.getBrand_id());
                    intent.putExtra("Model", irhelpInfo.getModel());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(WantOtherRemoteInfoActivity.this, TiQiaLoginActivity.class);
                    intent.putExtra("where_going_after_login", TiQiaLoginActivity.WHERE_RESULT_OK_F);
                    startActivity(intent);
                }
            }
        });
        // The add-coins area applies the same sign-in check before opening the stepper dialog.
        layoutAddSand.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VariableManager.getInstance().getCurrentUser() != null && VariableManager.getInstance().isAppReady()) {
                    showAddGoldDialog();
                } else {
                    Intent intent = new Intent(WantOtherRemoteInfoActivity.this, TiQiaLoginActivity.class);
                    intent.putExtra("where_going_after_login", TiQiaLoginActivity.WHERE_RESULT_OK_F);
                    startActivity(intent);
                }
            }
        });

        // If the current user is already among the reward users, the DIY button is disabled and
        // the add-coins area is hidden.
        if (VariableManager.getInstance().getCurrentUser() != null && VariableManager.getInstance().isAppReady()) {
            if (irhelpInfo.getReward_users() != null && irhelpInfo.getReward_users().size() > 0) {
                for (RewardUser rewardUser : irhelpInfo.getReward_users()) {
                    if (rewardUser.getUser_id() == VariableManager.getInstance().getCurrentUser().getId()) {
                        butHelpDiy.setEnabled(false);
                        layoutAdd.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Turns elapsed milliseconds into the largest whole unit with integer division, so each step
     * truncates. Example: 3,725,000 ms gives 3725 sec, then 62 min, then 1 hour, returned as
     * "1Hour" in the second branch. Language types 0 and 1 get Chinese suffixes and any other type
     * gets English ones; days are never rolled into larger units.
     */
    public String formatElapsedTime(long timeInterval) {

        if (LanguageUtil.getLanguageType() == 0 || LanguageUtil.getLanguageType() == 1) {
            long sec = timeInterval / 1000;
            if (sec < 60) {
                return sec + "秒前";
            }
            long minute = sec / 60;
            if (minute < 60) {
                return minute + "分前";
            }
            long hour = minute / 60;
            if (hour < 24) {
                return hour + "小时前";
            }
            long day = hour / 24;
            return day + "天前";

        } else {
            long sec = timeInterval / 1000;
            if (sec < 60) {
                return sec + "Sec";
            }
            long minute = sec / 60;
            if (minute < 60) {
                return minute + "Min";
            }
            long hour = minute / 60;
            if (hour < 24) {
                return hour + "Hour";
            }
            long day = hour / 24;
            return day + "Day";

        }
    }

    /**
     * Joins the reward users' names with commas and no spaces. Example: users named a and b give
     * "a,b". A null or empty list gives "", so the label shows only its prefix.
     */
    public String getRewardUserNames() {
        StringBuilder builder = new StringBuilder();
        if (irhelpInfo.getReward_users() == null || irhelpInfo.getReward_users().size() == 0) {
            return "";
        } else {
            for (RewardUser user : irhelpInfo.getReward_users()) {
                // A comma is written before every name after the first, which leaves no trailing
                // separator.
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(user.getName());
            }
        }
        return builder.toString();
    }

    @Override
    public void submitRemote(Remote remote) {
        progressDialog.show();
        // Success here sets the done result and closes the screen, like the event-driven upload
        // below.
        IrHelpService.uploadRemote(VariableManager.getInstance().getCurrentUser().getId(), irhelpInfo.getId(), remote, new ResetListener() {
            @Override
            public void onResetResult(int result) {
                progressDialog.dismiss();
                if (result == 0) {
                    Toast.makeText(WantOtherRemoteInfoActivity.this, R.string.want_remote_add_commit_success, Toast.LENGTH_SHORT).show();
                    setResult(WantListFragment.RESULT_CODE_DONE);
                    finish();
                } else {
                    Toast.makeText(WantOtherRemoteInfoActivity.this, R.string.want_remote_add_commit_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2110 from a started activity rebuilds the screen, and it reuses the
        // irhelpInfo already held without fetching it again.
        if (resultCode == 2110) {
            initContentView();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otherremote_info);
        StatusBarUtil.applyStatusBar(this);
        // irhelpInfo must be set here, before initContentView, because every view is filled from
        // it.
        irhelpInfo = JSON.parseObject(getIntent().getStringExtra("IrHelp"), ApplianceInfo.class);
        initContentView();
        getData();
        // Registration comes after the first build. onDestroy removes it, so events stop reaching
        // a destroyed screen.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        // Only events of type 301 are handled, and their data is taken as the Remote to upload.
        // The upload and its reply match submitRemote.
        if (event.getType() == 301) {
            final Remote remote = (Remote) event.getData();
            progressDialog.show();
            IrHelpService.uploadRemote(VariableManager.getInstance().getCurrentUser().getId(), irhelpInfo.getId(), remote, new ResetListener() {
                @Override
                public void onResetResult(int result) {
                    progressDialog.dismiss();
                    if (result == 0) {
                        Toast.makeText(WantOtherRemoteInfoActivity.this, R.string.want_remote_add_commit_success, Toast.LENGTH_SHORT).show();
                        setResult(WantListFragment.RESULT_CODE_DONE);
                        finish();
                    } else {
                        Toast.makeText(WantOtherRemoteInfoActivity.this, R.string.want_remote_add_commit_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }


}
