/*
 * Keeps the app's local data in one SQLite file through one shared SQLiteOpenHelper. onCreate
 * builds every table and seeds channels, provinces, cities and operators from a bundled JSON
 * resource. A remote spans three tables: a remotes row with a key-less JSON copy plus query
 * columns, remote_keys ordered by seq, and infrareds with each key's codes. writeRemote, writeKeys
 * and writeKey split it up; readRemote, readKeys and readInfrareds rebuild it. Scenes bind remotes
 * through scene_remotes by position. Many public methods are aliases of these routines, and
 * multi-table writes run in one transaction.
 */
package com.elnotra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnotra.app.IControlApplication;
import com.elnotra.util.LayoutUtils;
import com.elnotra.util.RemoteNameUtil;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.entity.LocationInfo;
import com.ixtetro.remote.entity.AirState;
import com.ixtetro.remote.entity.Brand;
import com.ixtetro.remote.entity.InfraredCode;
import com.ixtetro.remote.entity.KeyMark;
import com.ixtetro.remote.entity.KeyPosition;
import com.ixtetro.remote.entity.MatchTask;
import com.ixtetro.remote.entity.Notice;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteGroup;
import com.ixtetro.remote.entity.RemoteKey;
import com.ixtetro.remote.entity.Scene;
import com.ixtetro.remote.entity.UserInfo;
import com.ixtetro.tv.entity.ChannelConfig;
import com.ixtetro.tv.entity.ChannelNum;
import com.ixtetro.tv.entity.City;
import com.ixtetro.tv.entity.EpgProvider2;
import com.ixtetro.tv.entity.RoomConfig;
import com.ixtetro.tv.entity.TvChannel;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app's local database: scenes (rooms) and the remotes bound to them, every remote with its
 * keys and their IR codes, custom layouts, set-top box channel configs, and the brands, operators,
 * cities and TV channels read by the TV guide. A remote row keeps the remote itself as JSON (without
 * its keys); keys and IR codes have their own tables.
 */
public class DbManager extends SQLiteOpenHelper {

    private static final String DB_NAME = "icontrol.db";
    /**
     * onUpgrade does nothing, so raising this number leaves existing tables exactly as they are.
     */
    private static final int DB_VERSION = 1;

    public static final String T_SCENES = "scenes";
    public static final String T_SCENE_REMOTES = "scene_remotes";
    public static final String T_REMOTES = "remotes";
    public static final String T_KEYS = "remote_keys";
    public static final String T_INFRAREDS = "infrareds";
    public static final String T_LAYOUTS = "layouts";
    public static final String T_BRANDS = "brands";
    public static final String T_CHANNEL_CONFIGS = "channel_configs";
    public static final String T_TV_CHANNELS = "tv_channels";
    public static final String T_PROVINCES = "provinces";
    public static final String T_CITIES = "cities";
    public static final String T_PROVIDERS = "providers";
    public static final String T_USERS = "users";
    public static final String T_NOTICES = "notices";
    public static final String T_AIR_STATES = "air_states";
    public static final String T_CHANGED_NUMS = "changed_nums";

    /**
     * Public and IF NOT EXISTS so that both onCreate and resetLayouts can run it; positions holds
     * a JSON map from key id to that key's positions, written by saveRemoteLayout.
     */
    public static final String CREATE_LAYOUTS = "CREATE TABLE IF NOT EXISTS " + T_LAYOUTS
            + " (layout_id INTEGER PRIMARY KEY, use_count INTEGER NOT NULL DEFAULT 0, positions TEXT)";

    private static DbManager instance;

    /**
     * Kept for openRawResource in onCreate; getInstance passes the application context.
     */
    private final Context context;

