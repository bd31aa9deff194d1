/*
 * Drives the free-goods ticket task screen. refreshData fetches the banners, the tasks and the
 * ticket count for the current user and pushes them to the attached view; when no one is signed in
 * it sends the user to login instead. Picking a task runs a two-step explain-then-start cycle held
 * in explainedTask, and startTask picks the view action from whichever task fields are set.
 * Pictures are uploaded in parallel and counted down on the main thread before one submit. A
 * finished submit or a share report ends with refreshData, so the count follows the server. Each
 * method that calls into the view first checks that one is attached.
 */
package com.ixtetro.freegoods.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.callback.DeviceCallback;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.elnotra.app.IControlApplication;
import com.elnotra.util.ToastUtil;
import com.elnotra.util.VariableManager;
import com.ixtetro.client.impl.OrderClient;
import com.ixtetro.freegoods.model.FreeGoodsTicket;
import com.ixtetro.freegoods.view.GetTicketsContract;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.util.OssUploader;
import com.ixtetro.mall.entity.BannerInfo;
import com.ixtetro.remote.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Earning free-goods tickets by tasks: loads the banners, the tasks and the user's usable tickets;
 * a task picked is explained first, then started (share, upload pictures or open the app's
 * download page). A share reported or the pictures handed in earn a ticket on the server, and the
 * page is loaded again.
 */
public class GetTicketsPresenterImpl implements GetTicketsContract.GetTicketsPresenter {

    /**
     * Null between detachView and the next attachView.
     */
    private GetTicketsContract.GetTicketsView view;
    /**
     * Kept from the last successful load so onBannerClick can map a tapped index back to a banner;
     * null until then.
     */
    private List<BannerInfo> banners;
    /**
     * The task whose explanation is showing; picking it again starts it.
     */
    private FreeGoodsTicket explainedTask;
    /**
     * Upload callbacks are posted here, so the counter, key array and failure flag shared in
     * submitPictures are only touched on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public GetTicketsPresenterImpl(GetTicketsContract.GetTicketsView view) {
        this.view = view;
    }

    /**
     * 0 stands for no signed-in user; refreshData treats it as the cue to go to login.
     */
    private static long userId() {
        UserInfo user = VariableManager.getInstance().getCurrentUser();
        return user == null ? 0 : user.getId();
    }

    @Override
    public void attachView(GetTicketsContract.GetTicketsView view) {
        this.view = view;
    }

    @Override
    public void detachView(GetTicketsContract.GetTicketsView view) {
        // Clears the reference only when the caller is the view now attached, so a late detach
        // from an old screen cannot drop a newer one.
        if (this.view == view) {
            this.view = null;
        }
    }

    @Override
    public void refreshData() {
        if (view == null) {
            return;
        }
        if (userId() == 0) {
            view.goToLogin();
            return;
        }
        // The answer can arrive after the view was detached, hence the second null check inside
        // the callback.
        new OrderClient(IControlApplication.getAppContext()).loadTicketTasks(userId(), new OrderClient.TicketTasksCallback() {
            @Override
            public void onTicketTasks(int code, List<BannerInfo> bannerList, List<FreeGoodsTicket> tasks, double tickets) {
                if (view == null) {
                    return;
                }
                // Any non-zero code leaves the previous banners and list on screen and only shows
                // the error dialog.
                if (code != 0) {
                    view.showErrorDialog(IControlApplication.getAppContext().getString(R.string.get_something_failed));
                    return;
                }
                banners = bannerList;
                view.showBanners(bannerList);
                // A null task list is shown as an empty one rather than passed on.
                view.showTasks(tasks == null ? new ArrayList<FreeGoodsTicket>() : tasks);
                view.showTicketCount(tickets);
            }
        });
    }

    @Override
    public void onBannerClick(int index) {
        // Before the first successful load banners is null, so taps are ignored; out-of-range
        // indexes are ignored too.
        if (view != null && banners != null && index >= 0 && index < banners.size()) {
            view.openWebTask(banners.get(index));
        }
    }

