/*
 * Keeps a process-wide list of standard names, persisted as JSON in shared preferences, together
 * with the last added name and a per-name open flag. getInstance builds the single instance once
 * and loads the saved names into it. addStandard and removeStandard rewrite the whole saved list
 * and then send the "intent_action_update_bt" broadcast, limited to the app's own package. The
 * status methods reread and rewrite their own JSON list on each call.
 */
package com.elnotra.standardremote;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.IControlApplication;
import com.elnotra.util.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class StandardRemoteManager {
    /**
     * The field is volatile so the double-checked locking in getInstance never hands out a partly
     * built manager.
     */
    private static volatile StandardRemoteManager instance;
    private Context appContext;

    private List<String> standardNames = new ArrayList<String>();
    private List<StandardStatus> statusList = new ArrayList<StandardStatus>();

    private StandardRemoteManager(Context context) {
        // Keeps the application context, so the singleton holds no reference to the caller's
        // Activity.
        appContext = context.getApplicationContext();
    }

    public static StandardRemoteManager getInstance(Context context) {
        if (instance == null) {
            synchronized (StandardRemoteManager.class) {
                if (instance == null) {
                    StandardRemoteManager manager = new StandardRemoteManager(context);
                    // An empty stored string means nothing has been saved, and the empty list from
                    // the field initialiser is kept.
                    String names = SharedPrefsHelper.getInstance().getPrefs().getString("vaiable_standard_list", "");
                    if (names.length() > 0) {
                        manager.standardNames = JSON.parseArray(names, String.class);
                    }
                    instance = manager;
                }
            }
        }
        return instance;
    }

    /**
     * A duplicate name is not added again, yet the list is still rewritten, the name still becomes
     * the last standard and the broadcast still goes out; the result is always true.
     */
    public boolean addStandard(String name) {
        if (!standardNames.contains(name)) {
            standardNames.add(name);
        }

        String standardStr = JSON.toJSONString(standardNames);
        SharedPrefsHelper.getInstance().getPrefs().edit().putString("vaiable_standard_list", standardStr).apply();
        SharedPrefsHelper.getInstance().getPrefs().edit().putString("vaiable_last_standard", name).apply();
        Intent intent = new Intent("intent_action_update_bt");

        intent.setPackage(IControlApplication.getPackageNameCached());
        appContext.sendBroadcast(intent);
        return true;
    }

    /**
     * Removes the first occurrence only and leaves the last-standard value unchanged; the result
     * is always true.
     */
    public boolean removeStandard(String name) {
        standardNames.remove(name);
        String standardStr = JSON.toJSONString(standardNames);
        SharedPrefsHelper.getInstance().getPrefs().edit().putString("vaiable_standard_list", standardStr).apply();
        Intent intent = new Intent("intent_action_update_bt");

        intent.setPackage(IControlApplication.getPackageNameCached());
        appContext.sendBroadcast(intent);
        return true;
    }

    public String getLastStandard() {
        return SharedPrefsHelper.getInstance().getPrefs().getString("vaiable_last_standard", "");
    }

    /**
     * Returns the live list, so changes made by a caller alter the manager's state without being
     * saved.
     */
    public List<String> getStandardNames() {
        return standardNames;
    }

    /**
     * Rereads the saved statuses on each call and replaces statusList with them. A name with no
     * entry, or no saved statuses at all, counts as open, so the result is true.
     */
    public boolean getStandardStatus(String name) {
        String statusJson = SharedPrefsHelper.getInstance().getPrefs().getString("vaiable_standard_status", "");
        if (statusJson.length() > 0) {
            statusList = JSON.parseArray(statusJson, StandardStatus.class);
            for (StandardStatus status : statusList) {
                if (status.getName().equals(name)) {
                    return status.getStatus();
                }
            }
        }
        return true;
    }

    /**
     * Every entry with a matching name is updated, and a new entry is appended when none matches.
     * When nothing is saved yet, the in-memory statusList left by earlier calls is reused. The
     * whole list is then written back.
     */
    public void setStandardStatus(String name, boolean isOpen) {
        SharedPrefsHelper spHelper = SharedPrefsHelper.getInstance();
        String statusJson = spHelper.getPrefs().getString("vaiable_standard_status", "");
        boolean hasStatus = false;
        if (statusJson.length() > 0) {
            statusList = JSON.parseArray(statusJson, StandardStatus.class);
            for (StandardStatus status : statusList) {
                if (status.getName().equals(name)) {
                    status.setStatus(isOpen);
                    hasStatus = true;
                }
            }
        }

        if (!hasStatus) {
            StandardStatus standardStatus = new StandardStatus();
            standardStatus.setStatus(isOpen);
            standardStatus.setName(name);
            if (statusList == null) {
                statusList = new ArrayList<StandardStatus>();
            }
            statusList.add(standardStatus);
        }

        String statusStr = JSON.toJSONString(statusList);
        spHelper.getPrefs().edit().putString("vaiable_standard_status", statusStr).apply();
    }
}