    private DbManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * One helper for the whole app, opened on the application context.
     */
    public synchronized static DbManager getInstance() {
        if (instance == null) {
            // Needs IControlApplication.onCreate to have set its instance first; the application
            // context cannot keep an activity alive through this singleton.
            instance = new DbManager(IControlApplication.getAppContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // no is the scene number the caller chooses, not generated, and every scene lookup and
        // binding uses it.
        db.execSQL("CREATE TABLE " + T_SCENES + " (no INTEGER PRIMARY KEY, name TEXT, img TEXT)");
        // The composite key lets a remote appear once per scene, and position orders the remotes
        // within one scene.
        db.execSQL("CREATE TABLE " + T_SCENE_REMOTES
                + " (scene_no INTEGER NOT NULL, remote_id TEXT NOT NULL, position INTEGER NOT NULL DEFAULT 0,"
                + " PRIMARY KEY (scene_no, remote_id))");
        // type, sub_type, type_name, brand_id, model and layout_id are copies kept for queries;
        // readRemote rebuilds the remote from data alone.
        db.execSQL("CREATE TABLE " + T_REMOTES + " (id TEXT PRIMARY KEY, name TEXT, type INTEGER, sub_type INTEGER,"
                + " type_name TEXT, brand_id INTEGER, model TEXT, layout_id INTEGER, author_id INTEGER,"
                + " category INTEGER, save_time INTEGER, data TEXT)");
        // Key ids are unique per remote, not across remotes; seq is the display order readKeys
        // sorts by.
        db.execSQL("CREATE TABLE " + T_KEYS + " (remote_id TEXT NOT NULL, id INTEGER NOT NULL, seq INTEGER,"
                + " type INTEGER, name TEXT, remarks TEXT, protocol INTEGER, remote_src_id TEXT, positions TEXT,"
                + " PRIMARY KEY (remote_id, id))");
        // No primary key: a key's codes are replaced by deleting and inserting, and seq keeps
        // their order.
        db.execSQL("CREATE TABLE " + T_INFRAREDS + " (remote_id TEXT NOT NULL, key_id INTEGER NOT NULL,"
                + " id INTEGER, seq INTEGER, key_type INTEGER, data BLOB, freq INTEGER, func INTEGER, mark INTEGER,"
                + " ir_mark INTEGER, quality INTEGER)");
        // Serves readInfrareds and the per-key deletes, which all filter on remote_id and key_id.
        db.execSQL("CREATE INDEX idx_infrareds_key ON " + T_INFRAREDS + " (remote_id, key_id)");
        db.execSQL(CREATE_LAYOUTS);
        db.execSQL("CREATE TABLE " + T_BRANDS + " (id INTEGER PRIMARY KEY, brand_cn TEXT, brand_tw TEXT,"
                + " brand_en TEXT, brand_other TEXT, phone_number TEXT, email TEXT, website TEXT)");
        // remote_id is UNIQUE, so a remote has at most one channel config; current marks the one
        // in use, see setCurrentConfig.
        db.execSQL("CREATE TABLE " + T_CHANNEL_CONFIGS + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " remote_id TEXT UNIQUE, config_name TEXT, province_id INTEGER, city_id INTEGER,"
                + " provider_id INTEGER, provider TEXT, enable INTEGER, channel_nums TEXT,"
                + " current INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE " + T_TV_CHANNELS + " (id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE " + T_PROVINCES + " (province_id INTEGER PRIMARY KEY, province_name TEXT)");
        db.execSQL("CREATE TABLE " + T_CITIES + " (city_id INTEGER PRIMARY KEY, city_name TEXT, province_id INTEGER)");
        db.execSQL("CREATE TABLE " + T_PROVIDERS + " (id INTEGER PRIMARY KEY, name TEXT, custom INTEGER,"
                + " city_id INTEGER)");
        // data is the user as JSON; save_time decides which user getLastUserId returns.
        db.execSQL("CREATE TABLE " + T_USERS + " (id INTEGER PRIMARY KEY, data TEXT, save_time INTEGER)");
        db.execSQL("CREATE TABLE " + T_NOTICES + " (id INTEGER PRIMARY KEY AUTOINCREMENT, end_time INTEGER,"
                + " data TEXT)");
        // One air-conditioner state per remote, replaced on each save.
        db.execSQL("CREATE TABLE " + T_AIR_STATES + " (remote_id TEXT PRIMARY KEY, data TEXT)");
        // One row per city, operator, remote and channel.
        db.execSQL("CREATE TABLE " + T_CHANGED_NUMS + " (city_id INTEGER NOT NULL, provider_id INTEGER NOT NULL,"
                + " remote_id TEXT NOT NULL, channel_id INTEGER NOT NULL, num INTEGER, enable INTEGER,"
                + " PRIMARY KEY (city_id, provider_id, remote_id, channel_id))");
        // SQLiteOpenHelper runs onCreate inside a transaction, so the seeded rows are committed
        // together with the tables.
        insertTvBaseData(db);
    }

    /**
     * The TV channels, provinces, cities and their operators the app ships with (res/raw/tv_base_data.json).
     */
    private void insertTvBaseData(SQLiteDatabase db) {
        JSONObject data;
        // An unreadable resource returns early and leaves the TV tables empty, while the other
        // tables already exist.
        try (InputStream in = context.getResources().openRawResource(R.raw.tv_base_data)) {
            data = JSON.parseObject(in, StandardCharsets.UTF_8, JSONObject.class);
        } catch (IOException e) {
            return;
        }
        for (Object o : data.getJSONArray("channels")) {
            JSONObject row = (JSONObject) o;
            db.execSQL("INSERT INTO " + T_TV_CHANNELS + " (id, name) VALUES (?, ?)",
                    new Object[]{row.getIntValue("id"), row.getString("name")});
        }
        for (Object o : data.getJSONArray("provinces")) {
            JSONObject row = (JSONObject) o;
            db.execSQL("INSERT INTO " + T_PROVINCES + " (province_id, province_name) VALUES (?, ?)",
                    new Object[]{row.getIntValue("province_id"), row.getString("province_name")});
        }
        for (Object o : data.getJSONArray("cities")) {
            // Each city keeps its province_id, which DbHelper.getProvince filters on.
            JSONObject row = (JSONObject) o;
            db.execSQL("INSERT INTO " + T_CITIES + " (city_id, city_name, province_id) VALUES (?, ?, ?)",
                    new Object[]{row.getIntValue("city_id"), row.getString("city_name"), row.getIntValue("province_id")});
        }
        for (Object o : data.getJSONArray("providers")) {
            JSONObject row = (JSONObject) o;
            // Seeded operators get custom 0; saveChannelConfig can add operators with custom 1
            // under a config's city.
            db.execSQL("INSERT INTO " + T_PROVIDERS + " (id, name, custom, city_id) VALUES (?, ?, 0, ?)",
                    new Object[]{row.getIntValue("id"), row.getString("name"), row.getIntValue("city_id")});
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ------------------------------------------------------------------ remotes

    /**
     * Stores the remote row, its brand and, with keys true, its keys and IR codes, in one
     * transaction. The row keeps the remote as JSON without its keys.
     */
    private void writeRemote(Remote remote, boolean withKeys) {
        // A remote without an id is skipped here; saveRemote(remote, update) gives it a local id
        // before calling in.
        if (remote == null || remote.getId() == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Keys are cleared on row, the clone, before it is serialized, so the data column
            // carries no keys; writeKeys reads the keys from remote itself.
            Remote row = remote.clone();
            row.setKeys(null);
            ContentValues values = new ContentValues();
            values.put("id", remote.getId());
            values.put("name", remote.getName());
            values.put("type", remote.getType());
            values.put("sub_type", remote.getSub_type());
            values.put("type_name", remote.getType_name());
            // A brand object wins over the bare brand_id; isRemoteExist, listBrands and getBrand
            // filter or join on this column.
            values.put("brand_id", remote.getBrand() != null ? remote.getBrand().getId() : remote.getBrand_id());
            values.put("model", remote.getModel());
            values.put("layout_id", remote.getLayout_id());
            values.put("author_id", remote.getAuthor_id());
            values.put("category", remote.getCategory());
            // Refreshed on every write, whether or not anything changed.
            values.put("save_time", System.currentTimeMillis());
            values.put("data", JSON.toJSONString(row));
            // REPLACE deletes the old row and inserts a new one, so a rewritten remote gets a new
            // rowid and moves to the end of getRemoteIds' order.
            db.insertWithOnConflict(T_REMOTES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (remote.getBrand() != null) {
                // Keeps the brands table in step with the remote's brand, so getBrandById finds it
                // later for remotes that carry only brand_id.
                writeBrand(db, remote.getBrand());
            }
            if (withKeys) {
                writeKeys(db, remote);
            }
            // Without this call endTransaction rolls back, so an exception anywhere above leaves
            // the remote, the brand and the keys as they were.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Replaces the stored keys of the remote by its key list. A null list keeps the stored keys.
     */
    private void writeKeys(SQLiteDatabase db, Remote remote) {
        // A null list keeps the stored keys, which lets insertRemote and updateRemote(remote,
        // true) rewrite a remote without its keys; an empty list, unlike null, deletes them all.
        if (remote.getKeys() == null) {
            return;
        }
        String[] args = {remote.getId()};
        // Codes and keys are deleted first, so keys missing from the new list disappear instead of
        // lingering.
        db.delete(T_INFRAREDS, "remote_id = ?", args);
        db.delete(T_KEYS, "remote_id = ?", args);
        // seq counts only non-null keys: [k1, null, k2] stores k1 at 0 and k2 at 1.
        int seq = 0;
        for (RemoteKey key : remote.getKeys()) {
            if (key == null) {
                continue;
            }
            // Sets remote_id on the caller's key object as well.
            key.setRemote_id(remote.getId());
            writeKey(db, key, seq++);
        }
    }

    /**
     * Inserts or replaces one key and all its IR codes. seq keeps the key's place in the list; a
     * negative seq puts a new key last and keeps the place of a stored one.
     */
    private void writeKey(SQLiteDatabase db, RemoteKey key, int seq) {
        String[] args = {key.getRemote_id(), String.valueOf(key.getId())};
        // A negative seq comes from saveKey, which passes -1.
        if (seq < 0) {
            Cursor c = db.rawQuery("SELECT seq FROM " + T_KEYS + " WHERE remote_id = ? AND id = ?", args);
            try {
                if (c.moveToFirst()) {
                    // A stored key keeps its seq, so editing it does not move it.
                    seq = c.getInt(0);
                }
            } finally {
                c.close();
            }
            if (seq < 0) {
                // Next free place: stored seqs 0..4 give MAX 4 + 1 = 5, and a remote without keys
                // gives COALESCE(NULL, -1) + 1 = 0.
                Cursor m = db.rawQuery("SELECT COALESCE(MAX(seq), -1) + 1 FROM " + T_KEYS + " WHERE remote_id = ?",
                        new String[]{key.getRemote_id()});
                try {
                    seq = m.moveToFirst() ? m.getInt(0) : 0;
                } finally {
                    m.close();
                }
            }
        }
        ContentValues values = new ContentValues();
        values.put("remote_id", key.getRemote_id());
        values.put("id", key.getId());
        values.put("seq", seq);
        values.put("type", key.getType());
        values.put("name", key.getName());
        values.put("remarks", key.getRemarks());
        values.put("protocol", key.getProtocol());
        values.put("remote_src_id", key.getRemote_src_id());
        // Positions are stored as a JSON array; null leaves the column NULL, and readKeys then
        // leaves them unset.
        values.put("positions", key.getPositions() != null ? JSON.toJSONString(key.getPositions()) : null);
        db.insertWithOnConflict(T_KEYS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // infrareds has no unique key, so the old codes are deleted before the inserts; without
        // this delete, a re-saved key would gain duplicate codes.
        db.delete(T_INFRAREDS, "remote_id = ? AND key_id = ?", args);
        if (key.getInfrareds() != null) {
            int irSeq = 0;
            for (InfraredCode ir : key.getInfrareds()) {
                // Null codes are skipped without using up an irSeq, so stored codes are numbered
                // 0, 1, 2 ... in list order.
                if (ir == null) {
                    continue;
                }
                ContentValues irValues = new ContentValues();
                irValues.put("remote_id", key.getRemote_id());
                irValues.put("key_id", key.getId());
                irValues.put("id", ir.getId());
                irValues.put("seq", irSeq++);
                irValues.put("key_type", ir.getKey_type());
                irValues.put("data", ir.getData());
                irValues.put("freq", ir.getFreq());
                irValues.put("func", ir.getFunc());
                irValues.put("mark", ir.getMark());
                irValues.put("ir_mark", ir.getIr_mark());
                irValues.put("quality", ir.getQuality());
                db.insert(T_INFRAREDS, null, irValues);
            }
        }
    }

    private void writeBrand(SQLiteDatabase db, Brand brand) {
        ContentValues values = new ContentValues();
        values.put("id", brand.getId());
        values.put("brand_cn", brand.getBrand_cn());
        values.put("brand_tw", brand.getBrand_tw());
        values.put("brand_en", brand.getBrand_en());
        values.put("brand_other", brand.getBrand_other());
        values.put("phone_number", brand.getPhone_number());
        values.put("email", brand.getEmail());
        values.put("website", brand.getWebsite());
        // Replaces a stored brand with the same id, fields that are now null included.
        db.insertWithOnConflict(T_BRANDS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The stored remote with its keys and IR codes, or null.
     */
    private Remote readRemote(String remoteId, boolean withKeys) {
        if (remoteId == null) {
            return null;
        }
        Cursor c = getReadableDatabase().rawQuery("SELECT data FROM " + T_REMOTES + " WHERE id = ?", new String[]{remoteId});
        Remote remote = null;
        try {
            if (c.moveToFirst()) {
                // Only the JSON column is read; name, type, model and the other columns serve
                // queries and are not read back.
                remote = JSON.parseObject(c.getString(0), Remote.class);
            }
        } finally {
            c.close();
        }
        if (remote != null && withKeys) {
            // Keys come from remote_keys in seq order, with their codes, not from the JSON.
            remote.setKeys(readKeys(remote.getId(), true));
        }
        return remote;
    }

    private List<RemoteKey> readKeys(String remoteId, boolean withInfrareds) {
        List<RemoteKey> keys = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT id, type, name, remarks, protocol, remote_src_id, positions FROM " + T_KEYS
                + " WHERE remote_id = ? ORDER BY seq", new String[]{remoteId});
        try {
            while (c.moveToNext()) {
                RemoteKey key = new RemoteKey();
                key.setId(c.getLong(0));
                key.setRemote_id(remoteId);
                key.setType(c.getInt(1));
                key.setName(c.getString(2));
                key.setRemarks(c.getString(3));
                key.setProtocol(c.getInt(4));
                key.setRemote_src_id(c.getString(5));
                // NULL positions leave the key's positions unset rather than an empty list.
                if (!c.isNull(6)) {
                    key.setPositions(JSON.parseArray(c.getString(6), KeyPosition.class));
                }
                keys.add(key);
            }
        } finally {
            c.close();
        }
        // One readInfrareds query per key; with false the keys come back without codes, as
        // fillRemoteKeys uses them.
        if (withInfrareds) {
            for (RemoteKey key : keys) {
                key.setInfrareds(readInfrareds(remoteId, key.getId()));
            }
        }
        return keys;
    }

    private List<InfraredCode> readInfrareds(String remoteId, long keyId) {
        List<InfraredCode> infrareds = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT id, key_type, data, freq, func, mark, ir_mark, quality FROM "
                + T_INFRAREDS + " WHERE remote_id = ? AND key_id = ? ORDER BY seq",
                new String[]{remoteId, String.valueOf(keyId)});
        try {
            while (c.moveToNext()) {
                InfraredCode ir = new InfraredCode();
                ir.setId(c.getLong(0));
                // key_id isn't selected; it comes from the argument that the WHERE clause matched.
                ir.setKey_id(keyId);
                ir.setKey_type(c.getInt(1));
                ir.setData(c.getBlob(2));
                ir.setFreq(c.getInt(3));
                ir.setFunc(c.getInt(4));
                ir.setMark(c.getInt(5));
                ir.setIr_mark(c.getInt(6));
                ir.setQuality(c.getInt(7));
                infrareds.add(ir);
            }
        } finally {
            c.close();
        }
        return infrareds;
    }

    private boolean remoteExists(String remoteId) {
        if (remoteId == null) {
            return false;
        }
        Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM " + T_REMOTES + " WHERE id = ?", new String[]{remoteId});
        try {
            // True when any row matched; the finally block closes the cursor on the return path
            // too.
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /**
     * New remotes (update false) get a creation time when they have none; updated ones get a
     * modification time. Both store the keys and IR codes too.
     */
    public void saveRemote(Remote remote, boolean update) {
        if (remote == null) {
            return;
        }
        // The times are set on the caller's remote before the write, so the caller holds the same
        // values that go into the JSON.
        if (update) {
            remote.setModified_time(new Date());
        } else if (remote.getCreate_time() == null) {
            remote.setCreate_time(new Date());
        }
        if (remote.getId() == null) {
            // a remote made on the phone (DIY) gets a local id
            remote.setId(String.valueOf(com.ixtetro.local.LocalIrDb.nextId()));
        }
        // Writes row, brand and keys in one transaction; a null key list keeps the stored keys.
        writeRemote(remote, true);
    }

    /**
     * As saveRemote(remote, update). On an update the scene's copy of the remote (same id) is
     * replaced by this one.
     */
    public void saveRemote(Remote remote, boolean update, Scene scene) {
        saveRemote(remote, update);
        // On an update only the scene's in-memory copy is replaced and the bindings stay;
        // otherwise the remote is bound to the scene and appended to its lists when missing.
        if (update && scene != null && remote != null) {
            replaceInScene(scene, remote, false);
        } else if (scene != null && remote != null) {
            addRemoteToScene(scene, remote);
        }
    }

    /**
     * The remote row only; the stored keys stay as they are.
     */
    public void saveRemote(Remote remote) {
        writeRemote(remote, false);
    }

    public void saveDownloadedRemote(Remote remote, boolean update) {
        saveRemote(remote, update);
    }

    /**
     * The remote row with the keys it carries; a remote without a key list keeps the stored keys.
     */
    public void insertRemote(Remote remote) {
        writeRemote(remote, true);
    }

    public void insertRemote(Remote remote, boolean withKeys) {
        writeRemote(remote, withKeys);
    }

    public void initRemote(Remote remote) {
        writeRemote(remote, false);
    }

    public void addRemote(Remote remote) {
        writeRemote(remote, false);
    }

    public void prepareRemote(Remote remote) {
        writeRemote(remote, false);
    }

    /**
     * Stores the whole remote, keys included.
     */
    public void cacheRemote(Remote remote) {
        writeRemote(remote, true);
    }

    /**
     * Rewrites the row of a stored remote; a remote that is not stored stays out.
     */
    public void updateRemote(Remote remote) {
        // Only a remote whose id already has a row is rewritten; its keys stay as stored.
        if (remoteExists(remote.getId())) {
            writeRemote(remote, false);
        }
    }

    public void updateRemote(Remote remote, boolean withKeys) {
        writeRemote(remote, withKeys);
    }

    /**
     * Records who changed the remote and when, then stores the row.
     */
    public void updateRemote(Remote remote, long modifierId) {
        if (remote == null) {
            return;
        }
        // Modifier and time are written onto the caller's remote and from there into the JSON row.
        remote.setModifier_id(modifierId);
        remote.setModified_time(new Date());
        writeRemote(remote, false);
    }

    /**
     * Replaces the stored keys and IR codes of the remote by its key list.
     */
    public void saveRemoteKeys(Remote remote) {
        if (remote == null || remote.getId() == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Only the key tables change; no remote row is required, so keys can be stored before
            // the row exists.
            writeKeys(db, remote);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void insertRemoteKeys(Remote remote) {
        saveRemoteKeys(remote);
    }

    public void initRemoteKeys(Remote remote) {
        saveRemoteKeys(remote);
    }

    public void saveRemoteDetail(Remote remote) {
        saveRemoteKeys(remote);
    }

    public void insertRemoteDetail(Remote remote) {
        saveRemoteKeys(remote);
    }

    public void insertRemoteData(Remote remote) {
        saveRemoteKeys(remote);
    }

    public void saveRemoteInfo(Remote remote) {
        saveRemoteKeys(remote);
    }

    public Remote getRemote(String remoteId) {
        return readRemote(remoteId, true);
    }

    public Remote getRemoteById(String remoteId) {
        return readRemote(remoteId, true);
    }

    public Remote findRemoteById(String remoteId) {
        return readRemote(remoteId, true);
    }

    public Remote findRemote(String remoteId) {
        return readRemote(remoteId, true);
    }

    public Remote getLocalRemote(String remoteId) {
        return readRemote(remoteId, true);
    }

    /**
     * The stored remotes in the order of the ids; unknown ids are skipped.
     */
    public List<Remote> getRemotes(List<String> remoteIds) {
        List<Remote> remotes = new ArrayList<>();
        if (remoteIds == null) {
            return remotes;
        }
        // One readRemote per id, each with its own key and code queries, so the cost grows with
        // every key of every remote.
        for (String remoteId : remoteIds) {
            Remote remote = readRemote(remoteId, true);
            // Ids without a row are dropped, so the result can be shorter than remoteIds.
            if (remote != null) {
                remotes.add(remote);
            }
        }
        return remotes;
    }

    /**
     * The ids of every stored remote, oldest stored first.
     */
    public List<String> getRemoteIds() {
        List<String> ids = new ArrayList<>();
        // rowid follows insertion, so rewritten remotes come last (see the REPLACE in
        // writeRemote).
        Cursor c = getReadableDatabase().rawQuery("SELECT id FROM " + T_REMOTES + " ORDER BY rowid", null);
        try {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return ids;
    }

    /**
     * Every stored remote with its keys, oldest stored first.
     */
    public List<Remote> getAllRemotes() {
        return getRemotes(getRemoteIds());
    }

    public int countRemotes() {
        Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + T_REMOTES, null);
        try {
            // COUNT(*) always yields one row; the 0 covers an empty cursor only.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * Loads the stored keys with their IR codes into the remote.
     */
    public void loadRemoteKeys(Remote remote) {
        if (remote == null || remote.getId() == null) {
            return;
        }
        // Replaces the remote's key list with the stored one; a remote without stored keys gets an
        // empty list, not null.
        remote.setKeys(readKeys(remote.getId(), true));
    }

    /**
     * Loads the stored keys (with their positions, without IR codes) into the remote.
     */
    public void fillRemoteKeys(Remote remote) {
        if (remote == null || remote.getId() == null) {
            return;
        }
        remote.setKeys(readKeys(remote.getId(), false));
    }

    /**
     * Loads the IR codes into the remote's keys (the keys first when it has none) and the stored
     * brand when the remote carries none.
     */
    public void fillRemoteDetails(Remote remote) {
        if (remote == null || remote.getId() == null) {
            return;
        }
        if (remote.getKeys() == null) {
            remote.setKeys(readKeys(remote.getId(), false));
        }
        // Codes are read by key id for every key in the list, keys the caller brought included; a
        // key without stored codes gets an empty list.
        for (RemoteKey key : remote.getKeys()) {
            key.setInfrareds(readInfrareds(remote.getId(), key.getId()));
        }
        if (remote.getBrand() == null) {
            // getBrandById returns null for an unknown id, leaving the brand null.
            remote.setBrand(getBrandById(remote.getBrand_id()));
        }
    }

    public boolean containsRemote(String remoteId) {
        return remoteExists(remoteId);
    }

    public boolean hasLocalRemote(String remoteId) {
        return remoteExists(remoteId);
    }

    public boolean isRemoteSaved(Remote remote) {
        return remote != null && remoteExists(remote.getId());
    }

    public boolean hasRemote(Remote remote) {
        return remote != null && remoteExists(remote.getId());
    }

    /**
     * True when the remote is not stored or is stored without keys.
     */
    public boolean needDownloadRemote(String remoteId) {
        if (!remoteExists(remoteId)) {
            return true;
        }
        // A row with zero keys, such as one written by saveRemote(remote) alone, still needs a
        // download.
        Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + T_KEYS + " WHERE remote_id = ?", new String[]{remoteId});
        try {
            return !c.moveToFirst() || c.getInt(0) == 0;
        } finally {
            c.close();
        }
    }

    /**
     * A remote is valid when no other stored remote has the same model.
     */
    public boolean isValidRemote(Remote remote) {
        if (remote == null || remote.getModel() == null) {
            return false;
        }
        // A remote without an id is compared with the empty string, so every stored remote with
        // this model counts. With an id, its own row is left out: model M stored only under id 7
        // makes remote 7 valid and remote 8 not.
        Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + T_REMOTES + " WHERE model = ? AND id <> ?",
                new String[]{remote.getModel(), remote.getId() == null ? "" : remote.getId()});
        try {
            return c.moveToFirst() && c.getInt(0) == 0;
        } finally {
            c.close();
        }
    }

    /**
     * Whether a remote of this brand, appliance type and model is stored. For the custom type -1
     * the typed type text must match too. Models are compared without case.
     */
    public boolean isRemoteExist(Brand brand, Integer machineType, String model, String typeText) {
        if (brand == null || machineType == null || model == null) {
            return false;
        }
        String sql = "SELECT COUNT(*) FROM " + T_REMOTES
                + " WHERE brand_id = ? AND (type = ? OR sub_type = ?) AND model = ? COLLATE NOCASE";
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(brand.getId()));
        args.add(String.valueOf(machineType));
        args.add(String.valueOf(machineType));
        args.add(model);
        if (machineType == -1) {
            sql += " AND type_name = ?";
            // For the custom type the typed text must equal type_name exactly, case included, and
            // a null text is compared as the empty string.
            args.add(typeText == null ? "" : typeText);
        }
        Cursor c = getReadableDatabase().rawQuery(sql, args.toArray(new String[0]));
        try {
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
    }

    /**
     * Deletes the remote with its keys, IR codes, scene bindings and air state.
     */
    public boolean deleteRemote(String remoteId) {
        if (remoteId == null) {
            return false;
        }
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {remoteId};
        int count;
        db.beginTransaction();
        try {
            // Dependent rows go first and the remotes row last, all inside one transaction.
            db.delete(T_INFRAREDS, "remote_id = ?", args);
            db.delete(T_KEYS, "remote_id = ?", args);
            db.delete(T_SCENE_REMOTES, "remote_id = ?", args);
            db.delete(T_AIR_STATES, "remote_id = ?", args);
            count = db.delete(T_REMOTES, "id = ?", args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // True only when a remotes row was deleted; the other deletes may also remove rows of an
        // id that had no remotes row.
        return count > 0;
    }

    public boolean deleteRemote(Remote remote) {
        return remote != null && deleteRemote(remote.getId());
    }

    public void deleteRemoteById(String remoteId) {
        deleteRemote(remoteId);
    }

    public void updateRemoteBrand(Brand brand, Remote remote) {
        if (remote == null) {
            return;
        }
        remote.setBrand(brand);
        // A null brand clears the brand object but keeps brand_id, which writeRemote then stores
        // in the column.
        if (brand != null) {
            remote.setBrand_id(brand.getId());
        }
        writeRemote(remote, false);
    }

    /**
     * Stores the new name and gives it to the scene's copy of the remote too.
     */
    public void updateRemoteName(Remote remote, Scene scene) {
        if (remote == null) {
            return;
        }
        // The row is written without touching the stored keys; then every copy in the scene with
        // this id takes the name, matched by id, not by object.
        writeRemote(remote, false);
        if (scene != null && scene.getRemotes() != null) {
            for (Remote r : scene.getRemotes()) {
                if (r != null && remote.getId() != null && remote.getId().equals(r.getId())) {
                    r.setName(remote.getName());
                }
            }
        }
    }

    public void updateRemoteModel(String remoteId, String model) {
        // Read and written without keys, so the stored keys stay; an unknown id does nothing.
        Remote remote = readRemote(remoteId, false);
        if (remote != null) {
            remote.setModel(model);
            writeRemote(remote, false);
        }
    }

    public void updateRemoteSerial(String remoteId, String serial) {
        updateRemoteModel(remoteId, serial);
    }

    /**
     * The name shown for a remote: its own name, else brand and model.
     */
    public String getRemoteName(Remote remote) {
        if (remote == null) {
            return "";
        }
        if (!TextUtils.isEmpty(remote.getName())) {
            return remote.getName();
        }
        // Without a brand object, the stored brand is looked up by brand_id.
        Brand brand = remote.getBrand() != null ? remote.getBrand() : getBrandById(remote.getBrand_id());
        String brandName = brandName(brand);
        String model = remote.getModel() == null ? "" : remote.getModel();
        if (TextUtils.isEmpty(brandName)) {
            return model;
        }
        // Example: no name, brand name B and model X1 give "B X1"; an empty model gives "B"; no
        // brand name gives just the model, which may be empty.
        return TextUtils.isEmpty(model) ? brandName : brandName + " " + model;
    }

    public String getRemoteLabel(Remote remote) {
        return getRemoteName(remote);
    }

    /**
     * The name of the stored copy of this remote, or null when it is not stored.
     */
    public String getExistingRemoteName(Remote remote) {
        if (remote == null) {
            return null;
        }
        // Reads the stored row, so a name changed on the caller's object but not saved is not
        // seen.
        Remote stored = readRemote(remote.getId(), false);
        return stored == null ? null : getRemoteName(stored);
    }

    public List<String> getLocalRemoteNames() {
        List<String> names = new ArrayList<>();
        for (String id : getRemoteIds()) {
            // An id whose row reads back as null yields the empty string from getRemoteName.
            names.add(getRemoteName(readRemote(id, false)));
        }
        return names;
    }

    /**
     * The brand name in the phone's language.
     */
    private static String brandName(Brand brand) {
        if (brand == null) {
            return null;
        }
        Locale locale = Locale.getDefault();
        String name;
        if ("zh".equals(locale.getLanguage())) {
            // zh_CN uses brand_cn; any other Chinese locale, e.g. zh_TW or zh_HK, uses brand_tw
            // and falls back to brand_cn when that is empty.
            name = "CN".equals(locale.getCountry()) ? brand.getBrand_cn() : brand.getBrand_tw();
            if (TextUtils.isEmpty(name)) {
                name = brand.getBrand_cn();
            }
        } else {
            name = brand.getBrand_en();
        }
        if (TextUtils.isEmpty(name)) {
            // brand_other is the last fallback for every locale; when it is empty too, that empty
            // or null value is returned.
            name = brand.getBrand_other();
        }
        return name;
    }

    // ------------------------------------------------------------------ keys

    /**
     * Inserts or replaces one key with its IR codes; a stored key keeps its place.
     */
    public void saveKey(RemoteKey key) {
        if (key == null || key.getRemote_id() == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // seq -1 keeps a stored key's place and puts a new key last; the remote row is not
            // checked.
            writeKey(db, key, -1);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void saveRemoteKey(RemoteKey key) {
        saveKey(key);
    }

    public void updateKey(RemoteKey key) {
        saveKey(key);
    }

    public void saveMacroKey(RemoteKey key) {
        saveKey(key);
    }

    public void deleteKey(RemoteKey key) {
        if (key == null || key.getRemote_id() == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        // Key ids are unique only within a remote, so remote_id and id together select the rows.
        String[] args = {key.getRemote_id(), String.valueOf(key.getId())};
        db.beginTransaction();
        try {
            db.delete(T_INFRAREDS, "remote_id = ? AND key_id = ?", args);
            db.delete(T_KEYS, "remote_id = ? AND id = ?", args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteFavorite(RemoteKey key) {
        deleteKey(key);
    }

    /**
     * A key fixed by matching: the remote's key (same id, else same type) takes the IR codes of the
     * matched key and is stored.
     */
    public void saveMatchResult(Remote remote, RemoteKey key, RemoteKey matchedKey) {
        if (remote == null || key == null || matchedKey == null) {
            return;
        }
        RemoteKey target = null;
        if (remote.getKeys() != null) {
            for (RemoteKey k : remote.getKeys()) {
                // A key with the same id wins; only when none has it is the first key of the same
                // type used.
                if (k.getId() == key.getId()) {
                    target = k;
                    break;
                }
            }
            if (target == null) {
                for (RemoteKey k : remote.getKeys()) {
                    if (k.getType() == key.getType()) {
                        target = k;
                        break;
                    }
                }
            }
        }
        if (target == null) {
            // With no match in the list, the given key is appended to the remote's list and
            // becomes the key that is stored.
            target = key;
            if (remote.getKeys() == null) {
                remote.setKeys(new ArrayList<RemoteKey>());
            }
            remote.getKeys().add(target);
        }
        List<InfraredCode> infrareds = new ArrayList<>();
        if (matchedKey.getInfrareds() != null) {
            for (InfraredCode ir : matchedKey.getInfrareds()) {
                // The matched key's code objects are reused with key_id changed to the target's
                // id, so matchedKey's codes change too.
                ir.setKey_id(target.getId());
                infrareds.add(ir);
            }
        }
        target.setInfrareds(infrareds);
        target.setProtocol(matchedKey.getProtocol());
        target.setRemote_id(remote.getId());
        // saveKey keeps the target's place when it is stored and puts it last when it is new.
        saveKey(target);
    }

    /**
     * The next key type to test in an exact match: power first, then the key types of the stored
     * remotes of the task's appliance type, most common first, leaving out the types already
     * confirmed, rejected or skipped. -1 when none is left.
     */
    public int findNextKey(MatchTask task) {
        if (task == null) {
            return -1;
        }
        // tested joins confirmed marks, wrong marks and failed keys; a type in any of them is not
        // offered again.
        List<Integer> tested = new ArrayList<>();
        if (task.getOkMarks() != null) {
            for (KeyMark mark : task.getOkMarks()) {
                tested.add(mark.getKey_type());
            }
        }
        if (task.getWrongMarks() != null) {
            for (KeyMark mark : task.getWrongMarks()) {
                tested.add(mark.getKey_type());
            }
        }
        if (task.getFailedKeys() != null) {
            tested.addAll(task.getFailedKeys());
        }
        List<Integer> candidates = new ArrayList<>();
        // Added before the query so it is tried before any counted type; the contains check below
        // keeps it from appearing twice.
        candidates.add(800);
        // Counts key types over stored remotes of the task's appliance type, most frequent first,
        // with ties going to the lower type; types of 0 or less are left out. Example: type 5 on
        // six keys and types 7 and 9 on two each give 800, 5, 7, 9.
        Cursor c = getReadableDatabase().rawQuery("SELECT k.type FROM " + T_KEYS + " k JOIN " + T_REMOTES
                + " r ON r.id = k.remote_id WHERE r.type = ? AND k.type > 0 GROUP BY k.type ORDER BY COUNT(*) DESC, k.type",
                new String[]{String.valueOf(task.getAppliance_type())});
        try {
            while (c.moveToNext()) {
                if (!candidates.contains(c.getInt(0))) {
                    candidates.add(c.getInt(0));
                }
            }
        } finally {
            c.close();
        }
        for (Integer type : candidates) {
            if (!tested.contains(type)) {
                // Example: tested [800, 5] with candidates [800, 5, 7] returns 7.
                return type;
            }
        }
        return -1;
    }

    // ------------------------------------------------------------------ layouts

    /**
     * Stores the key positions of the remote under its layout and counts one more use of the
     * layout.
     */
    public void saveRemoteLayout(Remote remote) {
        // A layout id of 0 or less means no layout, so nothing is stored or counted.
        if (remote == null || remote.getLayout_id() <= 0) {
            return;
        }
        // Keyed by key id; LinkedHashMap keeps the keys' list order in the JSON, and keys without
        // positions are left out.
        Map<Long, List<KeyPosition>> positions = new LinkedHashMap<>();
        if (remote.getKeys() != null) {
            for (RemoteKey key : remote.getKeys()) {
                if (key.getPositions() != null) {
                    positions.put(key.getId(), key.getPositions());
                }
            }
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // countLayout makes sure the row exists, so the update below always finds it; the new
            // positions replace any stored ones.
            countLayout(db, remote.getLayout_id());
            ContentValues values = new ContentValues();
            values.put("positions", JSON.toJSONString(positions));
            db.update(T_LAYOUTS, values, "layout_id = ?", new String[]{String.valueOf(remote.getLayout_id())});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Counts one more use of the layout.
     */
    public void updateLayout(int layoutId) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            countLayout(db, layoutId);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void countLayout(SQLiteDatabase db, int layoutId) {
        // INSERT OR IGNORE creates a missing row at 0 and the UPDATE adds one: a new layout ends
        // at 1, a stored one at 3 goes to 4.
        db.execSQL("INSERT OR IGNORE INTO " + T_LAYOUTS + " (layout_id, use_count) VALUES (?, 0)", new Object[]{layoutId});
        db.execSQL("UPDATE " + T_LAYOUTS + " SET use_count = use_count + 1 WHERE layout_id = ?", new Object[]{layoutId});
    }

    public void deleteLayout(int layoutId) {
        getWritableDatabase().delete(T_LAYOUTS, "layout_id = ?", new String[]{String.valueOf(layoutId)});
    }

    /**
     * Drops the stored layouts (custom key positions and use counts) and starts an empty table.
     */
    public void resetLayouts() {
        SQLiteDatabase db = getWritableDatabase();
        // Drop and create run outside a transaction; all use counts and positions are lost.
        db.execSQL("DROP TABLE IF EXISTS " + T_LAYOUTS);
        db.execSQL(CREATE_LAYOUTS);
    }

    /**
     * The layouts (templates) the stored remotes of this appliance type are made on, most used
     * first. Each counter carries the layout id as its id and model id, and as key count the most
     * keys a stored remote of that layout has, and as its names the name of such a remote. Giving a counter its layout id makes
     * LayoutCounter.forLayout find it. A type without a stored remote gets its standard layout,
     * named by the type: the layout of the type's number (the fan's is 30, the camera's 70).
     */
    public List<LayoutUtils.LayoutCounter> getLayoutCounters(int type) {
        List<LayoutUtils.LayoutCounter> counters = new ArrayList<>();
        // Groups the type's remotes by layout. For each layout it takes the most keys any remote
        // has (a correlated subquery), the layout's use count or 0, and the alphabetically last
        // name (MAX). Ties in uses go to the layout with more remotes, then to the lower id.
        Cursor c = getReadableDatabase().rawQuery("SELECT r.layout_id, MAX((SELECT COUNT(*) FROM " + T_KEYS
                + " k WHERE k.remote_id = r.id)), MAX(COALESCE(l.use_count, 0)) AS uses, MAX(r.name) FROM " + T_REMOTES + " r LEFT JOIN "
                + T_LAYOUTS + " l ON l.layout_id = r.layout_id WHERE r.layout_id > 0 AND (r.type = ? OR r.sub_type = ?)"
                + " GROUP BY r.layout_id ORDER BY uses DESC, COUNT(*) DESC, r.layout_id",
                new String[]{String.valueOf(type), String.valueOf(type)});
        try {
            while (c.moveToNext()) {
                LayoutUtils.LayoutCounter counter = new LayoutUtils.LayoutCounter();
                // Id, model id and layout id all take the layout id, and the one remote name fills
                // all three language names.
                counter.setId(c.getInt(0));
                counter.setModelId(c.getInt(0));
                counter.setKeyCount(c.getInt(1));
                counter.setLayoutId(c.getInt(0));
                counter.setNameZh(c.getString(3));
                counter.setNameTw(c.getString(3));
                counter.setNameEn(c.getString(3));
                counters.add(counter);
            }
        } finally {
            c.close();
        }
        if (counters.isEmpty() && type > 0) {
            // Example: type 3 gives 30, type 7 gives 70 and type 5 stays 5; a type of 0 or less
            // gets no standard layout and an empty list.
            int layoutId = type == 3 || type == 7 ? type * 10 : type;
            String name = RemoteNameUtil.getTypeName(type);
            LayoutUtils.LayoutCounter counter = new LayoutUtils.LayoutCounter();
            counter.setId(layoutId);
            counter.setModelId(layoutId);
            counter.setLayoutId(layoutId);
            counter.setNameZh(name);
            counter.setNameTw(name);
            counter.setNameEn(name);
            counters.add(counter);
        }
        return counters;
    }

    public List<LayoutUtils.LayoutCounter> getLayoutCountersByType(int type) {
        return getLayoutCounters(type);
    }

    public List<LayoutUtils.LayoutCounter> getModelsByMachineType(Integer machineType) {
        // A null type is queried as 0, which never gets the standard layout.
        return getLayoutCounters(machineType == null ? 0 : machineType);
    }

    // ------------------------------------------------------------------ scenes

    /**
     * Every scene with its remotes (keys included) in the order they were bound.
     */
    public List<Scene> getScenes() {
        List<Scene> scenes = new ArrayList<>();
        // Scenes are read by number, with their remotes filled below.
        Cursor c = getReadableDatabase().rawQuery("SELECT no, name, img FROM " + T_SCENES + " ORDER BY no", null);
        try {
            while (c.moveToNext()) {
                Scene scene = new Scene();
                scene.setNo(c.getInt(0));
                scene.setName(c.getString(1));
                scene.setImg(c.getString(2));
                scenes.add(scene);
            }
        } finally {
            c.close();
        }
        // loaded lets a remote bound to several scenes be read once; those scenes then share one
        // Remote object, so a change through one scene shows in the others.
        Map<String, Remote> loaded = new HashMap<>();
        for (Scene scene : scenes) {
            List<String> ids = getSceneRemoteIds(scene.getNo());
            // remote_ids keeps every bound id, including ids whose remote row is gone, so it can
            // be longer than the remotes list.
            scene.setRemote_ids(ids);
            scene.setRemote_ids_json(JSON.toJSONString(ids));
            List<Remote> remotes = new ArrayList<>();
            for (String id : ids) {
                Remote remote = loaded.get(id);
                if (remote == null) {
                    remote = readRemote(id, true);
                    loaded.put(id, remote);
                }
                // A missing remote is cached as null, and the next scene that binds it reads it
                // again.
                if (remote != null) {
                    remotes.add(remote);
                }
            }
            scene.setRemotes(remotes);
        }
        return scenes;
    }

    public List<Scene> getSceneList() {
        return getScenes();
    }

    private List<String> getSceneRemoteIds(int sceneNo) {
        List<String> ids = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT remote_id FROM " + T_SCENE_REMOTES
                + " WHERE scene_no = ? ORDER BY position", new String[]{String.valueOf(sceneNo)});
        try {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return ids;
    }

    /**
     * Inserts or replaces the scene row; its remote bindings stay.
     */
    public void saveScene(Scene scene) {
        if (scene == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("no", scene.getNo());
        values.put("name", scene.getName());
        values.put("img", scene.getImg());
        // REPLACE rewrites the scenes row only; bindings live in scene_remotes and stay.
        getWritableDatabase().insertWithOnConflict(T_SCENES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Deletes the scene and its bindings; the remotes stay stored.
     */
    public void deleteScene(RemoteGroup scene) {
        if (scene == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {String.valueOf(scene.getNo())};
        db.beginTransaction();
        try {
            // Bindings and the scene row go in one transaction.
            db.delete(T_SCENE_REMOTES, "scene_no = ?", args);
            db.delete(T_SCENES, "no = ?", args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void renameScene(RemoteGroup scene, String name) {
        if (scene == null) {
            return;
        }
        // The name is set on the object even when no stored row has this number.
        scene.setName(name);
        ContentValues values = new ContentValues();
        values.put("name", name);
        getWritableDatabase().update(T_SCENES, values, "no = ?", new String[]{String.valueOf(scene.getNo())});
    }

    public void deleteScenes() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Every scene and binding goes; remotes and their keys stay stored.
            db.delete(T_SCENE_REMOTES, null, null);
            db.delete(T_SCENES, null, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores the scenes and binds each to the remotes its remote_ids name (its remotes list when
     * it has no ids).
     */
    public void saveScenes(List<Scene> scenes) {
        if (scenes == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Scene scene : scenes) {
                if (scene == null) {
                    continue;
                }
                // getWritableDatabase returns the same open database, so saveScene's write is part
                // of this transaction.
                saveScene(scene);
                // Bindings are rebuilt from scratch, so ids missing from the new list are unbound.
                db.delete(T_SCENE_REMOTES, "scene_no = ?", new String[]{String.valueOf(scene.getNo())});
                List<String> ids = scene.getRemote_ids();
                // remote_ids wins even when empty: an empty list unbinds every remote, even while
                // remotes has entries.
                if (ids == null) {
                    ids = new ArrayList<>();
                    if (scene.getRemotes() != null) {
                        for (Remote remote : scene.getRemotes()) {
                            if (remote != null && remote.getId() != null) {
                                ids.add(remote.getId());
                            }
                        }
                    }
                }
                int position = 0;
                for (String id : ids) {
                    ContentValues values = new ContentValues();
                    values.put("scene_no", scene.getNo());
                    values.put("remote_id", id);
                    values.put("position", position++);
                    // A repeated id is ignored by the composite key but still uses up a position:
                    // [a, b, a] stores a at 0 and b at 1.
                    db.insertWithOnConflict(T_SCENE_REMOTES, null, values, SQLiteDatabase.CONFLICT_IGNORE);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Binds the remote to the scene (last place) and adds it to the scene's lists when missing.
     */
    public void addRemoteToScene(Scene scene, Remote remote) {
        if (scene == null || remote == null || remote.getId() == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        // Position is one past the scene's highest (0 for an empty scene); a remote already bound
        // is ignored and keeps its position.
        db.execSQL("INSERT OR IGNORE INTO " + T_SCENE_REMOTES + " (scene_no, remote_id, position) SELECT ?, ?,"
                        + " COALESCE(MAX(position), -1) + 1 FROM " + T_SCENE_REMOTES + " WHERE scene_no = ?",
                new Object[]{scene.getNo(), remote.getId(), scene.getNo()});
        // Replaces an existing copy in the scene or appends the remote, and adds its id to
        // remote_ids.
        replaceInScene(scene, remote, true);
    }

    public void bindRemoteToScene(Scene scene, Remote remote) {
        addRemoteToScene(scene, remote);
    }

    /**
     * Stores the remote and puts it in the scene in place of its old copy (or last).
     */
    public void updateRemoteInScene(Scene scene, Remote remote) {
        if (remote == null) {
            return;
        }
        // The remote and its keys are written first; with a null scene only the write happens,
        // since addRemoteToScene checks the scene.
        writeRemote(remote, true);
        addRemoteToScene(scene, remote);
    }

    public void updateSceneRemote(Scene scene, Remote remote) {
        updateRemoteInScene(scene, remote);
    }

    /**
     * Unbinds the remote from the scene; the remote stays stored.
     */
    public void deleteSceneRemote(Scene scene, Remote remote) {
        if (scene == null || remote == null || remote.getId() == null) {
            return;
        }
        getWritableDatabase().delete(T_SCENE_REMOTES, "scene_no = ? AND remote_id = ?",
                new String[]{String.valueOf(scene.getNo()), remote.getId()});
        if (scene.getRemotes() != null) {
            // Walks backwards so that removing an element doesn't skip the next one, and every
            // copy with this id goes.
            for (int i = scene.getRemotes().size() - 1; i >= 0; i--) {
                Remote r = scene.getRemotes().get(i);
                if (r != null && remote.getId().equals(r.getId())) {
                    scene.getRemotes().remove(i);
                }
            }
        }
        if (scene.getRemote_ids() != null) {
            // List.remove(Object) drops only the first equal id.
            scene.getRemote_ids().remove(remote.getId());
        }
    }

    /**
     * Puts the remote in the scene's lists: in place of the copy with the same id, or last when
     * add is true.
     */
    private static void replaceInScene(Scene scene, Remote remote, boolean add) {
        // Callers pass a remote with a non-null id; every copy with that id in the list is
        // replaced.
        if (scene.getRemotes() == null) {
            scene.setRemotes(new ArrayList<Remote>());
        }
        boolean found = false;
        for (int i = 0; i < scene.getRemotes().size(); i++) {
            Remote r = scene.getRemotes().get(i);
            if (r != null && remote.getId().equals(r.getId())) {
                scene.getRemotes().set(i, remote);
                found = true;
            }
        }
        if (!found && add) {
            scene.getRemotes().add(remote);
        }
        // With add false, remote_ids stays as it is, as in saveRemote's update path, where the
        // remote is already bound.
        if (add) {
            if (scene.getRemote_ids() == null) {
                scene.setRemote_ids(new ArrayList<String>());
            }
            if (!scene.getRemote_ids().contains(remote.getId())) {
                scene.getRemote_ids().add(remote.getId());
            }
        }
    }

    // ------------------------------------------------------------------ air states

    /**
     * The stored air-conditioner states by remote id.
     */
    public Map<String, AirState> getAirStates() {
        Map<String, AirState> states = new HashMap<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT remote_id, data FROM " + T_AIR_STATES, null);
        try {
            while (c.moveToNext()) {
                states.put(c.getString(0), JSON.parseObject(c.getString(1), AirState.class));
            }
        } finally {
            c.close();
        }
        return states;
    }

    public void saveAirState(String remoteId, AirState state) {
        if (remoteId == null || state == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("remote_id", remoteId);
        values.put("data", JSON.toJSONString(state));
        // REPLACE keeps one state per remote, the latest one.
        getWritableDatabase().insertWithOnConflict(T_AIR_STATES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // ------------------------------------------------------------------ channel configs

    private static final String CONFIG_COLUMNS = "id, remote_id, config_name, province_id, city_id, provider_id, provider, enable, channel_nums";

    /**
     * Column indexes follow CONFIG_COLUMNS; the type parameter lets getChannelConfigs fill
     * RoomConfig objects with the same code, and current is not read.
     */
    private <T extends ChannelConfig> T readConfig(Cursor c, T config) {
        config.setId(c.getLong(0));
        config.setRemote_id(c.getString(1));
        config.setConfig_name(c.getString(2));
        config.setProvince_id(c.getInt(3));
        config.setCity_id(c.getInt(4));
        config.setProvider_id(c.getInt(5));
        if (!c.isNull(6)) {
            config.setProvider(JSON.parseObject(c.getString(6), EpgProvider2.class));
        }
        // enable is stored as 0 or 1.
        config.setEnable(c.getInt(7) != 0);
        // a stored config without numbers has none yet (an empty list)
        config.setChannelNums(c.isNull(8) ? new ArrayList<ChannelNum>() : JSON.parseArray(c.getString(8), ChannelNum.class));
        return config;
    }

    /**
     * Inserts the config, or updates the stored one with its id (else the one of its remote). A
     * new config gets the row id as its id. Its operator is kept in the operator table too.
     */
    public void saveChannelConfig(ChannelConfig config) {
        if (config == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("remote_id", config.getRemote_id());
        values.put("config_name", config.getConfig_name());
        values.put("province_id", config.getProvince_id());
        values.put("city_id", config.getCity_id());
        values.put("provider_id", config.getProvider_id());
        values.put("provider", config.getProvider() != null ? JSON.toJSONString(config.getProvider()) : null);
        values.put("enable", config.isEnable() ? 1 : 0);
        values.put("channel_nums", config.getChannelNums() != null ? JSON.toJSONString(config.getChannelNums()) : null);
        db.beginTransaction();
        try {
            int updated = 0;
            // Lookup order is by id when set, then by remote_id, then insert. Example: id 0 with
            // remote r1 already stored updates that row and copies its id into config.
            if (config.getId() != 0) {
                updated = db.update(T_CHANNEL_CONFIGS, values, "id = ?", new String[]{String.valueOf(config.getId())});
            }
            if (updated == 0 && config.getRemote_id() != null) {
                updated = db.update(T_CHANNEL_CONFIGS, values, "remote_id = ?", new String[]{config.getRemote_id()});
                if (updated > 0) {
                    Cursor c = db.rawQuery("SELECT id FROM " + T_CHANNEL_CONFIGS + " WHERE remote_id = ?", new String[]{config.getRemote_id()});
                    try {
                        if (c.moveToFirst()) {
                            config.setId(c.getLong(0));
                        }
                    } finally {
                        c.close();
                    }
                }
            }
            if (updated == 0) {
                // insert returns the new rowid, or -1 when the insert fails, and that value
                // becomes the config's id.
                config.setId(db.insert(T_CHANNEL_CONFIGS, null, values));
            }
            EpgProvider2 provider = config.getProvider();
            // The operator is stored under the config's city, so getProviders lists it for that
            // city; an operator with id 0 is not stored.
            if (provider != null && provider.getId() != 0) {
                ContentValues p = new ContentValues();
                p.put("id", provider.getId());
                p.put("name", provider.getName());
                p.put("custom", provider.isCustom() ? 1 : 0);
                p.put("city_id", config.getCity_id());
                db.insertWithOnConflict(T_PROVIDERS, null, p, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void updateChannelConfig(ChannelConfig config) {
        saveChannelConfig(config);
    }

    public void insertChannelConfig(ChannelConfig config) {
        saveChannelConfig(config);
    }

    public void saveChannelConfigs(List<? extends ChannelConfig> configs) {
        if (configs == null) {
            return;
        }
        for (ChannelConfig config : configs) {
            saveChannelConfig(config);
        }
    }

    /**
     * Stores only the channel numbers of a stored config.
     */
    public void saveChannelConfigNums(ChannelConfig config) {
        if (config == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("channel_nums", config.getChannelNums() != null ? JSON.toJSONString(config.getChannelNums()) : null);
        // Id first, else remote_id; a config with neither, or without a stored row, changes
        // nothing.
        if (config.getId() != 0) {
            getWritableDatabase().update(T_CHANNEL_CONFIGS, values, "id = ?", new String[]{String.valueOf(config.getId())});
        } else if (config.getRemote_id() != null) {
            getWritableDatabase().update(T_CHANNEL_CONFIGS, values, "remote_id = ?", new String[]{config.getRemote_id()});
        }
    }

    public ChannelConfig getChannelConfig(String remoteId) {
        if (remoteId == null) {
            return null;
        }
        Cursor c = getReadableDatabase().rawQuery("SELECT " + CONFIG_COLUMNS + " FROM " + T_CHANNEL_CONFIGS
                + " WHERE remote_id = ?", new String[]{remoteId});
        try {
            // remote_id is UNIQUE, so at most one row matches.
            return c.moveToFirst() ? readConfig(c, new ChannelConfig()) : null;
        } finally {
            c.close();
        }
    }

    public ChannelConfig getChannelConfigByRemoteId(String remoteId) {
        return getChannelConfig(remoteId);
    }

    /**
     * The stored config of the remote with the remote set on it, or null.
     */
    public ChannelConfig queryRemoteConfig(String remoteId, Remote remote) {
        ChannelConfig config = getChannelConfig(remoteId);
        if (config != null) {
            // The remote is set on the object only, not stored.
            config.setRemote(remote);
        }
        return config;
    }

    /**
     * The config of the remote (a new one when none is stored) with every known channel shown,
     * numbered in channel order from 1.
     */
    public ChannelConfig getDefaultChannelConfig(String remoteId) {
        ChannelConfig config = getChannelConfig(remoteId);
        if (config == null) {
            config = new ChannelConfig();
            config.setRemote_id(remoteId);
            config.setEnable(true);
        }
        List<ChannelNum> nums = new ArrayList<>();
        // Numbers run from 1 over getAllChannels in id order: channels 5, 9 and 12 get 1, 2 and 3,
        // all enabled. Only the returned object gets them; nothing is written.
        int num = 1;
        for (TvChannel channel : getAllChannels()) {
            ChannelNum channelNum = new ChannelNum();
            // A config not yet stored has id 0, so its numbers carry cfg_id 0 until it is saved.
            channelNum.setCfg_id(config.getId());
            channelNum.setChannel_id(channel.getId());
            channelNum.setNum(num++);
            channelNum.setEnable(true);
            nums.add(channelNum);
        }
        config.setChannelNums(nums);
        return config;
    }

    public List<RoomConfig> getChannelConfigs() {
        List<RoomConfig> configs = new ArrayList<>();
        // Id order, which is insertion order for AUTOINCREMENT ids.
        Cursor c = getReadableDatabase().rawQuery("SELECT " + CONFIG_COLUMNS + " FROM " + T_CHANNEL_CONFIGS + " ORDER BY id", null);
        try {
            while (c.moveToNext()) {
                configs.add(readConfig(c, new RoomConfig()));
            }
        } finally {
            c.close();
        }
        return configs;
    }

    public void deleteChannelConfig(ChannelConfig config) {
        if (config == null) {
            return;
        }
        // Same choice as saveChannelConfigNums: id first, else remote_id.
        if (config.getId() != 0) {
            getWritableDatabase().delete(T_CHANNEL_CONFIGS, "id = ?", new String[]{String.valueOf(config.getId())});
        } else if (config.getRemote_id() != null) {
            getWritableDatabase().delete(T_CHANNEL_CONFIGS, "remote_id = ?", new String[]{config.getRemote_id()});
        }
    }

    /**
     * Marks the config of this remote as the one in use.
     */
    public void setCurrentConfig(ChannelConfig config) {
        if (config == null || config.getRemote_id() == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // One UPDATE sets current to 1 on this remote's row and to 0 on every other, so at
            // most one config is current; an unknown remote leaves none current.
            db.execSQL("UPDATE " + T_CHANNEL_CONFIGS + " SET current = CASE WHEN remote_id = ? THEN 1 ELSE 0 END",
                    new Object[]{config.getRemote_id()});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ------------------------------------------------------------------ TV channels, areas, brands

    public List<TvChannel> getAllChannels() {
        List<TvChannel> channels = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT id, name FROM " + T_TV_CHANNELS + " ORDER BY id", null);
        try {
            while (c.moveToNext()) {
                TvChannel channel = new TvChannel();
                channel.setId(c.getInt(0));
                channel.setName(c.getString(1));
                channels.add(channel);
            }
        } finally {
            c.close();
        }
        return channels;
    }

    public List<TvChannel> getAllTvChannels() {
        return getAllChannels();
    }

    public List<TvChannel> queryTvChannels() {
        return getAllChannels();
    }

    public List<TvChannel> queryAllChannels() {
        return getAllChannels();
    }

    /**
     * The channels the current config does not show yet (all of them without a current config).
     */
    public List<TvChannel> queryChannelsToAdd() {
        List<Integer> shown = new ArrayList<>();
        // Reads the current config's numbers; with no current config, every channel is returned.
        Cursor c = getReadableDatabase().rawQuery("SELECT channel_nums FROM " + T_CHANNEL_CONFIGS + " WHERE current = 1", null);
        try {
            if (c.moveToFirst() && !c.isNull(0)) {
                for (ChannelNum num : JSON.parseArray(c.getString(0), ChannelNum.class)) {
                    // Disabled numbers don't count as shown, so their channels come back as
                    // addable. Example: stored channels 5, 9 and 12, with 5 enabled and 9 disabled
                    // in the current config, give 9 and 12.
                    if (num.isEnable()) {
                        shown.add(num.getChannel_id());
                    }
                }
            }
        } finally {
            c.close();
        }
        List<TvChannel> channels = new ArrayList<>();
        for (TvChannel channel : getAllChannels()) {
            if (!shown.contains(channel.getId())) {
                channels.add(channel);
            }
        }
        return channels;
    }

    /**
     * The stored city whose name starts the located city's name ("深圳" for "深圳市"), with its
     * operators. Null without a location or a match.
     */
    public City getCity(LocationInfo location) {
        if (location == null || TextUtils.isEmpty(location.getCity())) {
            return null;
        }
        City city = null;
        Cursor c = getReadableDatabase().rawQuery("SELECT city_id, city_name, province_id FROM " + T_CITIES
                + " WHERE ? LIKE city_name || '%' ORDER BY LENGTH(city_name) DESC LIMIT 1", new String[]{location.getCity()});
        try {
            if (c.moveToFirst()) {
                city = new City();
                city.setCity_id(c.getInt(0));
                city.setCity_name(c.getString(1));
                city.setProvince_id(c.getInt(2));
            }
        } finally {
            c.close();
        }
        if (city != null) {
            city.setProviders(getProviders(city.getCity_id()));
        }
        return city;
    }

    public City getCityByLocation(LocationInfo location) {
        return getCity(location);
    }

    /**
     * The operators stored for the city; null when there are none.
     */
    List<EpgProvider2> getProviders(int cityId) {
        List<EpgProvider2> providers = new ArrayList<>();
        // Seeded and custom operators of the city come together, ordered by id.
        Cursor c = getReadableDatabase().rawQuery("SELECT id, name, custom FROM " + T_PROVIDERS + " WHERE city_id = ? ORDER BY id",
                new String[]{String.valueOf(cityId)});
        try {
            while (c.moveToNext()) {
                EpgProvider2 provider = new EpgProvider2();
                provider.setId(c.getInt(0));
                provider.setName(c.getString(1));
                provider.setCustom(c.getInt(2) != 0);
                providers.add(provider);
            }
        } finally {
            c.close();
        }
        return providers.isEmpty() ? null : providers;
    }

    /**
     * The brand of the set-top box remote configured last in this city, or null.
     */
    public Brand getBrand(City city) {
        if (city == null) {
            return null;
        }
        String remoteId = null;
        // The join skips configs whose remote row is gone, and the newest config by id wins.
        Cursor c = getReadableDatabase().rawQuery("SELECT c.remote_id FROM " + T_CHANNEL_CONFIGS + " c JOIN " + T_REMOTES
                + " r ON r.id = c.remote_id WHERE c.city_id = ? ORDER BY c.id DESC LIMIT 1", new String[]{String.valueOf(city.getCity_id())});
        try {
            if (c.moveToFirst()) {
                remoteId = c.getString(0);
            }
        } finally {
            c.close();
        }
        // readRemote returns null for a null id, so a city without a matching config gives null.
        Remote remote = readRemote(remoteId, false);
        if (remote == null) {
            return null;
        }
        return remote.getBrand() != null ? remote.getBrand() : getBrandById(remote.getBrand_id());
    }

    /**
     * Stores the brands the server lists, replacing those with the same id.
     */
    public void saveBrands(List<Brand> brands) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // All brands go in one transaction, each replacing the stored brand of its id.
            for (Brand brand : brands) {
                writeBrand(db, brand);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public Brand getBrandById(long brandId) {
        Cursor c = getReadableDatabase().rawQuery("SELECT id, brand_cn, brand_tw, brand_en, brand_other, phone_number, email, website FROM " + T_BRANDS
                + " WHERE id = ?", new String[]{String.valueOf(brandId)});
        try {
            // Eight columns, so readBrand also fills the contact fields.
            return c.moveToFirst() ? readBrand(c) : null;
        } finally {
            c.close();
        }
    }

    private static Brand readBrand(Cursor c) {
        Brand brand = new Brand();
        brand.setId(c.getLong(0));
        brand.setBrand_cn(c.getString(1));
        brand.setBrand_tw(c.getString(2));
        brand.setBrand_en(c.getString(3));
        brand.setBrand_other(c.getString(4));
        // listBrands selects five columns and getBrandById eight; the column count decides whether
        // the contact fields are read.
        if (c.getColumnCount() > 5) {
            brand.setPhone_number(c.getString(5));
            brand.setEmail(c.getString(6));
            brand.setWebsite(c.getString(7));
        }
        return brand;
    }

    /**
     * The stored brands whose name in any language contains the keyword (all with a null
     * keyword); brands with more stored remotes of this appliance type come first.
     */
    public List<Brand> listBrands(int type, String keyword) {
        List<Brand> brands = new ArrayList<>();
        // The type filter sits in the ON clause, so brands without remotes of the type still
        // appear, with count 0.
        String sql = "SELECT b.id, b.brand_cn, b.brand_tw, b.brand_en, b.brand_other FROM " + T_BRANDS + " b LEFT JOIN "
                + T_REMOTES + " r ON r.brand_id = b.id AND r.type = ?";
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(type));
        if (keyword != null) {
            sql += " WHERE b.brand_cn LIKE ? OR b.brand_tw LIKE ? OR b.brand_en LIKE ? OR b.brand_other LIKE ?";
            // Substring match in any of the four names: keyword "on" matches a brand whose English
            // name contains "on".
            String like = "%" + keyword + "%";
            args.add(like);
            args.add(like);
            args.add(like);
            args.add(like);
        }
        // Brands are ranked by their stored remotes of the type, then by id.
        sql += " GROUP BY b.id ORDER BY COUNT(r.id) DESC, b.id";
        Cursor c = getReadableDatabase().rawQuery(sql, args.toArray(new String[0]));
        try {
            while (c.moveToNext()) {
                brands.add(readBrand(c));
            }
        } finally {
            c.close();
        }
        return brands;
    }

    // ------------------------------------------------------------------ users, notices

    /**
     * Stores the signed-in user (without the password unless keepPassword) as the newest user.
     */
    public void saveUser(UserInfo user, boolean keepPassword) {
        if (user == null) {
            return;
        }
        // Password fields are cleared on row, the clone, and only row is written.
        UserInfo row = user.clone();
        if (!keepPassword) {
            row.setPassword(null);
            row.setNew_pw(null);
        }
        ContentValues values = new ContentValues();
        values.put("id", user.getId());
        values.put("data", JSON.toJSONString(row));
        // save_time orders users for getLastUserId, so saving a user again makes it the last one.
        values.put("save_time", System.currentTimeMillis());
        getWritableDatabase().insertWithOnConflict(T_USERS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Deletes what is stored of this user.
     */
    public void deleteUserSettings(long userId) {
        getWritableDatabase().delete(T_USERS, "id = ?", new String[]{String.valueOf(userId)});
    }

    /**
     * The id of the user stored last, 0 when none is stored.
     */
    public long getLastUserId() {
        Cursor c = getReadableDatabase().rawQuery("SELECT id FROM " + T_USERS + " ORDER BY save_time DESC LIMIT 1", null);
        try {
            // 0 also stands for "no user stored", since the cursor is empty then.
            return c.moveToFirst() ? c.getLong(0) : 0L;
        } finally {
            c.close();
        }
    }

    /**
     * The stored system notice that ends last, or null.
     */
    public Notice getNoticeInfo() {
        // No comparison with the current time is made here, so a notice that has already ended is
        // still returned when it ends last.
        Cursor c = getReadableDatabase().rawQuery("SELECT data FROM " + T_NOTICES + " ORDER BY end_time DESC LIMIT 1", null);
        try {
            return c.moveToFirst() ? JSON.parseObject(c.getString(0), Notice.class) : null;
        } finally {
            c.close();
        }
    }
}
