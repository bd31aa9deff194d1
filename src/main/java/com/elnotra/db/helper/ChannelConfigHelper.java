/*
 * Keeps hand-edited channel numbers in two places. saveChangedNums writes one row per channel into
 * the changed-numbers table. syncChangedNums does that first, then rewrites the JSON number lists
 * of the other stored configs of the same city and operator. The sync only changes entries those
 * lists already hold; channels they lack are not added.
 */
package com.elnotra.db.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.elnotra.db.DbManager;
import com.ixtetro.tv.entity.ChannelNum;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel numbers the user changed by hand, kept per city, operator and remote.
 */
public class ChannelConfigHelper {

    /**
     * Stores the changed numbers (one entry per channel, the newest wins).
     */
    public static void saveChangedNums(List<ChannelNum> nums, int cityId, int providerId, String remoteId) {
        // A null remote id stops the save here, though syncChangedNums still goes on to update the
        // other configs.
        if (nums == null || nums.isEmpty() || remoteId == null) {
            return;
        }
        SQLiteDatabase db = DbManager.getInstance().getWritableDatabase();
        // All rows go in one transaction: if an insert throws, endTransaction runs without
        // setTransactionSuccessful and none of the rows are kept.
        db.beginTransaction();
        try {
            for (ChannelNum num : nums) {
                ContentValues values = new ContentValues();
                values.put("city_id", cityId);
                values.put("provider_id", providerId);
                values.put("remote_id", remoteId);
                values.put("channel_id", num.getChannel_id());
                values.put("num", num.getNum());
                values.put("enable", num.isEnable() ? 1 : 0);
                db.insertWithOnConflict(DbManager.T_CHANGED_NUMS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores the changed numbers and gives them to the other stored configs of the same city and
     * operator, so every remote of that operator shows the same numbers.
     */
    public static void syncChangedNums(List<ChannelNum> nums, int cityId, int providerId, String remoteId) {
        saveChangedNums(nums, cityId, providerId, remoteId);
        if (nums == null || nums.isEmpty()) {
            return;
        }
        SQLiteDatabase db = DbManager.getInstance().getWritableDatabase();
        List<Long> ids = new ArrayList<>();
        List<String> numsJson = new ArrayList<>();
        // Rows of the same remote are skipped, and so are rows whose remote_id is NULL, since NULL
        // <> ? is never true in SQL; a null remoteId is bound as the empty string.
        Cursor c = db.rawQuery("SELECT id, channel_nums FROM " + DbManager.T_CHANNEL_CONFIGS
                        + " WHERE city_id = ? AND provider_id = ? AND remote_id <> ?",
                new String[]{String.valueOf(cityId), String.valueOf(providerId), remoteId == null ? "" : remoteId});
        // All ids and lists are read and the cursor closed before any update is written.
        try {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
                numsJson.add(c.getString(1));
            }
        } finally {
            c.close();
        }
        for (int i = 0; i < ids.size(); i++) {
            if (numsJson.get(i) == null) {
                continue;
            }
            List<ChannelNum> stored = JSON.parseArray(numsJson.get(i), ChannelNum.class);
            // Each change is matched by channel id, and when nums holds a channel twice the later
            // entry wins. Example: a stored channel 5 with num 3 and a change of channel 5 to 12
            // gives num 12, with the change's enable flag.
            for (ChannelNum num : nums) {
                for (ChannelNum s : stored) {
                    if (s.getChannel_id() == num.getChannel_id()) {
                        s.setNum(num.getNum());
                        s.setEnable(num.isEnable());
                    }
                }
            }
            ContentValues values = new ContentValues();
            values.put("channel_nums", JSON.toJSONString(stored));
            db.update(DbManager.T_CHANNEL_CONFIGS, values, "id = ?", new String[]{String.valueOf(ids.get(i))});
        }
    }
}
