package com.elnotra.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.elnotra.app.IControlApplication;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.mall.model.RedPacketInfo;
import com.ixtetro.mall.model.RedPacketItem;

import java.util.List;

/**
 * Puts the red packet password of the day on the clipboard. The stored RedPacketInfo says how
 * many copies are left (copyCount); each copy takes the next password in priority order and uses
 * one of them.
 */
public class RedPacketClipboard {

    private static final String TAG = "RedPacketClipboard";

    private static RedPacketClipboard instance;

    public static synchronized RedPacketClipboard getInstance() {
        if (instance == null) {
            instance = new RedPacketClipboard();
        }
        return instance;
    }

    /**
     * Nothing is copied when no list is stored or no copy is left.
     */
    public void copyRedPacketPassword() {
        RedPacketInfo info = VariableManager.getInstance().getRedPacketInfo();
        if (info == null || info.getRedPacketList() == null || info.getRedPacketList().isEmpty() || info.getCopyCount() <= 0) {
            return;
        }
        List<RedPacketItem> items = info.getRedPacketList();
        RedPacketItem item = items.remove(0);
        if (item.getRedPacketPwd() == null || TextUtils.isEmpty(item.getRedPacketPwd().getPwd())) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) IControlApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText("red_packet", item.getRedPacketPwd().getPwd()));
        Logger.d(TAG, "copyRedPacketPassword......priority = " + item.getRedPacketPwd().getPriority());
        // the copied one goes to the end, so the next copy takes the next password
        items.add(item);
        info.setCopyCount(info.getCopyCount() - 1);
        VariableManager.getInstance().saveRedPacketInfo(info);
    }
}
