package app.callback;

import com.ixtetro.remote.entity.Brand;
import com.ixtetro.remote.entity.InfraredCode;
import com.ixtetro.remote.entity.MatchTask;
import com.ixtetro.remote.entity.PageInfo;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteData;
import com.ixtetro.remote.entity.RemoteEntry;
import com.ixtetro.remote.entity.RemoteInfo;
import com.ixtetro.remote.entity.RemoteKey;
import com.ixtetro.remote.entity.Scene;

import java.util.List;

/**
 * loadRemoteEntriesAll reports through DeviceCallback.VoidResult, so this interface depends on
 * DeviceCallback.
 */
public interface RemoteCallback extends BaseCallback {

    void loadBrands(final List<Long> ids, final BrandsResult callback);

    void loadRemoteKeys(final String text, final RemoteKeysResult callback);

    void loadRemoteInfo(final RemoteInfo info, final boolean first, final boolean second, final RemoteListResult callback);

    /**
     * The boxed Long id, used here and in loadResultStatus, loadSceneList and loadRemoteId, admits
     * null, unlike the primitive long in loadRemoteEntries and loadRemotes.
     */
    void loadRemotesById(final Long id, final RemotesResult callback);

    void loadResultStatus(final Long id, final List<Scene> scenes, final ResultStatus callback);

    /**
     * loadSearchByPage and loadSearch have this same PageInfo/SearchCallback signature; only the
     * name tells them apart.
     */
    void loadSearchPage(final PageInfo page, final SearchCallback callback);

    void loadBrandsCallback(final BrandsResult callback);

    void loadRemoteInfoPage(final RemoteInfo info, final boolean flag, final RemoteListResult callback);

    void loadRemote(final Remote remote, final RemoteResult callback);

    void loadRemoteEntries(final long id, final RemoteEntryListResult callback);

    void loadRemoteEntriesAll(final long id, final List<RemoteEntry> entries, final DeviceCallback.VoidResult callback);

    void loadRemotes(final long id, final int type, final long targetId, final RemotesResult callback);

    void loadCodes(final RemoteData data, final CodesResult callback);

    void loadRemoteFound(final PageInfo page, final boolean flag, final RemoteFoundResult callback);

    void loadSceneList(final Long id, final SceneListResult callback);

    void loadRemoteListByInfo(final RemoteInfo info, final RemoteListResult callback);

    void loadSearchByPage(final PageInfo page, final SearchCallback callback);

    void loadRemoteFetch(final String text, final RemoteFetchResult callback);

    void loadRemoteId(final Long id, final String name, final List<Scene> scenes, final RemoteIdResult callback);

    void loadSearch(final PageInfo page, final SearchCallback callback);

    /**
     * The four ints after text are bound only by position, so a reordered call still compiles.
     */
    void loadRemoteAdd(final boolean flag, final long id, final String text, final int first, final int second, final int third, final int fourth, final RemoteAddResult callback);

    /**
     * Five Strings are passed positionally, and swapping any two compiles.
     */
    void sendRemote(final String first, final String second, final String third, final String fourth, final String fifth, final ActionResult callback);

    /**
     * The whole remote with its keys and IR codes. device tells whether the phone can send IR
     * now; source is where the download starts (0 library, 2 matching), width and height the
     * screen size the layout is scaled to, and exact 1 for a remote found by exact matching.
     */
    void fetchRemote(final boolean device, final long userId, final String remoteId, final int source, final int width, final int height, final int exact, final RemoteAddResult callback);

    /**
     * Same request as fetchRemote.
     */
    void downloadRemote(final boolean device, final long userId, final String remoteId, final int source, final int width, final int height, final int exact, final RemoteAddResult callback);

    /**
     * Same request as fetchRemote.
     */
    void loadRemote(final boolean device, final long userId, final String remoteId, final int source, final int width, final int height, final int exact, final RemoteAddResult callback);

    /**
     * One step of an exact match: the candidates that agree with the task's confirmed and
     * rejected keys, one per distinct code of the key the task tests next, that key first.
     * 6001 when no candidate is left after confirmed keys. Without a device the candidates come
     * without IR data.
     */
    void matchRemote(final MatchTask task, final boolean device, final RemoteListResult callback);

    /**
     * Like matchRemote for one key of a remote that is already chosen: other codes for the key
     * the task tests next.
     */
    void matchByFixedKey(final MatchTask task, final RemoteListResult callback);

    /**
     * Remotes whose brand, type or model contain the keyword's words, one page.
     */
    void searchRemotes(final PageInfo page, final SearchCallback callback);

    void loadRemoteKeys(final String remoteId, final KeysCallback callback);

    interface RemoteEntryListResult extends BaseCallback.StatusCode {
        void onRemoteEntries(final int code, final List<RemoteEntry> entries);
    }

    interface ActionResult extends BaseCallback.StatusCode {
        void onAction(final int code);
    }

    interface RemotesResult extends BaseCallback.StatusCode {
        void onRemotes(final int code, final List<Remote> remotes);
    }

    interface CodesResult extends BaseCallback.StatusCode {
        void onCodes(final int code, final int count, final List<String> codes);
    }

    interface RemoteFoundResult extends BaseCallback.StatusCode {
        void onRemoteFound(final int code, final List<Remote> remotes);
    }

