/*
 * Screen where the user earns free-goods tickets by doing tasks. It shows a banner carousel, the
 * ticket count and a task list, all filled by the presenter through the GetTicketsView callbacks.
 * onCreate binds the views, creates and attaches the presenter, requests data and registers for
 * EventBus events, and onDestroy detaches and unregisters. Starting a task goes through startTask,
 * which gates it on the storage permission with PermissionsDispatcher before presenter.startTask
 * runs. A picture task runs in steps: the upload dialog stores the ticket and opens the photo
 * picker, the picked paths return as an EventBus event and are checked against the task's count,
 * and PictureUploadDialog submits them through the presenter.
 */
package com.ixtetro.freegoods.view;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.autoscrollviewpager.AutoScrollViewPager;
import com.google.android.material.snackbar.Snackbar;
import com.elnotra.Shareipl.OnShareListener;
import com.elnotra.Shareipl.ShareContent;
import com.elnotra.Shareipl.ShareHelper;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.entity.CommonDialog;
import com.elnotra.util.ToastUtil;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.freegoods.data.FreeGoodsDataManager;
import com.ixtetro.freegoods.model.FreeGoodsTicket;
import com.ixtetro.freegoods.presenter.GetTicketsPresenterImpl;
import com.ixtetro.icontrol.PhotoSelectActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.TiQiaLoginActivity;
import com.ixtetro.mall.entity.BannerInfo;
import com.ixtetro.mall.view.CoolPlayWebBrowserActivity;
import com.ixtetro.mall.view.MallBrowserActivity;
import com.umeng.socialize.UMShareAPI;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pers.medusa.circleindicator.widget.CircleIndicator;

/**
 * Marks the activity for PermissionsDispatcher, whose
 * GetFreeGoodsTicketsActivityPermissionsDispatcher helper invokes the NeedsPermission,
 * OnShowRationale, OnPermissionDenied and OnNeverAskAgain methods below.
 */
@permissions.dispatcher.RuntimePermissions
public class GetFreeGoodsTicketsActivity extends BaseActivityWithLoadingDialog implements GetTicketsContract.GetTicketsView {

    @BindView(R.id.rlayout_left_btn)
    RelativeLayout mRlayoutLeftBtn;
    @BindView(R.id.txtview_title)
    TextView mTxtviewTitle;
    @BindView(R.id.layoutInfo)
    RelativeLayout mLayoutInfo;
    @BindView(R.id.imgViewUmoneyInfo)
    ImageView mImgViewUmoneyInfo;
    @BindView(R.id.numOfTickets)
    TextView mNumOfTickets;
    @BindView(R.id.listview)
    ListView mListview;
    @BindView(R.id.scrollViewPager)
    AutoScrollViewPager mScrollViewPager;
    @BindView(R.id.indicator)
    CircleIndicator mIndicator;

