package com.ixtetro.wifi;

import com.ixtetro.plug.bean.PlugTimer;

import java.util.List;

/**
 * The timer tasks read from a plug, posted on the event bus. errCode 0 means the read worked.
 */
public class TimerTaskResult {

    public int errCode;

    public List<PlugTimer> list;
}
