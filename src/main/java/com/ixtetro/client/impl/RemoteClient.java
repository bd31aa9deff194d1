/*
 * Maps each library call onto one POST: the method builds a JSON body, either from alternating key
 * and value arguments through body or by posting an entity as it stands, and sends it to a route.
 * In the Answer it parses the reply with list or object and hands the code and result to the
 * caller's callback. Many methods send the same route and differ only in the callback interface
 * they serve, and several just delegate to fetchRemote, uploadRemote, deleteCloud, loadRemoteInfo
 * or searchRemotes. No state is kept here between calls. Only loadRemoteEntriesAll orders
 * requests, chaining one upload after another.
 */
package com.ixtetro.client.impl;

import android.content.Context;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtetro.remote.entity.Brand;
import com.ixtetro.remote.entity.InfraredCode;
import com.ixtetro.remote.entity.MarkRequest;
import com.ixtetro.remote.entity.MatchTask;
import com.ixtetro.remote.entity.PageInfo;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteData;
import com.ixtetro.remote.entity.RemoteEntry;
import com.ixtetro.remote.entity.RemoteInfo;
import com.ixtetro.remote.entity.RemoteKey;
import com.ixtetro.remote.entity.Scene;

import java.util.ArrayList;
import java.util.List;

import app.callback.DeviceCallback;
import app.callback.RemoteCallback;

/**
 * The remote library on the server: brands, remotes with their keys and IR codes (download,
 * upload, delete, search, pages of candidates, exact matching key by key, lookup by learned
 * marks) and the user's cloud settings (the rooms with their remotes).
 *
 * Every request goes to "remote/&lt;route&gt;"; success is code 0. A download of a remote that
 * the server doesn't have answers 7001.
 */
public class RemoteClient extends BaseClient implements RemoteCallback {

    /**
     * The context goes straight to BaseClient, and this class keeps no fields of its own.
     */
    public RemoteClient(Context context) {
        super(context);
    }

    /**
     * Builds the one body shared by every download path, so fetchRemote and the RemoteLoadCallback
     * overload of downloadRemote send the same seven keys in the same shape; a key added here
     * reaches both.
     */
    private static JSONObject downloadBody(boolean device, long userId, String remoteId, int source, int width, int height, int exact) {
        return body("device", device, "user_id", userId, "remote_id", remoteId, "source", source,
                "width", width, "height", height, "exact", exact);
    }

