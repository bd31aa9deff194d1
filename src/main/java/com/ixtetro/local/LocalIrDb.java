package com.ixtetro.local;

import android.content.Context;
import android.database.Cursor;

import com.elnotra.db.DbManager;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;

import java.util.ArrayList;
import java.util.List;

/**
 * The IR codes stored on the phone, searched offline: which stored remotes send a learned code,
 * and the mark of a code. Also hands out ids for keys and codes made on the phone.
 */
public class LocalIrDb {

    private static LocalIrDb instance;
    private static long lastId = 0;

    private LocalIrDb() {
    }

    public synchronized static LocalIrDb getInstance(Context context) {
        if (instance == null) {
            instance = new LocalIrDb();
        }
        return instance;
    }

    /**
     * A new id for a key or IR code made on the phone: the current time in milliseconds, one more
     * than the last id when that is not larger.
     */
    public synchronized static long nextId() {
        long now = System.currentTimeMillis();
        lastId = now > lastId ? now : lastId + 1;
        return lastId;
    }

    /**
     * The stored remotes of the brand with a key that sends this code (its data as hexadecimal
     * text). Entry 0 holds the number of remotes found, the remote ids follow.
     */
    public String[] searchIrIds(String code, long brandId) {
        List<String> ids = new ArrayList<>();
        if (code != null) {
            Cursor c = DbManager.getInstance().getReadableDatabase().rawQuery("SELECT DISTINCT i.remote_id FROM "
                            + DbManager.T_INFRAREDS + " i JOIN " + DbManager.T_REMOTES + " r ON r.id = i.remote_id"
                            + " WHERE hex(i.data) = UPPER(?) AND r.brand_id = ? ORDER BY i.remote_id",
                    new String[]{code, String.valueOf(brandId)});
            try {
                while (c.moveToNext()) {
                    ids.add(c.getString(0));
                }
            } finally {
                c.close();
            }
        }
        String[] result = new String[ids.size() + 1];
        result[0] = String.valueOf(ids.size());
        for (int i = 0; i < ids.size(); i++) {
            result[i + 1] = ids.get(i);
        }
        return result;
    }

    /**
     * The stored remote without its keys; with an author id other than 0 only when that user
     * made it.
     */
    public Remote getRemoteById(String remoteId, long authorId) {
        Remote remote = DbManager.getInstance().getRemote(remoteId);
        if (remote == null) {
            return null;
        }
        if (authorId != 0 && remote.getAuthor_id() != authorId) {
            return null;
        }
        remote.setKeys(null);
        return remote;
    }

    public List<RemoteKey> getKeysByRemoteId(String remoteId) {
        Remote remote = DbManager.getInstance().getRemote(remoteId);
        return remote == null ? new ArrayList<RemoteKey>() : remote.getKeys();
    }

    /**
     * The mark of a stored code equal to this data, among the remotes of the appliance type; 0
     * when no stored code is equal.
     */
    public int findMark(byte[] data, int applianceType) {
        if (data == null) {
            return 0;
        }
        Cursor c = DbManager.getInstance().getReadableDatabase().rawQuery("SELECT i.ir_mark FROM " + DbManager.T_INFRAREDS
                        + " i JOIN " + DbManager.T_REMOTES + " r ON r.id = i.remote_id WHERE hex(i.data) = ? AND r.type = ?"
                        + " AND i.ir_mark <> 0 LIMIT 1",
                new String[]{toHex(data), String.valueOf(applianceType)});
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    private static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
