/*
 * Stand-in for Google Sign-In's client (sign-in is a host service here; see GoogleSignIn).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    /**
     * The intent Google Play services would answer. Nothing on this device does, so the result
     * that comes back is a cancel.
     */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }
}
