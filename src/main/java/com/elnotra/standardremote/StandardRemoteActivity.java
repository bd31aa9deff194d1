/*
 * Hands the current remote to the slot-placing screen and stores the bindings it returns. onCreate
 * reads the current remote from RemoteManager, shows a short message and leaves when there is
 * none, and otherwise starts the placement screen for location 0. onActivityResult parses the
 * returned bindings and saves them under the same location, then finishes.
 */
package com.elnotra.standardremote;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.elnotra.standard.StandardKeys;
import com.elnotra.standard.StandardKeys.StandardKeyBinding;
import com.elnotra.util.RemoteManager;
import com.ixtetro.icontrol.IControlBaseActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.remote.entity.Remote;

import java.util.List;

/**
 * Puts the current remote on the standard remote: the keys are placed on the standard layout's
 * slots (StandardRemoteInfoActivity, location 0) and the bindings it returns (result 100, JSON in
 * "KeyPosition") are saved for the remote.
 */
public class StandardRemoteActivity extends IControlBaseActivity {

    private static final int REQUEST_KEY_POSITIONS = 1;
    private static final int RESULT_KEY_POSITIONS = 100;

    private Remote remote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        remote = RemoteManager.getInstance().getCurrentRemote();
        if (remote == null) {
            Toast.makeText(this, R.string.standard_no_remote, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Only on first creation: after a recreation the placement screen is already open and its
        // result still comes back here, so starting it again would stack a second one.
        if (savedInstanceState == null) {
            Intent intent = new Intent(this, StandardRemoteInfoActivity.class);
            intent.putExtra("remoteId", remote.getId());
            intent.putExtra("location", 0);
            startActivityForResult(intent, REQUEST_KEY_POSITIONS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_KEY_POSITIONS) {
            return;
        }
        // A cancel, any other result code or a missing Intent saves nothing, and the activity
        // still finishes below.
        if (resultCode == RESULT_KEY_POSITIONS && data != null) {
            List<StandardKeyBinding> bindings = JSON.parseArray(data.getStringExtra("KeyPosition"), StandardKeyBinding.class);
            StandardKeys.save(getApplicationContext(), remote, 0, bindings);
        }
        finish();
    }
}