    interface InfraredCodeResult extends BaseCallback.StatusCode {
        void onInfraredCodes(final int code, final List<InfraredCode> codes);
    }

    /**
     * This is the only listener here whose callback receives no int code, just the key list.
     */
    interface RemoteKeysResult extends BaseCallback.StatusCode {
        void onRemoteKeys(final List<RemoteKey> keys);
    }

    /**
     * The screens override onResult; onSearch hands the result over to it.
     */
    interface SearchCallback extends BaseCallback.StatusCode {
        default void onSearch(final int code, final List<Remote> remotes) {
            onResult(code, remotes);
        }

        void onResult(final int code, final List<Remote> remotes);
    }

    interface BrandsResult extends BaseCallback.StatusCode {
        void onBrands(final int code, final List<Brand> brands);
    }

    interface RemoteIdResult extends BaseCallback.StatusCode {
        void onRemoteId(final int code, final Long id);
    }

    interface ResultStatus extends BaseCallback.StatusCode {
        void onResultStatus(final int code);
    }

    interface SceneListResult extends BaseCallback.StatusCode {
        void onSceneList(final int code, final List<Scene> scenes);
    }

    /**
     * 9001, 8001, 7001 and 6001 are each declared on a single listener. Compare a received code
     * only against its own listener's constant.
     *
     * The screens override onResult; onRemoteFetch hands the result over to it.
     */
    interface RemoteFetchResult extends BaseCallback.StatusCode {
        int FETCH_CODE_9001 = 9001;

        default void onRemoteFetch(final int code) {
            onResult(code);
        }

        void onResult(final int code);
    }

    /**
     * The screens know this result under several names (onResult, onRemoteResult); onRemote hands
     * it down that chain, so any one of them may be overridden.
     */
    interface RemoteResult extends BaseCallback.StatusCode {
        int REMOTE_CODE_8001 = 8001;

        default void onRemote(final int code, final Remote remote) {
            onResult(code, remote);
        }

        default void onResult(final int code, final Remote remote) {
            onRemoteResult(code, remote);
        }

        default void onRemoteResult(final int code, final Remote remote) {
        }
    }

    /**
     * The screens know this result under several names (onResult, onRemoteLoaded,
     * onDownloadResult, onRemoteDownloaded); onRemoteAdded hands it down that chain, so any one of
     * them may be overridden.
     */
    interface RemoteAddResult extends BaseCallback.StatusCode {
        int ADD_CODE_7001 = 7001;

        default void onRemoteAdded(final int code, final Remote remote) {
            onResult(code, remote);
        }

        default void onResult(final int code, final Remote remote) {
            onRemoteLoaded(code, remote);
        }

        default void onRemoteLoaded(final int code, final Remote remote) {
            onDownloadResult(code, remote);
        }

        default void onDownloadResult(final int code, final Remote remote) {
            onRemoteDownloaded(code, remote);
        }

        default void onRemoteDownloaded(final int code, final Remote remote) {
        }
    }

    /**
     * The screens override onRemotesReceived; onRemoteList hands the result over to it.
     */
    interface RemoteListResult extends BaseCallback.StatusCode {
        int LIST_CODE_6001 = 6001;

        default void onRemoteList(final int code, final List<Remote> remotes) {
            onRemotesReceived(code, remotes);
        }

        void onRemotesReceived(final int code, final List<Remote> remotes);
    }

    interface BrandCallback extends BaseCallback.StatusCode {
        void onBrands(final int code, final List<Brand> brands);
    }

    /**
     * Like RemoteKeysResult, this one receives only the key list.
     */
    interface KeysCallback extends BaseCallback.StatusCode {
        void onKeysLoaded(final List<RemoteKey> keys);
    }

    interface OnRemoteListLoadedListener extends BaseCallback.StatusCode {
        void onRemoteListLoaded(final int code, final List<Remote> remotes);
    }

    interface RemoteListCallback extends BaseCallback.StatusCode {
        void onRemotesLoaded(final int code, final List<Remote> remotes);
    }

    /**
     * remotesSize carries the server's code (0 when it answered), keysSize the number of marks
     * asked about, remoteIds the remotes whose keys carry all of them.
     */
    interface RemoteMarkResult extends BaseCallback.StatusCode {
        void onMarkResult(final int remotesSize, final int keysSize, final List<String> remoteIds);
    }

    interface SceneSettingsCallback extends BaseCallback.StatusCode {
        void onDownloaded(final int code, final List<Scene> scenes);
    }

    interface SettingsCallback extends BaseCallback.StatusCode {
        void onSettings(final int code, final List<Scene> scenes);
    }

    /**
     * A downloaded or uploaded remote, for callers that pass a lambda.
     */
    interface RemoteLoadCallback extends BaseCallback.StatusCode {
        void onLoaded(final int code, final Remote remote);
    }

    /**
     * A remote upload answers with the stored remote, a scene upload with the code alone. Each
     * caller overrides only its own overload, so both are default.
     */
    interface UploadCallback extends BaseCallback.StatusCode {
        default void onUploaded(final int code, final Remote remote) {
        }

        default void onUploaded(final int code) {
        }
    }
}
