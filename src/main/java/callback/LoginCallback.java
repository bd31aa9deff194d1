/*
 * Holds LoginResult, the login callback type under this package's name.
 */
package callback;

import app.callback.ResultCallbacks;

public interface LoginCallback {

    /**
     * Same callback as ResultCallbacks.LoginCallback.
     */
    interface LoginResult extends ResultCallbacks.LoginCallback {
    }
}
