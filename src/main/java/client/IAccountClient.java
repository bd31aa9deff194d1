package client;

import app.callback.BaseCallback;

/**
 * Results of the account client that have no holder in app.callback.
 */
public interface IAccountClient {

    /**
     * Whether the current user still has a task to do.
     */
    interface TaskStateCallback extends BaseCallback.StatusCode {
        void onTaskState(final int code, final boolean hasTask);
    }
}
