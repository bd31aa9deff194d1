package com.elnotra.view.remotelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.elnotra.util.IrSender;
import com.elnotra.util.VariableManager;
import com.ixtetro.icontrol.util.SystemUtils;
import com.ixtetro.remote.entity.Remote;

/**
 * A key to try out a remote before it is taken: a tap sends the key of that remote through
 * IrSender, so the user sees whether the appliance answers.
 */
public class TestKeyView extends KeyView {

    private Remote remote;
    private int machineType;

    public TestKeyView(Context context) {
        this(context, null);
    }

    public TestKeyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getKey() == null) {
                    return;
                }
                if (VariableManager.getInstance().isVibratable()) {
                    SystemUtils.vibrate(getContext());
                }
                IrSender.getInstance().sendKey(remote, getKey(), false);
            }
        });
    }

    public void setRemote(Remote remote) {
        this.remote = remote;
    }

    /**
     * The appliance type of the remote under test.
     */
    public void setMachineType(int machineType) {
        this.machineType = machineType;
    }
}
