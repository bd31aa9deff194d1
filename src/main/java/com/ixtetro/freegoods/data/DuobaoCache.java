package com.ixtetro.freegoods.data;

import com.alibaba.fastjson.JSON;
import com.elnotra.util.SharedPrefsHelper;
import com.ixtetro.mall.entity.DuobaoItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The free-goods draws the user took part in and whose result is not known yet. The main screen
 * asks the server for their orders and drops each one once its result is seen.
 */
public class DuobaoCache {

    private static final String KEY_DUOBAO_LIST = "free_goods_duobao_list";

    private static DuobaoCache instance;

    public static synchronized DuobaoCache getInstance() {
        if (instance == null) {
            instance = new DuobaoCache();
        }
        return instance;
    }

    /**
     * Empty when nothing is stored.
     */
    public synchronized List<DuobaoItem> getDuobaoList() {
        String json = SharedPrefsHelper.getInstance().getPrefs().getString(KEY_DUOBAO_LIST, null);
        if (json == null) {
            return new ArrayList<>();
        }
        try {
            List<DuobaoItem> list = JSON.parseArray(json, DuobaoItem.class);
            return list == null ? new ArrayList<DuobaoItem>() : list;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    synchronized void saveDuobaoList(List<DuobaoItem> list) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putString(KEY_DUOBAO_LIST, JSON.toJSONString(list == null ? new ArrayList<DuobaoItem>() : list)).apply();
    }

    public synchronized void removeDuobao(String duobaoNo) {
        List<DuobaoItem> list = getDuobaoList();
        Iterator<DuobaoItem> it = list.iterator();
        while (it.hasNext()) {
            DuobaoItem item = it.next();
            if (item.getDuobao_no() != null && item.getDuobao_no().equals(duobaoNo)) {
                it.remove();
            }
        }
        saveDuobaoList(list);
    }
}
