/*
 * onCreate shows the tips and hands the Bluetooth request to NoIrTipPermissions, which calls one
 * of the four package-private methods once the user answers. Only the granted path acts, starting
 * the Bluetooth auto-connect through VariableManager. A refusal only shows a toast, and the tips
 * stay on screen either way.
 */
package com.ixtetro.icontrol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.elnotra.util.VariableManager;

import permissions.dispatcher.PermissionRequest;

/**
 * Tells a phone without an infrared emitter how to get one (an accessory, a Bluetooth remote).
 * The Bluetooth permissions are asked for at once, so a Bluetooth remote already paired can be
 * connected.
 */
public class NoIrTipActivity extends IControlBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_ir_tips_in_chinese);
        NoIrTipPermissions.requestPermissions(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Maps the request code and the grant results onto the callbacks below.
        NoIrTipPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    void onBluetoothPermissionGranted() {
        VariableManager.startBluetoothAutoConnect();
    }

    void onBluetoothDenied() {
        Toast.makeText(this, R.string.permission_bluetooth_denied, Toast.LENGTH_SHORT).show();
    }

    /**
     * The same toast as a plain refusal; no settings page is offered here.
     */
    void onBluetoothNeverAskAgain() {
        Toast.makeText(this, R.string.permission_bluetooth_denied, Toast.LENGTH_SHORT).show();
    }

    /**
     * OK lets the pending request go on to the system prompt, and Cancel abandons it; both buttons
     * also close the dialog, as AlertDialog buttons do.
     */
    void showBluetoothRationale(final PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.permission_bluetooth_rationale)
                .setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(cancelButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .show();
    }
}