    /**
     * All brands.
     */
    public void fetchBrands(final BrandCallback callback) {
        // Posts an empty body, so unlike loadBrands no ids restrict the list.
        post("remote/fetchBrands", body(), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onBrands(code, list(reply, Brand.class));
            }
        });
    }

    @Override
    public void loadBrandsCallback(final BrandsResult callback) {
        // Sends the same request as fetchBrands, but answers through a BrandsResult instead of a
        // BrandCallback.
        post("remote/fetchBrands", body(), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onBrands(code, list(reply, Brand.class));
            }
        });
    }

    /**
     * The brands with the given ids.
     */
    @Override
    public void loadBrands(final List<Long> ids, final BrandsResult callback) {
        // The same route as fetchBrands with an "ids" key added; the whole list is passed to body
        // as a single value.
        post("remote/fetchBrands", body("ids", ids), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onBrands(code, list(reply, Brand.class));
            }
        });
    }

    @Override
    public void fetchRemote(boolean device, long userId, String remoteId, int source, int width, int height, int exact, final RemoteAddResult callback) {
        // The downloaded remote is parsed as one Remote object, and the code is passed on whatever
        // it is, including 7001 when the server lacks the remote.
        post("remote/downloadRemote", downloadBody(device, userId, remoteId, source, width, height, exact), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onRemoteAdded(code, object(reply, Remote.class));
            }
        });
    }

    @Override
    public void downloadRemote(boolean device, long userId, String remoteId, int source, int width, int height, int exact, RemoteAddResult callback) {
        // Delegates to fetchRemote, so this overload and the RemoteLoadCallback one below send
        // identical bodies and differ only in the callback method that fires.
        fetchRemote(device, userId, remoteId, source, width, height, exact, callback);
    }

    public void downloadRemote(boolean device, long userId, String remoteId, int source, int width, int height, int exact, final RemoteLoadCallback callback) {
        // Repeats fetchRemote's request, but reports through onLoaded instead of onRemoteAdded.
        post("remote/downloadRemote", downloadBody(device, userId, remoteId, source, width, height, exact), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onLoaded(code, object(reply, Remote.class));
            }
        });
    }

    @Override
    public void loadRemote(boolean device, long userId, String remoteId, int source, int width, int height, int exact, RemoteAddResult callback) {
        // Delegates to fetchRemote without changing any argument.
        fetchRemote(device, userId, remoteId, source, width, height, exact, callback);
    }

    public void requestRemoteDetail(boolean device, long userId, String remoteId, int source, int width, int height, int exact, RemoteAddResult callback) {
        // Delegates to fetchRemote without changing any argument.
        fetchRemote(device, userId, remoteId, source, width, height, exact, callback);
    }

    @Override
    public void loadRemoteAdd(boolean flag, long id, String text, int first, int second, int third, int fourth, RemoteAddResult callback) {
        // The arguments map by position onto fetchRemote: flag to device, id to userId, text to
        // remoteId, then first to fourth to source, width, height and exact.
        fetchRemote(flag, id, text, first, second, third, fourth, callback);
    }

    /**
     * Stores the remote on the server for its author (a new one gets an id there when it has
     * none) and answers with the stored copy, its brand filled in.
     */
    public void uploadRemote(Remote remote, final RemoteResult callback) {
        // The user id is read from the remote's author id, not passed in, so the remote must carry
        // its author before it is uploaded.
        post("remote/uploadRemote", body("user_id", remote.getAuthor_id(), "remote", remote), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onRemote(code, object(reply, Remote.class));
            }
        });
    }

    public void uploadRemote(Remote remote, final UploadCallback callback) {
        // Sends the same body as the RemoteResult overload; only the callback type and its
        // onUploaded method differ.
        post("remote/uploadRemote", body("user_id", remote.getAuthor_id(), "remote", remote), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onUploaded(code, object(reply, Remote.class));
            }
        });
    }

    public void uploadRemote(Remote remote, final RemoteLoadCallback callback) {
        // Sends the same body as the other uploadRemote overloads and answers through onLoaded.
        post("remote/uploadRemote", body("user_id", remote.getAuthor_id(), "remote", remote), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onLoaded(code, object(reply, Remote.class));
            }
        });
    }

    @Override
    public void loadRemote(Remote remote, RemoteResult callback) {
        // Goes to uploadRemote with the same callback, so this loadRemote stores the remote rather
        // than fetching it.
        uploadRemote(remote, callback);
    }

    /**
     * Deletes a remote a user uploaded (the library's own remotes stay).
     */
    public void deleteCloud(String remoteId, final RemoteFetchResult callback) {
        post("remote/deleteCloud", body("remote_id", remoteId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                // Only the code reaches the caller; whatever else the reply holds is dropped.
                callback.onRemoteFetch(code);
            }
        });
    }

    /**
     * Adds a library remote to the remotes the user has.
     */
    public void syncRemote(long userId, String remoteId, final RemoteFetchResult callback) {
        post("remote/syncRemote", body("user_id", userId, "remote_id", remoteId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                // Only the code reaches the caller; the reply body is not read.
                callback.onRemoteFetch(code);
            }
        });
    }

    @Override
    public void loadRemoteFetch(String text, RemoteFetchResult callback) {
        // Goes to deleteCloud, so the text is the remote id to delete.
        deleteCloud(text, callback);
    }

    /**
     * The user's rooms as stored in the cloud, each with its remotes (without keys).
     */
    public void downloadScenes(long userId, final SceneSettingsCallback callback) {
        post("remote/downloadSettings", body("user_id", userId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                // Each element of the reply becomes a Scene, and the list goes to onDownloaded
                // along with the code.
                callback.onDownloaded(code, list(reply, Scene.class));
            }
        });
    }

    public void fetchSettings(long userId, final SettingsCallback callback) {
        // Sends the same request as downloadScenes and reports through onSettings.
        post("remote/downloadSettings", body("user_id", userId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onSettings(code, list(reply, Scene.class));
            }
        });
    }

    @Override
    public void loadSceneList(Long id, final SceneListResult callback) {
        // The boxed id is handed to body as it is, without being unboxed here.
        post("remote/downloadSettings", body("user_id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onSceneList(code, list(reply, Scene.class));
            }
        });
    }

    /**
     * Replaces the user's rooms in the cloud.
     */
    public void uploadSettings(long userId, List<Scene> scenes, final UploadCallback callback) {
        // The whole scene list is sent under "scenes", and only the code comes back to the caller.
        post("remote/uploadSettings", body("user_id", userId, "scenes", scenes), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onUploaded(code);
            }
        });
    }

    @Override
    public void loadResultStatus(Long id, List<Scene> scenes, final ResultStatus callback) {
        // Sends the same request as uploadSettings and reports through onResultStatus.
        post("remote/uploadSettings", body("user_id", id, "scenes", scenes), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onResultStatus(code);
            }
        });
    }

    /**
     * Stores the rooms under a name as the user's settings and answers with the user's id.
     */
    @Override
    public void loadRemoteId(Long id, String name, List<Scene> scenes, final RemoteIdResult callback) {
        // The same route as uploadSettings with a "name" key added.
        post("remote/uploadSettings", body("user_id", id, "name", name, "scenes", scenes), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                // When the reply has no "data" object the id passed on is null; otherwise it is
                // the Long under data's "user_id".
                callback.onRemoteId(code, reply.getJSONObject("data") == null ? null : reply.getJSONObject("data").getLong("user_id"));
            }
        });
    }

    /**
     * One page (30) of the remotes of the page's appliance type and brand, with their keys when
     * withKeys is set.
     */
    public void getRemotesByPage(PageInfo page, boolean withKeys, final RemoteListCallback callback) {
        // The whole PageInfo is nested under "page", so its fields choose the type, brand and page
        // number, while "with_keys" is sent beside it.
        post("remote/getRemotesByPage", body("page", page, "with_keys", withKeys), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onRemotesLoaded(code, list(reply, Remote.class));
            }
        });
    }

    @Override
    public void loadRemoteFound(PageInfo page, boolean flag, final RemoteFoundResult callback) {
        // Sends the same request as getRemotesByPage, with flag serving as with_keys.
        post("remote/getRemotesByPage", body("page", page, "with_keys", flag), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onRemoteFound(code, list(reply, Remote.class));
            }
        });
    }

    @Override
    public void loadRemoteInfo(RemoteInfo info, boolean first, boolean second, final RemoteListResult callback) {
        // Keys are asked for when either flag is set, so (true, false), (false, true) and (true,
        // true) all send with_keys true, and only (false, false) sends false.
        post("remote/getRemotesByPage", body("page", info, "with_keys", first || second), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onRemoteList(code, list(reply, Remote.class));
            }
        });
    }

    @Override
    public void loadRemoteInfoPage(RemoteInfo info, boolean flag, RemoteListResult callback) {
        // The flag becomes the first of the two flags, so it alone decides with_keys.
        loadRemoteInfo(info, flag, false, callback);
    }

    @Override
    public void loadRemoteListByInfo(RemoteInfo info, RemoteListResult callback) {
        // Both flags are false, so the page comes without keys.
        loadRemoteInfo(info, false, false, callback);
    }

    /**
     * The remotes the user uploaded for an appliance type and brand.
     */
    public void loadRemoteList(long userId, int applianceType, long brandId, final OnRemoteListLoadedListener callback) {
        // Sends the type and brand along with the user, which narrows the list to that type and
        // brand.
        post("remote/loadRemoteList", body("user_id", userId, "appliance_type", applianceType, "brand_id", brandId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onRemoteListLoaded(code, list(reply, Remote.class));
            }
        });
    }

    @Override
    public void loadRemotes(long id, int type, long targetId, final RemotesResult callback) {
        // Sends the same request as loadRemoteList; targetId fills "brand_id".
        post("remote/loadRemoteList", body("user_id", id, "appliance_type", type, "brand_id", targetId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onRemotes(code, list(reply, Remote.class));
            }
        });
    }

    /**
     * All the remotes the user uploaded.
     */
    @Override
    public void loadRemotesById(Long id, final RemotesResult callback) {
        // Only "user_id" is sent, with no type or brand keys, so nothing narrows the user's list.
        post("remote/loadRemoteList", body("user_id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onRemotes(code, list(reply, Remote.class));
            }
        });
    }

    @Override
    public void loadRemoteEntries(long id, final RemoteEntryListResult callback) {
        // Sends the same body as loadRemotesById, but parses each element as a RemoteEntry instead
        // of a Remote.
        post("remote/loadRemoteList", body("user_id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onRemoteEntries(code, list(reply, RemoteEntry.class));
            }
        });
    }

    /**
     * Stores each entry as a remote of the user.
     */
    @Override
    public void loadRemoteEntriesAll(final long id, final List<RemoteEntry> entries, final DeviceCallback.VoidResult callback) {
        // A null or empty list ends the chain with code 0, which is also how the final recursive
        // call, holding an empty sublist, reports success.
        if (entries == null || entries.isEmpty()) {
            callback.onVoidResult(0);
            return;
        }
        // Only the first entry is sent, and it is stored under the given id rather than an author
        // id read from the entry.
        post("remote/uploadRemote", body("user_id", id, "remote", entries.get(0)), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                // The first failing code stops the chain, so the entries after it are never sent
                // and earlier ones stay stored.
                if (code != 0) {
                    callback.onVoidResult(code);
                    return;
                }
                // Recursing from inside the answer means each upload starts only after the one
                // before has succeeded. With three entries the calls take lists of sizes 3, 2, 1
                // and 0, and only the call with 0 reports. subList is a view of the caller's list,
                // so that list must not be changed until the callback fires.
                loadRemoteEntriesAll(id, entries.subList(1, entries.size()), callback);
            }
        });
    }

    /**
     * The IR codes the request asks for, as base64 text.
     */
    @Override
    public void loadCodes(RemoteData data, final CodesResult callback) {
        // The RemoteData object is posted as the whole body, with no body wrapping.
        post("remote/loadCodes", data, new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                // A null result from list leaves texts empty, so the callback then gets a count of
                // 0 and an empty list, never null.
                List<InfraredCode> codes = list(reply, InfraredCode.class);
                List<String> texts = new ArrayList<String>();
                if (codes != null) {
                    for (InfraredCode c : codes) {
                        // NO_WRAP keeps each base64 string on one line, with no line breaks
                        // inserted.
                        texts.add(Base64.encodeToString(c.getData(), Base64.NO_WRAP));
                    }
                }
                // The count equals the number of strings, and the code is passed through even when
                // it is not 0.
                callback.onCodes(code, texts.size(), texts);
            }
        });
    }

    /**
     * The keys of one remote with their IR codes.
     */
    @Override
    public void loadRemoteKeys(String remoteId, final KeysCallback callback) {
        post("remote/loadRemoteKeys", body("remote_id", remoteId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                // The code is not passed on, so the callback sees only whatever list returns for
                // the reply.
                callback.onKeysLoaded(list(reply, RemoteKey.class));
            }
        });
    }

    @Override
    public void loadRemoteKeys(String text, final RemoteKeysResult callback) {
        post("remote/loadRemoteKeys", body("remote_id", text), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                // Sends the same request as the KeysCallback overload, and it likewise passes on
                // no code.
                callback.onRemoteKeys(list(reply, RemoteKey.class));
            }
        });
    }

    @Override
    public void matchRemote(MatchTask task, boolean device, final RemoteListResult callback) {
        // The whole match task is nested under "task", and the caller chooses the device flag.
        post("remote/matchRemote", body("task", task, "device", device), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onRemoteList(code, list(reply, Remote.class));
            }
        });
    }

    @Override
    public void matchByFixedKey(MatchTask task, final RemoteListResult callback) {
        // Unlike matchRemote, the device flag is always true here.
        post("remote/matchByFixedKey", body("task", task, "device", true), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onRemoteList(code, list(reply, Remote.class));
            }
        });
    }

    /**
     * The ids of the remotes of the request's type and brand whose keys carry all its marks.
     */
    public void requestRemotesByMarks(MarkRequest request, final RemoteMarkResult callback) {
        // The request object is posted as the whole body.
        post("remote/requestRemotesByMarks", request, new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                List<String> ids = list(reply, String.class);
                // The second argument counts the marks that were asked for and is 0 when the
                // request holds no mark list. It is taken from the request, not from the reply.
                callback.onMarkResult(code, request.getMarks() == null ? 0 : request.getMarks().size(), ids);
            }
        });
    }

    @Override
    public void searchRemotes(PageInfo page, final SearchCallback callback) {
        // The PageInfo is posted as the whole body, not nested under "page" as in
        // getRemotesByPage.
        post("remote/searchRemotes", page, new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onSearch(code, list(reply, Remote.class));
            }
        });
    }

    @Override
    public void loadSearchPage(PageInfo page, SearchCallback callback) {
        // Delegates to searchRemotes without changing any argument.
        searchRemotes(page, callback);
    }

    @Override
    public void loadSearchByPage(PageInfo page, SearchCallback callback) {
        // Delegates to searchRemotes without changing any argument.
        searchRemotes(page, callback);
    }

    @Override
    public void loadSearch(PageInfo page, SearchCallback callback) {
        // Delegates to searchRemotes without changing any argument.
        searchRemotes(page, callback);
    }

    /**
     * Asks for a remote the library lacks: appliance type, brand, model, where the user is and
     * how to reach the user; the server keeps the request.
     */
    @Override
    public void sendRemote(String first, String second, String third, String fourth, String fifth, final ActionResult callback) {
        // The five strings map by position onto appliance_type, brand, model, location and
        // contact, all sent as text.
        post("remote/requestRemote", body("appliance_type", first, "brand", second,
                "model", third, "location", fourth, "contact", fifth), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                // Only the code reaches the caller.
                callback.onAction(code);
            }
        });
    }
}
