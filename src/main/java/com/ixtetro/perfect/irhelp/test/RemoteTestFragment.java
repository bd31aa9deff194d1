/*
 * Shows the keys of one remote in a four-column grid so they can be tried, and plays a ripple when
 * the handler passed to the key adapter receives message 2091. The remote arrives as JSON in the
 * fragment arguments and is parsed in onCreate. In onCreateView its keys come from the parsed
 * remote, else from the local help store, else from a server download that also saves and spreads
 * the result. getRemote exposes whichever remote ended up in use.
 */
package com.ixtetro.perfect.irhelp.test;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.IControlApplication;
import com.elnotra.dev.DeviceManager;
import com.elnotra.tv.TvRemoteManager;
import com.elnotra.util.ConfigSyncManager;
import com.elnotra.util.DialogUtils;
import com.elnotra.util.ScreenUtil;
import com.elnotra.view.RippleView;
import com.ixtetro.client.impl.RemoteClient;
import com.ixtetro.icontrol.R;
import com.ixtetro.perfect.data.IrHelpDataStore;
import com.ixtetro.remote.entity.Remote;

public class RemoteTestFragment extends Fragment {

    private static final String ARGUMENT_REMOTE = "remote";

    @BindView(R.id.recycler_key)
    RecyclerView recyclerKey;
    @BindView(R.id.wave)
    RippleView wave;
    TestKeyAdapter keyAdapter;
    RecyclerView.LayoutManager layoutManager;
    private Remote remote;
    private String remoteJson;
    private Handler handler;

    public RemoteTestFragment() {
    }

    /**
     * Factory used instead of the constructor so the JSON survives fragment re-creation through
     * the arguments bundle.
     */
    public static RemoteTestFragment newInstance(String remoteJson) {
        RemoteTestFragment fragment = new RemoteTestFragment();
        Bundle args = new Bundle();
        args.putString(ARGUMENT_REMOTE, remoteJson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            remoteJson = getArguments().getString(ARGUMENT_REMOTE);
            // Without arguments both remoteJson and remote stay null, and onCreateView then leaves
            // the grid without an adapter.
            remote = JSON.parseObject(remoteJson, Remote.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_remote_test, container, false);
        ButterKnife.bind(this, view);
        // Bound to the calling thread's looper; onCreateView runs on the main thread, so messages
        // are handled there too.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 2091) {
                    // When the device is not connected a dialog is shown instead of the ripple,
                    // and wave is null-checked before it is started.
                    if (!DeviceManager.getInstance().isConnected()) {
                        DialogUtils.showDiyNotWorkDialog(getActivity());
                    } else {
                        if (wave != null) {
                            wave.start();
                        }
                    }

                }
            }
        };

        // One half-second filled ripple per start, since looping is off; it grows from scale 0.1
        // with start alpha 22.
        wave.setAnimateDuration(500);
        wave.setColor(R.color.color_8471f9);
        wave.setFill(true);
        wave.setLoop(false);
        wave.setStartAlpha(22);
        wave.setStartScale(0.1f);
        wave.setBgColor(R.color.transparent);

        layoutManager = new GridLayoutManager(getContext(), 4);
        recyclerKey.setLayoutManager(layoutManager);
        // Keys are taken in this order: the passed remote if it has keys, then a locally stored
        // copy with keys (which replaces remote), then a download.
        if (remote != null && !remote.getKeys().isEmpty()) {
            keyAdapter = new TestKeyAdapter(remote, handler);
            recyclerKey.setAdapter(keyAdapter);
        } else if (remote != null) {
            Remote localRemote = IrHelpDataStore.INSTANCE.findRemote(remote.getId());
            if (localRemote != null && !localRemote.getKeys().isEmpty()) {
                remote = localRemote;
                keyAdapter = new TestKeyAdapter(localRemote, handler);
                recyclerKey.setAdapter(keyAdapter);
            } else {
                RemoteClient client = new RemoteClient(IControlApplication.getAppContext());
                // On result 0 the downloaded remote replaces the field, fills the grid, and is
                // written to the help store, the config cache and the TV remote manager; any other
                // result only shows a toast, leaving the grid without an adapter.
                client.downloadRemote(true, -1L, remote.getId(), 0, ScreenUtil.screenWidth, ScreenUtil.screenHeight, 0, (opResult, remoteFound) -> {
                    if (opResult == 0) {
                        remote = remoteFound;
                        keyAdapter = new TestKeyAdapter(remote, handler);
                        recyclerKey.setAdapter(keyAdapter);
                        IrHelpDataStore.INSTANCE.saveRemote(remote);
                        ConfigSyncManager.getInstance(IControlApplication.getInstance()).cacheRemote(remote);
                        TvRemoteManager.getInstance(IControlApplication.getAppContext()).sendRemote(remote);
                    } else {
                        Toast.makeText(getActivity(), R.string.want_remote_download_remote_faile, Toast.LENGTH_SHORT).show();
                    }
                });
            }

        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * May return the keyless original until a local copy or a download replaces it.
     */
    public Remote getRemote() {
        return remote;
    }


}
