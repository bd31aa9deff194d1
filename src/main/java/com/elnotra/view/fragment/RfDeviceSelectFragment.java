/*
 * Lists the RF devices that RfDeviceManager returns for one given device and reports the picked
 * one over the default EventBus. newInstance stores the device as a JSON string in the arguments.
 * onCreate parses it and, depending on its type, may parse the same JSON a second time into a
 * richer class before fetching the list. onCreateView binds the list to an RfDeviceAdapter, and a
 * tap posts an Event with id 12010 carrying the RfDevice2 at that position.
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
import com.elnotra.rfdevice.RfDevice;
import com.elnotra.rfdevice.RfDevice2;
import com.elnotra.rfdevice.RfDeviceManager;
import com.elnotra.rfdevice.RfSwitchDevice;
import com.elnotra.view.RfDeviceAdapter;
import com.ixtetro.icontrol.R;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class RfDeviceSelectFragment extends Fragment {
    private static final String ARG_REMOTE = "remote";
    List<RfDevice2> rfDevices;

    ListView list;
    RfDeviceAdapter adapter;

    public static RfDeviceSelectFragment newInstance(String remote) {
        RfDeviceSelectFragment fragment = new RfDeviceSelectFragment();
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

            // The first parse as the base class is needed only to read the type that decides how
            // the JSON is read.
            RfDevice device = JSON.parseObject(js, RfDevice.class);
            // Types 74 and 75 are parsed as switch devices
            if(device.getType()==74|| device.getType()==75){
                // The same string is parsed again, so fields only RfSwitchDevice declares are
                // filled before getDevicesFor runs.
                RfSwitchDevice switchDevice =JSON.parseObject(js, RfSwitchDevice.class);
                rfDevices = RfDeviceManager.getInstance().getDevicesFor(switchDevice);
            }else {
                rfDevices = RfDeviceManager.getInstance().getDevicesFor(device);
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_select_remotes, container, false);

        list = (ListView) view.findViewById(R.id.list_remotes);
        // The click handler indexes this same list, so row positions match devices.
        adapter = new RfDeviceAdapter(getActivity(), rfDevices);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onSingleItemClick(AdapterView<?> parent, View view, int position, long id) {
                Event event = new Event();
                event.setId(12010);
                event.setObject(rfDevices.get(position));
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