    /**
     * Created in onCreate with this activity and attached right away; detached again in onDestroy.
     */
    GetTicketsContract.GetTicketsPresenter presenter;
    /**
     * Ticket whose pictures are being collected; set when the user confirms the upload dialog and
     * read when the picked paths arrive by event.
     */
    private FreeGoodsTicket uploadingTicket;
    /**
     * Ticket remembered when startTask finds the permission denied, so the rationale's allow
     * button can retry it without a PermissionRequest.
     */
    private FreeGoodsTicket pendingTicket;
    boolean permissionPendingSettings;
    boolean permissionGranted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_free_goods_tickets);

        StatusBarUtil.applyStatusBar(this);
        ButterKnife.bind(this);
        presenter = new GetTicketsPresenterImpl(this);
        presenter.attachView(this);
        mRlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTxtviewTitle.setText(R.string.get_tickets);


        mImgViewUmoneyInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GetFreeGoodsTicketsActivity.this, MallBrowserActivity.class);
                intent.putExtra("intent_param_url", "https://h5.shop.example/h5/mall/coinandpoint.html?type=umoney");
                startActivity(intent);
            }
        });

        refreshData();

        // Registered here and unregistered in onDestroy, so onEventMainThread receives events only
        // during the activity's lifetime.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the handler can show toasts and dialogs directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        switch (event.getType()) {
            case 31143: {

                // Event type 31143 carries the picked picture paths as a List of String; the cast
                // is unchecked.
                List<String> albumPics = (List<String>) event.getData();

                // A null or empty selection is ignored, and the stored ticket keeps no new paths.
                if (albumPics == null || albumPics.size() == 0) {
                    break;
                }

                // The selection must match the task's required count exactly: with need_pic 3 and
                // two pictures picked, the toast shows the required count and nothing is uploaded.
                if (uploadingTicket.getSubTask().getNeed_pic() != albumPics.size()) {
                    ToastUtil.show(this, getString(R.string.num_ofs_elect_pic_error, uploadingTicket.getSubTask().getNeed_pic()));
                    break;
                } else {

                    uploadingTicket.setPicturePaths(albumPics);

                    uploadPictures();
                }

            }
            break;
            case 41000: {
                // Event type 41000 carries an Integer status that the presenter handles.
                Integer status = (Integer) event.getData();
                presenter.handleEvent(status);
            }
            break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A denied storage permission shows a short toast before the result is handed on.
        for (String permission : permissions) {
            if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getText(R.string.permission_extenal_storage_never_askagain), Toast.LENGTH_SHORT).show();
            }
        }

        // Handing the result to the dispatcher lets it call startTaskWithPermission when granted,
        // or the denied or never-ask-again handler otherwise.
        GetFreeGoodsTicketsActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Asks the presenter to reload; called once from onCreate.
     */
    public void refreshData() {
        presenter.refreshData();
    }

    @Override
    public void showBanners(List<BannerInfo> banners) {
        // With no banners the carousel and its indicator are hidden and no adapter is installed.
        if (banners == null || banners.size() == 0) {
            mScrollViewPager.setVisibility(View.GONE);
            mIndicator.setVisibility(View.GONE);
        } else {
            BannerAdapter adapter = new BannerAdapter(this, banners, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each banner page's tag must hold its Integer index; the cast unboxes it for
                    // the presenter.
                    int index = (int) v.getTag();

                    presenter.onBannerClick(index);
                }
            });

            mScrollViewPager.setAdapter(adapter);
            //开启Border Animation
            mScrollViewPager.setBorderAnimation(true);
            mScrollViewPager.setInterval(4000);
            mScrollViewPager.setSwipeScrollDurationFactor(2);
            mScrollViewPager.startAutoScroll();

            mScrollViewPager.setVisibility(View.VISIBLE);
            mIndicator.setVisibility(View.VISIBLE);

            // The indicator is bound only on the first non-empty banner list, so later refreshes
            // do not rebind it.
            if (mIndicator.getViewPager() == null) {
                mIndicator.setViewPager(mScrollViewPager);
            }
        }
    }

    private void showStoragePermissionSnackbar() {

        FreeGoodsDataManager.getInstance().setStoragePermissionSnackShown(true);

        permissionPendingSettings = true;

        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.get_ticket_need_write_storage_permission), Snackbar.LENGTH_LONG);
        snackbar
                .setActionTextColor(ContextCompat.getColor(this, R.color.color_3f74e2))
                .setAction(getString(R.string.go_to_settings), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent privacy_setting = new Intent
                                ("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + IControlApplication.getPackageNameCached()));
                        privacy_setting.addCategory(Intent.CATEGORY_DEFAULT);
                        privacy_setting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(privacy_setting);

                        permissionPendingSettings = false;
                    }
                })
                .addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar transientBottomBar, int event) {
                        // Dismissed without going to the settings: reload right away
                        if (permissionPendingSettings) {
                            refreshData();
                            permissionPendingSettings = false;
                        }
                    }
                })
                .show();

    }

    /**
     * Reached through the dispatcher once the storage permission is granted; only then does the
     * presenter start the ticket's task.
     */
    @permissions.dispatcher.NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void startTaskWithPermission(FreeGoodsTicket ticket) {
        presenter.startTask(ticket);
    }

    /**
     * Reads uploadingTicket, so it must run after the picked paths were stored on it; the text
     * entered in the dialog goes with the ticket to submitPictures.
     */
    private void uploadPictures() {
        PictureUploadDialog dialog = new PictureUploadDialog(GetFreeGoodsTicketsActivity.this);
        dialog.setPicturePaths(uploadingTicket.getPicturePaths());
        dialog.setNeedName(uploadingTicket.getSubTask().getNeed_name());
        dialog.setUploadText(uploadingTicket.getSubTask().getUpload_text());
        dialog.setOnUploadListener(new PictureUploadDialog.OnUploadListener() {
            @Override
            public void onUpload(String desc) {
                presenter.submitPictures(uploadingTicket, desc);
            }
        });
        dialog.show();
    }

    /**
     * The dialog cannot be cancelled and its OK button finishes the activity, so an error shown
     * here ends the screen.
     */
    @Override
    public void showErrorDialog(String s) {

        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        builder.setTitleText("警告");
        builder.setMessage(s);
        builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                finish();
            }
        });

        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The task description comes from the ticket's sub-task; cancel only closes the dialog.
     */
    private void showUploadTaskDialog(final FreeGoodsTicket ticket) {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        builder.setTitle(R.string.task_upload_pics);
        builder.setMessage(ticket.getSubTask().getDesc());
        builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // The ticket is stored just before the picker opens, so the picture event that
                // comes back is matched to it; cancel leaves any earlier ticket in place.
                uploadingTicket = ticket;

                Intent i = new Intent(GetFreeGoodsTicketsActivity.this, PhotoSelectActivity.class);
                i.putExtra("Multitude", true);
                startActivity(i);
            }
        });
        builder.create().show();
    }

    @Override
    public void showTicketCount(double tickets) {

        // Double.toString keeps the decimal part, so 5 tickets shows as "5.0" and 2.5 as "2.5".
        mNumOfTickets.setText(Double.toString(tickets));
    }

    @Override
    public void showTaskDialog(FreeGoodsTicket ticket) {

        TaskRuleDialog dialog = new TaskRuleDialog(this);

        // The chosen task goes back to the presenter together with this activity.
        dialog.setTask(ticket);

        dialog.setOnTaskSelectedListener(new TaskRuleDialog.OnTaskSelectedListener() {
            @Override
            public void onTaskSelected(FreeGoodsTicket ticket) {
                presenter.onTaskSelected(GetFreeGoodsTicketsActivity.this, ticket);
            }
        });

        dialog.show();
    }

    @Override
    public void showTasks(List<FreeGoodsTicket> tickets) {

        // The adapter receives the presenter so row actions can call it directly.
        GetFreeGoodsTicketsTasksAdapter adapter = new GetFreeGoodsTicketsTasksAdapter(this, tickets, presenter);
        mListview.setAdapter(adapter);
    }

    @Override
    public void showRuleDialog(final FreeGoodsTicket ticket) {

        // Final because both the close view and the rule adapter's button dismiss the dialog
        // through it.
        final CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.ticket_task_rule_dialog, null);

        View layoutClose = view.findViewById(R.id.layoutClose);

        TextView ruleTitleTxt = view.findViewById(R.id.ruleTitle);
        ruleTitleTxt.getPaint().setFakeBoldText(true);

        // Closing marks the rules as seen without starting any task.
        layoutClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();

                FreeGoodsDataManager.getInstance().setTaskRuleShown(true);

            }
        });

        ViewPager vp = view.findViewById(R.id.ruleViewPager);
        CircleIndicator indicator = view.findViewById(R.id.indicator);

        // The adapter's button marks the rules as seen and, when a ticket was given, starts it
        // through startTask's permission check before closing.
        final RuleViewPagerAdapter adapter = new RuleViewPagerAdapter(GetFreeGoodsTicketsActivity.this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FreeGoodsDataManager.getInstance().setTaskRuleShown(true);

                if (ticket != null) {
                    startTask(ticket);
                }
                builder.dismiss();
            }
        });
        vp.setAdapter(adapter);
        indicator.setViewPager(vp);

        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // The indicator is hidden on the last page
                if (position == adapter.getCount() - 1) {
                    indicator.setVisibility(View.GONE);
                } else {
                    indicator.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        builder.setCustomView(view);

        Dialog dialog = builder.create();
        // Not cancellable, so the dialog ends only through the close view or the adapter's button.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void startTask(FreeGoodsTicket ticket) {

        // PermissionChecker reports an app-op denial apart from an ordinary denial, which is why
        // three cases follow.
        int permCheck = PermissionChecker.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // App-op denial shows the settings dialog directly; an ordinary denial remembers the
        // ticket and shows the rationale with no request; a grant goes through the dispatcher,
        // which calls startTaskWithPermission.
        if (permCheck == PermissionChecker.PERMISSION_DENIED_APP_OP) {
            showPermissionDeniedDialog();
        } else if (permCheck == PermissionChecker.PERMISSION_DENIED) {
            pendingTicket = ticket;
            showPermissionRationale(null);
        } else {
            GetFreeGoodsTicketsActivityPermissionsDispatcher.startTaskWithPermissionWithPermissionCheck(this, ticket);
        }
    }

    @Override
    public void shareTask(final FreeGoodsTicket ticket) {

        ShareHelper helper = new ShareHelper(GetFreeGoodsTicketsActivity.this);
        // Title, content, link and image of the share are all read from the ticket's share data.
        ShareContent content = new ShareContent(ticket.getShare().getTitle(), ticket.getShare().getContent(),
                ticket.getShare().getLink_url(), ticket.getShare().getImg_url(), 0);

        // The toast and the presenter's reportShare run only when the share callback fires.
        helper.share(GetFreeGoodsTicketsActivity.this, content, 0, new OnShareListener() {
            @Override
            public void onShare(Context shareCtx) {
                ToastUtil.show(shareCtx, shareCtx.getString(R.string.share_success));

                presenter.reportShare(ticket);
            }
        });
    }

    @Override
    public void onUploadTask(FreeGoodsTicket ticket) {
        showUploadTaskDialog(ticket);
    }

    @Override
    public void openWebTask(BannerInfo banner) {
        Intent i = new Intent(this, CoolPlayWebBrowserActivity.class);
        // A task id of -1 opens the banner link as it is; any other id is appended as a query, so
        // id 7 gives the link followed by "?taskid=7".
        if (banner.getTask_id() == -1) {
            i.putExtra("intent_param_url", banner.getLink_url());
        } else {
            i.putExtra("intent_param_url", banner.getLink_url() + "?taskid=" + banner.getTask_id());
        }
        startActivity(i);
    }

    @Override
    public void openDownloadPage(FreeGoodsTicket task) {
        Intent i = new Intent(this, CoolPlayWebBrowserActivity.class);
        i.putExtra("intent_param_url", task.getApp_download());
        startActivity(i);
    }

    /**
     * Forwarded to UMShareAPI so the share SDK receives the results of screens it opened.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens login with the WHERE_NO_RESULT_A destination and a loginReason text; no result is
     * awaited with startActivityForResult.
     */
    @Override
    public void goToLogin() {
        Intent i = new Intent(this, TiQiaLoginActivity.class);
        i.putExtra("where_going_after_login", TiQiaLoginActivity.WHERE_NO_RESULT_A);
        i.putExtra("loginReason", getString(R.string.duobao_after_login));
        startActivity(i);
    }

    /**
     * Dispatcher callbacks can arrive after the activity is destroyed; the guard skips the toast
     * then.
     */
    @permissions.dispatcher.OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void onStoragePermissionDenied() {
        if (isDestroyed()) {
            return;
        }

        Toast.makeText(this, R.string.permission_extenal_storage_never_askagain, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called by the dispatcher on denial and directly from startTask on an app-op denial; OK opens
     * this app's details page in system settings as a new task.
     */
    @permissions.dispatcher.OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showPermissionDeniedDialog() {

        if (isDestroyed()) {
            return;
        }

        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        builder.setTitle(R.string.public_dialog_tittle_notice);
        builder.setMessage(R.string.permission_extenal_storage_denied);
        builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent privacy_setting = new Intent
                        ("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + IControlApplication.getPackageNameCached()));
                privacy_setting.addCategory(Intent.CATEGORY_DEFAULT);
                privacy_setting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(privacy_setting);

                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * With a dispatcher request, deny cancels it and allow proceeds; from startTask the request is
     * null, so deny only closes the dialog.
     */
    @permissions.dispatcher.OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showPermissionRationale(final permissions.dispatcher.PermissionRequest request) {

        if (isDestroyed()) {
            return;
        }

        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        builder.setTitle(R.string.permission_notice);
        View v = LayoutInflater.from(this).inflate(R.layout.permission_dialog, null);

        ImageView img = v.findViewById(R.id.permissionImg);
        img.setImageResource(R.drawable.popup_icon_storage);

        TextView messageText = v.findViewById(R.id.permissionTxt);

        messageText.setText(R.string.permission_extenal_storage_rationale_for_picture);

        builder.setCustomView(v);
        builder.setNegativeButton(R.string.button_deny, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (request != null) {
                    request.cancel();
                }
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Without a pending request, ask again for the remembered ticket
                if (request != null) {
                    request.proceed();
                } else {
                    GetFreeGoodsTicketsActivityPermissionsDispatcher.startTaskWithPermissionWithPermissionCheck(GetFreeGoodsTicketsActivity.this, pendingTicket);
                }

                dialog.dismiss();
            }
        });

        Dialog dialog = builder.create();
        // Not cancellable, so the user must choose deny or allow.
        dialog.setCancelable(false);
        dialog.show();
    }
}