    @Override
    public void onTaskSelected(Activity activity, FreeGoodsTicket ticket) {
        if (view == null) {
            return;
        }
        // Compared by reference, not equals. Tapping A shows A's dialog; tapping B then shows B's;
        // tapping B again starts B and clears the field, so a fourth tap on B explains it again.
        if (explainedTask != ticket) {
            explainedTask = ticket;
            view.showTaskDialog(ticket);
            return;
        }
        explainedTask = null;
        view.startTask(ticket);
    }

    @Override
    public void startTask(FreeGoodsTicket ticket) {
        if (view == null) {
            return;
        }
        // Checked in this order, so a task with both a share and a sub-task counts as a share; a
        // task with none of the three does nothing.
        if (ticket.getShare() != null) {
            view.shareTask(ticket);
        } else if (ticket.getSubTask() != null) {
            view.onUploadTask(ticket);
        } else if (!TextUtils.isEmpty(ticket.getApp_download())) {
            view.openDownloadPage(ticket);
        }
    }

    /**
     * Uploads the picked pictures (OSS), then hands their keys in with the name.
     */
    @Override
    public void submitPictures(final FreeGoodsTicket ticket, final String desc) {
        final List<String> paths = ticket.getPicturePaths();
        if (paths == null || paths.isEmpty()) {
            return;
        }
        final long userId = userId();
        // Each path has its own slot, so keys keep the picked order whichever upload finishes
        // first. left counts the callbacks still due and failed records any error; one-element
        // arrays let the anonymous callbacks update them.
        final String[] keys = new String[paths.size()];
        final int[] left = {paths.size()};
        final boolean[] failed = {false};
        for (int i = 0; i < paths.size(); i++) {
            final int index = i;
            // The loop index is part of the key, so two pictures stamped in the same millisecond
            // still get different object names.
            String key = "free_tickets/" + userId + "/" + ticket.getId() + "/" + System.currentTimeMillis() + "_" + i + ".jpg";
            OssUploader.getInstance(IControlApplication.getAppContext()).upload(key, paths.get(i), new SaveCallback() {
                @Override
                public void onSuccess(final String objectKey) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            keys[index] = objectKey;
                            onPictureDone(ticket, desc, keys, left, failed);
                        }
                    });
                }

                @Override
                public void onProgress(String objectKey, int byteCount, int totalSize) {
                }

                @Override
                public void onFailure(String objectKey, OSSException ossException) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            failed[0] = true;
                            onPictureDone(ticket, desc, keys, left, failed);
                        }
                    });
                }
            });
        }
    }

    /**
     * Runs once per finished upload, and only the last call acts. With three pictures the first
     * two calls take left from 3 to 2 to 1 and return. The third brings it to 0 and then either
     * submits all three keys or, if any upload failed, shows the failure toast and submits
     * nothing.
     */
    private void onPictureDone(FreeGoodsTicket ticket, String desc, String[] keys, int[] left, boolean[] failed) {
        left[0]--;
        if (left[0] > 0) {
            return;
        }
        if (failed[0]) {
            ToastUtil.show(IControlApplication.getAppContext(), IControlApplication.getAppContext().getString(R.string.get_something_failed));
            return;
        }
        List<String> pictures = new ArrayList<>();
        for (String key : keys) {
            pictures.add(key);
        }
        new OrderClient(IControlApplication.getAppContext()).submitTaskPictures(userId(), ticket.getId(), pictures, desc, new DeviceCallback.VoidResult() {
            @Override
            public void onResult(int code) {
                if (code != 0) {
                    ToastUtil.show(IControlApplication.getAppContext(), IControlApplication.getAppContext().getString(R.string.get_something_failed));
                }
                // Reloads whether or not the submit succeeded, so the ticket count shows the
                // server's state.
                refreshData();
            }
        });
    }

    @Override
    public void reportShare(FreeGoodsTicket ticket) {
        new OrderClient(IControlApplication.getAppContext()).reportTaskShare(userId(), ticket.getId(), new DeviceCallback.VoidResult() {
            @Override
            public void onResult(int code) {
                // The result code is not checked; the page reloads in either case.
                refreshData();
            }
        });
    }

    /**
     * Event 41000: something the tickets depend on changed (a task done elsewhere, a login); the
     * page is loaded again.
     */
    @Override
    public void handleEvent(Integer status) {
        // The status value itself is never looked at.
        refreshData();
    }
}
