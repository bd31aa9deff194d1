/*
 * Shows another user's remote response. A header holds the appliance icon, a brand, type and model
 * line, and the user's name. The fragment then downloads the remote named by userInfo and fills a
 * grid with its keys. Its state comes from the two-argument constructor, which also writes both
 * objects as JSON into the arguments, and onCreate reads them back after a recreation. On a
 * successful download the remote is shown, saved through ConfigSyncManager and added to
 * TvRemoteManager; getRemote exposes the last value the download callback delivered.
 */
package com.ixtetro.icontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;

import app.callback.RemoteCallback;

import com.elnotra.app.IControlApplication;
import com.elnotra.tv.TvRemoteManager;
import com.elnotra.util.BrandUtil;
import com.elnotra.util.ConfigSyncManager;
import com.elnotra.util.RemoteNameUtil;
import com.elnotra.util.ScreenUtil;
import com.elnotra.util.VariableManager;
import com.elnotra.view.RemoteGridAdapter;
import com.ixtetro.client.impl.RemoteClient;
import com.ixtetro.database.DatabaseManager;
import com.ixtetro.icontrol.baseremote.RemoteIconLoader;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.remote.entity.Remote;

import model.ApplianceInfo;
import model.RemoteTestItem;

public class WantRemoteResponseFragment extends Fragment {

    private RemoteGridAdapter adapter;

    private GridView responseGrid;

    private Remote remote;

    private RemoteTestItem userInfo;

    private ApplianceInfo applianceInfo;

    /**
     * The framework uses this constructor when it recreates the fragment; the fields are then
     * filled from the arguments in onCreate.
     */
    public WantRemoteResponseFragment() {
    }

    /**
     * onCreateView dereferences applianceInfo and userInfo. This constructor sets both and keeps
     * them in the arguments, from which onCreate takes them back when the fragment is recreated.
     */
    public WantRemoteResponseFragment(ApplianceInfo applianceInfo,RemoteTestItem user) {
        super();
        this.userInfo = user;
        this.applianceInfo= applianceInfo;
        Bundle args = new Bundle();
        args.putString("applianceInfo", JSON.toJSONString(applianceInfo));
        args.putString("userInfo", JSON.toJSONString(user));
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null applianceInfo means the fragment was recreated rather than built by the
        // two-argument constructor, so both objects are parsed back from their JSON strings.
        if (applianceInfo == null && getArguments() != null) {
            applianceInfo = JSON.parseObject(getArguments().getString("applianceInfo"), ApplianceInfo.class);
            userInfo = JSON.parseObject(getArguments().getString("userInfo"), RemoteTestItem.class);
        }
    }

    /**
     * Returns null until the download callback has run while the fragment is attached; after that
     * it holds whatever the callback passed, including on failure.
     */
    public Remote getRemote() {
        return remote;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_want_remote_response, null);

        responseGrid = (GridView) view.findViewById(R.id.gridResponseRemote);

        ImageView imgUserIcon = (ImageView) view.findViewById(R.id.imgUserIcon);
        TextView textUserNmae = (TextView) view.findViewById(R.id.textUserName);
        TextView textMode = (TextView) view.findViewById(R.id.textUserModel);

        imgUserIcon.setImageResource(RemoteIconLoader.getIconRes(applianceInfo.getAppliance_type()));
        // Brand name in the current language is joined directly to the type name, then a space and
        // the model; for example brand "X", type "TV", model "M1" gives "XTV M1".
        textMode.setText(BrandUtil.getBrandName(DatabaseManager.getInstance().getBrandById(applianceInfo.getBrand_id()), Language.getCurrent()) + RemoteNameUtil.getTypeName(applianceInfo.getAppliance_type()) + " " + applianceInfo.getModel());
        textUserNmae.setText(userInfo.getUser_name());



        long rid = userInfo.getRemote_id();

        // Stays 0 unless the app is ready and a user is logged in, and the download is made with
        // that value.
        long user_id = 0;
        if (VariableManager.getInstance().isAppReady() && VariableManager.getInstance().getCurrentUser() != null) {
            user_id = VariableManager.getInstance().getCurrentUser().getId();
        }

        RemoteClient remoteClient = new RemoteClient(IControlApplication.getAppContext());
        // The remote id is sent as a string, with the screen size from ScreenUtil.
        remoteClient.downloadRemote(true, user_id, String.valueOf(userInfo.getRemote_id()), 0, ScreenUtil.screenWidth, ScreenUtil.screenHeight, 0, new RemoteCallback.RemoteAddResult() {
            @Override
            public void onResult(int code, Remote remote) {
                // The callback can arrive after the fragment has left its activity; returning then
                // avoids building an adapter or toast without a context and leaves the remote
                // field unchanged.
                if (getActivity() == null) {
                    return;
                }
                // Assigned before the code is checked, so getRemote returns the callback's value
                // even when the download failed.
                WantRemoteResponseFragment.this.remote = remote;

                // 0 means the remote was downloaded
                if (code == 0) {
                    // The grid is rebuilt from the downloaded remote's keys and type.
                    adapter = new RemoteGridAdapter(getActivity(), remote, remote.getKeys(), remote.getType());
                    responseGrid.setAdapter(adapter);
                    ConfigSyncManager.getInstance(IControlApplication.getInstance()).saveRemote(remote);
                    TvRemoteManager.getInstance(IControlApplication.getAppContext()).addRemote(remote);

                } else {
                    // Any nonzero code shows the same short failure toast, and the grid stays
                    // empty.
                    Toast.makeText(getActivity(), R.string.want_remote_download_remote_faile, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }
}
