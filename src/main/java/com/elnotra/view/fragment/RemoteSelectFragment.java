/*
 * Shows the keys of one remote as a pickable list and reports the chosen key over the default
 * EventBus. newInstance stores the remote as a JSON string in the fragment arguments. onCreate
 * parses it back, hands it to RemoteManager and builds the key list: either two hand-made power
 * keys or the remote's own keys. onCreateView binds that list, so onCreate must have filled it
 * first, and a tap posts an Event carrying the tapped RemoteKey.
 */
package com.elnotra.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.elnotra.ItemClickListener;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.util.RemoteManager;
import com.elnotra.view.RemoteListAdapter2;
import com.ixtetro.icontrol.R;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RemoteSelectFragment extends Fragment {
    private static final String ARG_REMOTE = "remote";
    /**
     * The adapter and the click handler both read this same list, so a row position indexes the
     * matching key.
     */
    List<RemoteKey> remotes;
    RemoteListAdapter2 adapter;
    ListView remoteList;

    public RemoteSelectFragment() {
        // Required empty public constructor
    }

    public static RemoteSelectFragment newInstance(String remote) {
        RemoteSelectFragment fragment = new RemoteSelectFragment();
        Bundle args = new Bundle();
        args.putString(ARG_REMOTE, remote);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String js = getArguments().getString(ARG_REMOTE);
            Remote remote = JSON.parseObject(js, Remote.class);
            RemoteManager.getInstance().rememberRemote(remote);
            // Power remotes only offer power on/off entries
            if(RemoteManager.getInstance().isPowerRemote(remote)){
                remotes = new ArrayList<>();
                // Both hand-made keys share type -100; remarks "1" marks the on key and "0" the
                // off key, and names come from string resources.
                RemoteKey key = new RemoteKey();
                key.setRemarks("1");
                key.setType(-100);
                key.setName(IControlApplication.getAppContext().getString(R.string.key_power_on));
                RemoteKey key2 = new RemoteKey();
                key2.setType(-100);
                key2.setRemarks("0");
                key2.setName(IControlApplication.getAppContext().getString(R.string.key_power_off));
                remotes.add(key);
                remotes.add(key2);
            }else {
                // Otherwise the list is whatever getKeys returns on the parsed remote.
                remotes = remote.getKeys();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_select_remotes, container, false);

        remoteList = (ListView)view.findViewById(R.id.list_remotes);
        adapter = new RemoteListAdapter2(getActivity(), remotes);
        remoteList.setAdapter(adapter);
        remoteList.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onSingleItemClick(AdapterView<?> parent, View view, int position, long id) {
                Event event = new Event();
                // The event is tagged with id 12007 and carries the key at the tapped position.
                event.setId(12007);
                event.setObject(remotes.get(position));
                EventBus.getDefault().post(event);

            }
        });
        return view;
    }




    @Override
    public void onDetach() {
        super.onDetach();
    }

}
