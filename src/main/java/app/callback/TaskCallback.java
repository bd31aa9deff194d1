/*
 * Declares task requests that return void and report through listener arguments, plus the nested
 * listeners those requests use. Unlike DeviceCallback, the interface extends BaseCallback, so
 * implementers also carry BaseCallback's members. Each listener extends BaseCallback.StatusCode
 * and receives an int code first. The same numbers, 1001 and up, are declared on more than one
 * listener, so a received code must be compared against the constant of the listener that got it.
 */
package app.callback;

import com.ixtetro.mall.entity.MallGoods;
import com.ixtetro.task.entity.ReceiptAddress;
import com.ixtetro.task.entity.TaskInfo;
import com.ixtetro.task.entity.TaskItem;
import com.ixtetro.task.entity.TaskRequest;

import java.util.List;

public interface TaskCallback extends BaseCallback {

    void loadTaskDetail(final long id, final TaskDetailResult callback);

    void loadTaskItems(final long id, final TaskItemListResult callback);

    void loadScoreCount(final long id, final OnScoreCountListener callback);

    /**
     * TaskTripleResult returns two ints beside the code, despite its name.
     */
    void loadTaskTriple(final String text, final TaskTripleResult callback);

    /**
     * submitTask and requestTask take the same TaskRequest and report through the same
     * TaskCodeResult.
     */
    void submitTask(final TaskRequest request, final TaskCodeResult callback);

    /**
     * Reports a task the user did, like submitTask; the listener gets the gold it earned.
     */
    void requestTask(final TaskRequest request, final TaskCodeResult callback);

    void loadProgress(final long id, final TaskProgressResult callback);

    void loadTaskString(final String text, final int type, final TaskStringResult callback);

    void loadAddress(final long id, final OnAddressLoadedListener callback);

    void loadStats(final long id, final TaskStatsResult callback);

    void loadGoodsList(final TaskGoodsListResult callback);

    /**
     * saveAddress and submitAddress both report a long through TaskLongResult; submitAddress also
     * takes an id after the address.
     */
    void saveAddress(final ReceiptAddress address, final TaskLongResult callback);

    void loadTaskRequests(final long id, final TaskRequestListResult callback);

    /**
     * executeCommand takes the int type between two longs, and TaskCommandResult reports only a
     * code.
     */
    void executeCommand(final long id, final int type, final long targetId, final TaskCommandResult callback);

    void loadFlag(final TaskFlagResult callback);

    void submitAddress(final ReceiptAddress address, final long id, final TaskLongResult callback);

    interface TaskStringResult extends BaseCallback.StatusCode {
        void onTaskString(final int code, final String text);
    }

    interface TaskTripleResult extends BaseCallback.StatusCode {
        void onTaskTriple(final int code, final int first, final int second);
    }

    interface TaskRequestListResult extends BaseCallback.StatusCode {
        void onTaskRequests(final int code, final List<TaskRequest> requests);
    }

    interface TaskCodeResult extends BaseCallback.StatusCode {
        /**
         * TASK_CODE_1001 has the same value as ADDRESS_CODE_1001 and COMMAND_CODE_1001, and
         * TASK_CODE_1002 and TASK_CODE_1003 match the command codes 1002 and 1003.
         */
        int TASK_CODE_1001 = 1001;
        int TASK_CODE_1002 = 1002;
        int TASK_CODE_1003 = 1003;
        int TASK_CODE_1004 = 1004;

        void onTaskCode(final int code, final int value);
    }

    interface TaskLongResult extends BaseCallback.StatusCode {
        void onTaskLong(final int code, final long value);
    }

    interface OnAddressLoadedListener extends BaseCallback.StatusCode {
        int ADDRESS_CODE_1001 = 1001;

        void onAddressLoaded(final int code, final ReceiptAddress address);
    }

    interface TaskCommandResult extends BaseCallback.StatusCode {
        int COMMAND_CODE_1001 = 1001;
        int COMMAND_CODE_1002 = 1002;
        int COMMAND_CODE_1003 = 1003;

        void onTaskCommand(final int code);
    }

    interface TaskGoodsListResult extends BaseCallback.StatusCode {
        void onTaskGoodsList(final int code, final List<MallGoods> goods);
    }

    /**
     * The count is a boxed Integer that may be null, and unboxing it into an int throws
     * NullPointerException.
     *
     * The screens override onScoreCounted; onScoreCount hands the result over to it.
     */
    interface OnScoreCountListener extends BaseCallback.StatusCode {
        default void onScoreCount(final int code, final Integer count) {
            // An override of onScoreCount without super skips onScoreCounted.
            onScoreCounted(code, count);
        }

        void onScoreCounted(final int code, final Integer count);
    }

    interface TaskFlagResult extends BaseCallback.StatusCode {
        void onTaskFlag(final int code, final boolean flag);
    }

    interface TaskStatsResult extends BaseCallback.StatusCode {
        /**
         * TaskStatsResult and TaskProgressResult have the same shape but are separate types.
         */
        void onTaskStats(final int code, final int first, final int second);
    }

    interface TaskProgressResult extends BaseCallback.StatusCode {
        void onTaskProgress(final int code, final int first, final int second);
    }

    interface TaskDetailResult extends BaseCallback.StatusCode {
        void onTaskDetail(final int code, final TaskInfo info);
    }

    interface TaskItemListResult extends BaseCallback.StatusCode {
        void onTaskItems(final int code, final List<TaskItem> items);
    }

    interface OnGoldReceivedListener extends BaseCallback.StatusCode {
        /**
         * gold and totalGold are two adjacent ints, so swapping them still compiles.
         */
        void onGoldReceived(final int code, final int gold, final int totalGold);
    }

    interface ProvinceListener extends BaseCallback.StatusCode {
        void onTipLoaded(final int code, final String tip);
    }
}
