/*
 * Wraps the scale's member and blood-pressure requests so that each call carries the current
 * user's token, and keeps one cached member list in a lazily created singleton. fetchMembers
 * answers from that list once a request has returned 10000. A successful updateMember or
 * deleteMember, or a call to clear, drops the list, so the next fetch goes to the network.
 * Blood-pressure calls pass straight through with no caching.
 */
package com.ixtetro.scale.data;

import com.elnotra.app.IControlApplication;
import com.elnotra.util.VariableManager;
import com.ixtetro.balance.bean.BalanceMember;
import com.ixtetro.bp.bean.BpMeasureResult;
import com.ixtetro.network.service.ScaleNetworkService;
import com.ixtetro.remote.entity.UserInfo;

import java.util.List;

/**
 * The logged-in user's family members: requests go to ScaleNetworkService with the user's token.
 * The list fetched is kept and handed out again until a member is changed or deleted, or the user
 * logs out (clear).
 */
public class ScaleDataManager {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ScaleDataManager instance;

    /**
     * Null means nothing is cached. It is set only from a reply with code 10000, and every later
     * caller is handed that same list object.
     */
    private List<BalanceMember> members;

    private ScaleDataManager() {
    }

    /**
     * Synchronized so that two threads calling at once cannot create two instances with separate
     * caches.
     */
    public static synchronized ScaleDataManager getInstance() {
        if (instance == null) {
            instance = new ScaleDataManager();
        }
        return instance;
    }

    private static String getToken() {
        UserInfo user = VariableManager.getInstance().getCurrentUser();
        // With no signed-in user the token is null, and requests are still sent with it.
        return user == null ? null : user.getToken();
    }

    private static ScaleNetworkService getService() {
        // A new service object is built for each request, on the application context.
        return new ScaleNetworkService(IControlApplication.getAppContext());
    }

    public void fetchMembers(final ScaleNetworkService.ScaleUserListCallback callback) {
        // A cached list is answered synchronously with code 10000, so the callback may run inside
        // this call, before any request.
        if (members != null) {
            callback.onResult(10000, members);
            return;
        }
        getService().fetchMembers(getToken(), new ScaleNetworkService.ScaleUserListCallback() {
            @Override
            public void onResult(int code, List<BalanceMember> result) {
                // Failed replies are passed on but not cached, so the next fetch tries the network
                // again.
                if (code == 10000) {
                    members = result;
                }
                callback.onResult(code, result);
            }
        });
    }

    public void updateMember(BalanceMember member, final ScaleNetworkService.UpdateMemberCallback callback) {
        getService().updateMember(getToken(), member, new ScaleNetworkService.UpdateMemberCallback() {
            @Override
            public void onUpdateMember(int code, long id) {
                if (code == 10000) {
                    // Dropping the cache after a change makes the next fetchMembers reload the
                    // list with the new or edited member.
                    members = null;
                }
                callback.onUpdateMember(code, id);
            }
        });
    }

    public void deleteMember(long id, final ScaleNetworkService.DeleteMemberCallback callback) {
        getService().deleteMember(getToken(), id, new ScaleNetworkService.DeleteMemberCallback() {
            @Override
            public void onDeleteMember(int code) {
                if (code == 10000) {
                    members = null;
                }
                callback.onDeleteMember(code);
            }
        });
    }

    public void addBpRecord(long memberId, BpMeasureResult record, ScaleNetworkService.BpRecordCallback callback) {
        getService().addBpRecord(getToken(), memberId, record, callback);
    }

    public void fetchBpRecords(long memberId, int page, ScaleNetworkService.BpRecordListCallback callback) {
        getService().fetchBpRecords(getToken(), memberId, page, callback);
    }

    public void deleteBpRecord(long memberId, BpMeasureResult record, ScaleNetworkService.BpRecordCallback callback) {
        getService().deleteBpRecord(getToken(), memberId, record, callback);
    }

    public void clear() {
        // Drops the cached list so that a later fetch reloads it for whoever is then signed in.
        members = null;
    }
}
