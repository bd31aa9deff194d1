package com.elnotra.task;

import com.elnotra.app.IControlApplication;
import com.elnotra.util.VariableManager;
import com.ixtetro.client.impl.AccountClient;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.remote.entity.UserInfo;
import com.ixtetro.task.entity.TaskRequest;

import app.callback.TaskCallback;

/**
 * The gold a logged-in user gets once a day for opening the app: the daily task is reported to
 * the shop server, and the gold earned and the new total are handed to the listener.
 */
public class GoldTaskManager {

    private static final String TAG = "GoldTaskManager";

    /** The shop server's task of the daily visit. */
    public static final int DAILY_TASK_ID = 5;

    private static GoldTaskManager instance;

    public static synchronized GoldTaskManager getInstance() {
        if (instance == null) {
            instance = new GoldTaskManager();
        }
        return instance;
    }

    /**
     * Nothing happens without a logged-in user or when today's reward was taken already; the
     * listener hears only of a reward actually earned.
     */
    public void checkDailyGold(final TaskCallback.OnGoldReceivedListener listener) {
        final UserInfo user = VariableManager.getInstance().getUserInfo();
        if (user == null || !VariableManager.getInstance().isNeedGetDailyReward()) {
            return;
        }
        final AccountClient client = new AccountClient(IControlApplication.getAppContext());
        TaskRequest request = new TaskRequest();
        request.setUser_id(user.getId());
        request.setTask_id(DAILY_TASK_ID);
        client.requestTask(request, new TaskCallback.TaskCodeResult() {
            @Override
            public void onTaskCode(int code, final int gold) {
                Logger.d(TAG, "checkDailyGold......code = " + code + ", gold = " + gold);
                if (code != 0) {
                    return;
                }
                client.loadScore(user.getId(), new TaskCallback.OnScoreCountListener() {
                    @Override
                    public void onScoreCounted(int code, Integer count) {
                        listener.onGoldReceived(code, gold, count == null ? gold : count);
                    }
                });
            }
        });
    }
}
