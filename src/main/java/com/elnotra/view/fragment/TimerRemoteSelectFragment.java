/*
 * Lets the user pick one of the remotes RemoteManager holds, or start adding one when there are
 * none. onCreateView only inflates and finds the views. onResume reloads the remotes, builds a new
 * adapter and new listeners, and switches between the list and the add panel, so remotes added
 * elsewhere appear each time the fragment returns to the foreground. A tap on a row posts an Event
 * with id 12006 carrying the Remote at that position.
 */
package com.elnotra.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.elnotra.ItemClickListener;
import com.elnotra.app.Event;
import com.elnotra.util.RemoteManager;
import com.elnotra.view.RemoteListAdapter4;
import com.ixtetro.icontrol.MachineTypeSelectActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.remote.entity.Remote;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class TimerRemoteSelectFragment extends Fragment {
    List<Remote> remotes;
    RemoteListAdapter4 adapter;
    ListView remoteList;
    RelativeLayout addRemoteLayout;
    ImageView addIcon;

    /**
     * Sent as true when the add icon opens MachineTypeSelectActivity; SearchWifiDevicesFragment
     * forwards the same literal key when it opens brand selection.
     */
    public static final String ARG_SELECT_REMOTE_FOR_TIMER = "select_remote_for_timer";

    /**
     * Takes no arguments; everything it shows is read from RemoteManager.
     */
    public static TimerRemoteSelectFragment newInstance() {
        TimerRemoteSelectFragment fragment = new TimerRemoteSelectFragment();
        return fragment;
    }


    public TimerRemoteSelectFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_select_remotes, container, false);
        // This list is replaced in onResume, which runs after onCreateView before the fragment is
        // interactive.
        remotes = RemoteManager.getInstance().getRemotes();
        remoteList = (ListView) view.findViewById(R.id.list_remotes);
        addRemoteLayout = (RelativeLayout) view.findViewById(R.id.rlayout_add);
        addIcon = (ImageView) view.findViewById(R.id.img_add);

        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh getRemotes result feeds both the new adapter and the click handler, so row
        // positions match the list read here.
        remotes = RemoteManager.getInstance().getRemotes();
        adapter = new RemoteListAdapter4(getActivity(), remotes);
        remoteList.setAdapter(adapter);
        addIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MachineTypeSelectActivity.class);
                // The current room's number is passed as the scene id.
                intent.putExtra("intent_params_scene_id", RemoteManager.getInstance().getCurrentRoom().getNo());
                intent.putExtra(ARG_SELECT_REMOTE_FOR_TIMER, true);
                getActivity().startActivity(intent);
            }
        });
        remoteList.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onSingleItemClick(AdapterView<?> parent, View view, int position, long id) {
                Event event = new Event();
                event.setId(12006);
                event.setObject(remotes.get(position));
                EventBus.getDefault().post(event);

            }
        });

        adapter.notifyDataSetChanged();

        // A null or empty list shows the add panel instead of the list.
        if (remotes == null || remotes.size() == 0) {
            addRemoteLayout.setVisibility(View.VISIBLE);
            remoteList.setVisibility(View.GONE);
        } else {
            addRemoteLayout.setVisibility(View.GONE);
            remoteList.setVisibility(View.VISIBLE);
        }

    }
}
