package com.elnotra.standardremote;

import android.app.Activity;

import com.elnotra.standard.StandardKeys;
import com.elnotra.standard.StandardKeys.StandardKeyBinding;
import com.ixtetro.remote.entity.Remote;

import java.util.List;

/**
 * What the standard layout of one remote draws from: the remote, the layout location and the keys
 * already bound to its slots. Released when the screen closes.
 */
public class StandardLayoutHelper {

    private Activity activity;
    private Remote remote;
    private int location;
    private List<StandardKeyBinding> bindings;

    private StandardLayoutHelper(Activity activity, Remote remote, int location) {
        this.activity = activity;
        this.remote = remote;
        this.location = location;
        this.bindings = StandardKeys.load(activity, remote, location);
    }

    public static StandardLayoutHelper create(Activity activity, Remote remote, int location) {
        return new StandardLayoutHelper(activity, remote, location);
    }

    public Activity getActivity() {
        return activity;
    }

    public Remote getRemote() {
        return remote;
    }

    public int getLocation() {
        return location;
    }

    public List<StandardKeyBinding> getBindings() {
        return bindings;
    }

    public void release() {
        activity = null;
        bindings = null;
    }
}
