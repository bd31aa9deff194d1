package com.ixtetro.icontrol.entity.remote;

/**
 * Where a remote's codes come from; _default is the app's own code library.
 */
public enum RemoteCtrSource {
    _default(0);

    private final int code;

    RemoteCtrSource(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
