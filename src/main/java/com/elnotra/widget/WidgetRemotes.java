/*
 * Turns stored remote records into widget list entries and finds entries by remote id.
 * buildRemoteItems drops records lacking keys or a brand, picks a brand name by the current
 * language, and maps each remote's type number to a widget layout. findByRemoteId then searches
 * the result linearly. WidgetSendHelper uses both methods to refresh a single widget.
 */
package com.elnotra.widget;

import android.content.Context;

import com.elnotra.util.RemoteManager;
import com.elnotra.util.RemoteNameUtil;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.util.LanguageUtil;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.remote.entity.Remote;

import java.util.ArrayList;
import java.util.List;

public class WidgetRemotes {


    private static final String LOG_TAG = "GetRemotesList";

    /**
     * Returns the first entry whose id equals remoteId, or null when none match. equals is called
     * on each entry's id, so every entry needs a non-null id; a null remoteId simply matches
     * nothing.
     */
    public static WidgetRemoteItem findByRemoteId(List<WidgetRemoteItem> remoteItems, String remoteId) {
        for (WidgetRemoteItem item : remoteItems)
            if (item.getRemoteId().equals(remoteId))
                return item;

        return null;
    }

    /**
     * Returns a new list, empty when remotes is null, in the input order with skipped records left
     * out.
     */
    public static List<WidgetRemoteItem> buildRemoteItems(List<Remote> remotes, Context context) {
        List<WidgetRemoteItem> items = new ArrayList<>();
        if (remotes != null) {
            for (Remote remote : remotes) {
                // Records without keys or brand get no placeholder entry, so the result can be
                // shorter than the input.
                if (remote == null || remote.getKeys() == null || remote.getBrand() == null) {
                    continue;
                }
                String airName = null;
                // Read again for each remote; language values 0 and 1 choose brand_cn, and any
                // other value chooses brand_en.
                int language = LanguageUtil.getLanguage();
                switch (language) {
                    case 0:
                    case 1: {
                        airName = remote.getBrand().getBrand_cn();
                        break;
                    }
                    default: {
                        airName = remote.getBrand().getBrand_en();
                        break;
                    }
                }
                // A missing brand name becomes an empty string, so the trim cannot fail and no
                // entry gets a null name.
                if (airName == null)
                    airName = "";

                airName = airName.trim();

                int layoutId;


                Logger.debug(LOG_TAG, "count:" + remotes.size() + ",电器类型：" + remote.getType() + ",RemoteId:" +
                        remote.getId() + ",name:" + airName + ",name2:" + remote.getBrand().getBrand_cn() + ",Nametype:" + RemoteNameUtil.getNameType(remote) + ",Text:" + remote.getName());

                // Type 2 and type 7 each choose between two layouts by a further check. Types -1,
                // 0 and 14 to 20 share the generic layout, type 8 gets 0, and any unlisted type
                // falls to the add layout.
                switch (remote.getType()) {
                    case 2: {
                        // A type-2 remote with air state gets the viewing-screen layout; one
                        // without gets the plain air conditioner layout.
                        if (RemoteManager.getInstance().hasAirState(remote)) {
                            Logger.debug(LOG_TAG, "相机");
                            layoutId = R.layout.widget_viewingscreen;
                        } else {
                            layoutId = R.layout.widget_airconditioner; //空调普通
                        }
                        break;
                    }
                    case 7:
                        // isCamRemote also requires a model and the camera layout id, so a type-7
                        // remote lacking either gets widget_camera.
                        if (WidgetSendHelper.getInstance().isCamRemote(remote)) {
                            layoutId = R.layout.widget_digital_camera;
                        } else {
                            layoutId = R.layout.widget_camera; //相机
                        }

                        break;
                    case 3:
                        layoutId = R.layout.widget_fan;

                        break;
                    case 10:
                        layoutId = R.layout.widget_iptv; //网络电视
                        break;
                    case 5:
                        layoutId = R.layout.widget_stb;
                        break;
                    case 11:
                        layoutId = R.layout.widget_ott;
                        break;
                    case 6:
                        layoutId = R.layout.widget_dv_vc_cd_av;
                        break;
                    case 1:
                        layoutId = R.layout.widget_tv;
                        break;
                    case 4:
                        layoutId = R.layout.widget_projector;

                        break;
                    case 12:
                        layoutId = R.layout.widget_rsq;
                        break;
                    case 13:
                        layoutId = R.layout.widget_jhq;
                        break;
                    case 9:
                        layoutId = R.layout.widget_amplifier;

                        break;
                    case -1:
                    case 0:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                        layoutId = R.layout.widget_other;
                        break;
                    // The default label sits before case 8, but switch matching does not depend on
                    // order; type 8 still reaches its own case.
                    default:
                        layoutId = R.layout.widget_add;

                        break;
                    case 8:
                        layoutId = 0;
                        break;

                }

                // Pairs the chosen name and layout with the remote's id, which findByRemoteId
                // later matches on.
                WidgetRemoteItem item = new WidgetRemoteItem(airName, remote.getId(), layoutId);
                items.add(item);
            }
        }
        return items;
    }
}
