/*
 * A Runnable that OttConnectTask posts to build the fragment's tab pager on the connect task's
 * content view.
 */
package com.ixtetro.icontrol;

class InitTabsTask implements Runnable {
    final OttConnectTask connectTask;

    InitTabsTask(OttConnectTask connectTask) {
        this.connectTask = connectTask;
    }

    @Override
    public void run() {
        WifiManageFragment.runSetupViewPager(this.connectTask.fragment, this.connectTask.contentView);
    }
}
