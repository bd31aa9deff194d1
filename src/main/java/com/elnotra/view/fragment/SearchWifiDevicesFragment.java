/*
 * Shows the outcome of a Wi-Fi device search: a list of found devices or, when none are found, a
 * help panel whose content depends on the wifiType argument. The host pushes results in through
 * updateWifiDevices, which switches between showDeviceList and showEmptyState; both do nothing
 * until onCreateView has run initViews, because helpBox is null before then. Tapping a row or its
 * add button either opens an already added remote, sends an event for one plug category, or hands
 * the device to its add listener and marks it added. The empty panel also offers help pages,
 * system settings, an IR remote fallback and ad or free-goods entries; requestGoodsId fetches the
 * product number that decides whether the free-goods button shows.
 */
package com.elnotra.view.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.elnotra.SingleClickListener;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.dev.ControlModeManager;
import com.elnotra.util.AppConstants2;
import com.elnotra.util.AppLauncher;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.util.VariableManager;
import com.ixtetro.client.bean.Advertisement;
import com.ixtetro.freegoods.data.FreeGoodsDataManager;
import com.ixtetro.freegoods.view.FreeGoodsDetailActivity;
import com.ixtetro.icontrol.AdActivity;
import com.ixtetro.icontrol.BaseRemoteActivity;
import com.ixtetro.icontrol.BaseWebActivity;
import com.ixtetro.icontrol.BrandSelectActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.baseremote.BaseRemote;
import com.ixtetro.icontrol.baseremote.BaseRemoteHelper;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.wifi.UbangDevice;
import com.ixtetro.wifi.plug.WifiPlug;

import app.callback.DeviceCallback;

import java.util.ArrayList;
import java.util.List;

public class SearchWifiDevicesFragment extends Fragment {

    ListView wifiDeviceList;
    WifiDeviceAdapter adapter;
    TextView helpButton;
    TextView xmHelpButton;
    TextView gpsHelpButton;
    TextView downloadIrButton;

    RelativeLayout helpBox;
    RelativeLayout smartHelpLayout;

    TextView smartHelpText;

    Button showButton;
    Button buyButton;
    Button winButton;

    LinearLayout xmHelpLayout;

    TextView needLocationTips;

    /**
     * Defaults to 3, also the onCreate fallback. In showEmptyState 3 shows the plain help box, 4
     * hides all three ad buttons and 5 hides the buy button. In the ad methods 5 maps to kind
     * 10012 and 2 to 10003, and only 2 requests goods ids.
     */
    private int wifiType = 3;


    /**
     * Stays 0 until a goods reply supplies an id; 0 keeps the win button hidden in showEmptyState.
     */
    private long productNum = 0;

    /**
     * Finds every view and wires the listeners. Called from onCreateView; the public show methods
     * treat a null helpBox as not yet set up.
     */
    private void initViews(View v) {
        wifiDeviceList = v.findViewById(R.id.list_wifi_devices);

        helpButton = v.findViewById(R.id.btn_help);
        // OR-ing the underline flag into the current paint flags keeps the other flags while
        // underlining the text.
        helpButton.getPaint().setFlags(helpButton.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);

        helpBox = v.findViewById(R.id.layout_help_box);
        smartHelpLayout = v.findViewById(R.id.rlayout_help_smart);


        xmHelpButton = v.findViewById(R.id.btn_help_xm);
        xmHelpButton.getPaint().setFlags(xmHelpButton.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);

        gpsHelpButton = v.findViewById(R.id.btn_help_gps);
        gpsHelpButton.getPaint().setFlags(gpsHelpButton.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Both help panels start hidden; only showEmptyState reveals one of them.
        helpBox.setVisibility(View.GONE);
        smartHelpLayout.setVisibility(View.GONE);

        smartHelpText = v.findViewById(R.id.text_help_smart);
        smartHelpText.getPaint().setFlags(smartHelpText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        smartHelpText.setVisibility(View.GONE);


        showButton = v.findViewById(R.id.btn_show);
        buyButton = v.findViewById(R.id.btn_buy);
        winButton = v.findViewById(R.id.btn_win);

        xmHelpLayout = v.findViewById(R.id.llayout_xm_help);

        needLocationTips = v.findViewById(R.id.needLocationTips);

        helpButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(getContext(), BaseWebActivity.class);
                VariableManager.getInstance();
                intent.putExtra("intent_param_url", "https://h5.shop.example/h5/ott_box_help/otthelp.html");
                startActivity(intent);
            }
        });

        xmHelpButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                openAppSettings();
            }
        });

        gpsHelpButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                openLocationSettings();
            }
        });


        smartHelpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        buyButton.setOnClickListener(view -> showBuyAd());

        showButton.setOnClickListener(view -> openAdPage());

        winButton.setOnClickListener(view -> startFreeGoodsDetail());

        downloadIrButton = v.findViewById(R.id.btn_help_dload_ir);
        downloadIrButton.getPaint().setFlags(downloadIrButton.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Opens brand selection for an IR remote and forwards the host activity's scene id, launch
        // type, match way, room number and timer flag. Missing extras fall back to -1, 0, 2, -1
        // and false in that order, and the machine type is fixed at 11.
        downloadIrButton.setOnClickListener(view->{
            StatisticsUtil.log("未扫描到盒子页面");
            Intent intent = new Intent(getActivity(), BrandSelectActivity.class);

            int scene_id = getActivity().getIntent().getIntExtra("intent_params_scene_id", -1);
            int type = getActivity().getIntent().getIntExtra("intent_bundle_key_lounch_type", 0);
            intent.putExtra("intent_bundle_key_lounch_type", type);
            intent.putExtra("intent_params_scene_id", scene_id);
            intent.putExtra("intent_params_machine_type", 11);
            intent.putExtra("intent_params_match_way", getActivity().getIntent().getIntExtra("intent_params_match_way", 2));
            intent.putExtra("com.ixtetro.icontrol.bundle_data_room_number", getActivity().getIntent().getIntExtra("com.ixtetro.icontrol.bundle_data_room_number", -1));
            intent.putExtra("select_remote_for_timer", getActivity().getIntent().getBooleanExtra("select_remote_for_timer", false));
            startActivity(intent);
        });

        // The adapter starts empty; rows appear only after updateWifiDevices passes a non-empty
        // list.
        adapter = new WifiDeviceAdapter();
        wifiDeviceList.setAdapter(adapter);

    }

    /**
     * Only wifiType 2 asks for goods ids. On error code 0 with a non-empty list the first id
     * becomes productNum; any other reply leaves it as it was. The reply only sets the field, and
     * the win button reflects it the next time showEmptyState runs.
     */
    private void requestGoodsId() {
        if (wifiType == 2) {
            FreeGoodsDataManager.getInstance().requestGoodsIds(AppConstants2.toTaskCode(3), new DeviceCallback.DuobaoGoodsIdCallback() {
                @Override
                public void onGotGoodsId(int errcode, List<Long> productIds) {
                    Logger.debug("onGetDuobaoGoodsId", "errcoe : " + errcode);

                    if (errcode == 0) {
                        if (productIds != null && productIds.size() > 0) {
                            productNum = productIds.get(0);
                        }
                    }
                }
            });
        }
    }

    /**
     * Maps wifiType to an ad kind: 5 gives 10012, 2 gives 10003 and anything else 0. The ad stored
     * for that kind is passed as is to AppLauncher with the application context.
     */
    private void showBuyAd() {

        int kind = wifiType == 5 ? 10012 : (wifiType == 2 ? 10003 : 0);
        Advertisement ad = VariableManager.getInstance().getIxtetroMessage(kind);
        AppLauncher.launchAdvertisement(IControlApplication.getAppContext(), kind, ad);
    }

    /**
     * Uses the same kind mapping as showBuyAd but opens AdActivity only when an ad exists for that
     * kind, passing its link, the whole ad as JSON, a source label and the kind.
     */
    private void openAdPage() {
        int kind = wifiType == 5 ? 10012 : (wifiType == 2 ? 10003 : 0);
        Advertisement ad = VariableManager.getInstance().getIxtetroMessage(kind);
        if (ad != null) {
            Intent intent = new Intent(getActivity(), AdActivity.class);
            intent.putExtra("intent_param_url", ad.getAd_link());
            intent.putExtra("intent_param_ad_data", JSON.toJSONString(ad));
            intent.putExtra("intent_param_from", "怬家智能页面");
            intent.putExtra("intent_url_type", kind);
            startActivity(intent);
        }
    }

    /**
     * showEmptyState shows the button that calls this only when productNum is non-zero; the number
     * is sent as a string.
     */
    private void startFreeGoodsDetail() {
        Intent intent = new Intent(getContext(), FreeGoodsDetailActivity.class);
        intent.putExtra("productNum", String.valueOf(productNum));
        startActivity(intent);
    }


    /**
     * The type is stored under "wifi_type" and read back in onCreate, with 3 as default.
     */
    public static SearchWifiDevicesFragment newInstance(int wifiType) {
        SearchWifiDevicesFragment fragment = new SearchWifiDevicesFragment();
        Bundle args = new Bundle();
        args.putInt("wifi_type", wifiType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keeps its own device list, replaced whole by setDevices, and binds each row with name,
     * description, icon and an add button styled by the device's added flag.
     */
    private class WifiDeviceAdapter extends BaseAdapter {
        List<UbangDevice> devices = new ArrayList<>();

        public void setDevices(List<UbangDevice> ubangDevices) {

            // Clearing and then copying means later structural changes to the caller's list do not
            // reach the adapter.
            devices.clear();
            devices.addAll(ubangDevices);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Newly inflated rows cache their child views in a ViewHolder tag, so recycled rows
            // skip the lookups.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_wifi_device, null);
                holder = new ViewHolder();
                holder.nameView = convertView.findViewById(R.id.txt_devicename);
                holder.descView = convertView.findViewById(R.id.txt_desc);
                holder.iconView = convertView.findViewById(R.id.img_icon);
                holder.addButton = convertView.findViewById(R.id.btn_add);

                convertView.setTag(holder);

            } else holder = (ViewHolder) convertView.getTag();
            UbangDevice device = devices.get(position);
            holder.nameView.setText(device.getName());
            holder.descView.setText(device.getDesc());
            holder.iconView.setImageResource(device.getIcon());
            if (device.isAdded()) {
                holder.addButton.setText(R.string.device_added);
                holder.addButton.setBackgroundResource(R.drawable.selector_gray_corner);
            } else {
                holder.addButton.setText(R.string.device_add);
                holder.addButton.setBackgroundResource(R.drawable.selector_blue_corner);
            }
            // holder is reassigned above, so an effectively final copy is needed for the anonymous
            // listeners to capture it.
            ViewHolder finalHolder = holder;
            // Listeners are replaced on every bind, so a recycled row always acts on the device
            // now at its position; the button and the whole row both run addDevice.
            holder.addButton.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    addDevice(device, finalHolder);
                }
            });

            convertView.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    addDevice(device, finalHolder);
                }
            });

            return convertView;
        }

        /**
         * For an added device only device type 1 does anything: its raw BaseRemote is attached to
         * the current room and saved as the displayed remote of the displayed scene with remote
         * type 1. Control mode is then set to 3, and BaseRemoteActivity opens with CLEAR_TOP. For
         * a device not yet added, a raw device of another type is cast to WifiPlug, and category 8
         * only sends Event 12101 without marking the device added.
         */
        private void addDevice(UbangDevice device, final ViewHolder holder) {
            if (device.isAdded()) {

                // Already added remotes open directly in the remote screen
                if (device.getDeviceType() == 1) {
                    BaseRemoteHelper.attachToRoom(RemoteManager.getInstance().getCurrentRoom(), (BaseRemote) device.getRawDevice());
                    IControlApplication.peekInstance().saveRoomRemoteId(IControlApplication.peekInstance().getDisplayedSceneId(),
                            ((BaseRemote) device.getRawDevice()).getId());
                    IControlApplication.peekInstance().saveDisplayedRemoteType(1);
                    Intent intent = new Intent(getActivity(), BaseRemoteActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ControlModeManager.getInstance().setControlMode(3);
                    startActivity(intent);
                }

            } else {
                if (device.getDeviceType() != 1) {
                    WifiPlug plug = (WifiPlug) device.getRawDevice();
                    if (plug.getCategory() == 8) {
                        new Event(12101, device).send();
                        return;
                    }
                }

                // The add listener runs before the device is flagged. notifyDataSetChanged then
                // rebinds the rows, so on the next bind the style set here gives way to the gray
                // corner style getView picks for added devices.
                StatisticsUtil.trackAddDevice();
                device.getAddDeviceClickListener().onAddDevice(device);
                holder.addButton.setText(R.string.device_added);
                holder.addButton.setBackgroundResource(R.drawable.selector_gray_to_blue);
                device.setAdded(true);
                notifyDataSetChanged();
            }
        }

        class ViewHolder {
            TextView nameView;
            TextView descView;
            ImageView iconView;
            Button addButton;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // A missing key falls back to 3, matching the field default.
            wifiType = getArguments().getInt("wifi_type", 3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search_wifi_devices, null);
        initViews(v);
        // Started after initViews; its reply touches only productNum.
        requestGoodsId();
        return v;
    }

    /**
     * Picks the location hint by device brand. A null or empty brand hides the hint layout, and a
     * brand containing one maker's name shows it with that maker's text. Any other brand shows the
     * location permission rationale only on API 28 (P) and later; on older versions the layout
     * keeps its current visibility.
     */
    private void updateLocationTips() {
        String brand = Build.BRAND;
        if(brand==null || brand.equals("")){
            xmHelpLayout.setVisibility(View.GONE);
            return;
        }
        if (brand.toLowerCase().contains("xiaomi")) {
            xmHelpLayout.setVisibility(View.VISIBLE);
            needLocationTips.setText(R.string.no_device_xm);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                xmHelpLayout.setVisibility(View.VISIBLE);
                needLocationTips.setText(R.string.permission_location_rationale_for_wifi_search);
            }
        }
    }

    /**
     * The helpBox check makes this a no-op before initViews has run.
     */
    public void showDeviceList() {
        if (helpBox != null) {

            smartHelpLayout.setVisibility(View.GONE);
            helpBox.setVisibility(View.GONE);

            wifiDeviceList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens this app's system details page, where its permissions can be changed; any exception
     * from starting the activity is ignored.
     */
    protected void openAppSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri packgeURI = Uri.fromParts("package", IControlApplication.getPackageNameCached(), null);
            intent.setData(packgeURI);
            startActivity(intent);
        } catch (Exception ex) {

        }

    }

    /**
     * Opens the system location source settings, ignoring any exception from startActivity.
     */
    protected void openLocationSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        } catch (Exception ex) {

        }

    }

    /**
     * A null or empty list switches to the empty state and leaves the adapter's old rows in place
     * behind the hidden list. Otherwise the list is shown and the adapter takes the new devices.
     */
    public void updateWifiDevices(List<UbangDevice> devices) {
        if (devices == null || devices.size() == 0) {
            showEmptyState();
        } else {
            showDeviceList();
            if (adapter != null) adapter.setDevices(devices);

        }
    }

    /**
     * Hides the list; for wifiType 3 only the help box shows. Any other type shows the smart help
     * panel with the location hint. Type 4 hides all three buttons. Other types show the ad page
     * button, show the buy button unless the type is 5, and show the win button only when
     * productNum is non-zero.
     */
    public void showEmptyState() {
        if (helpBox != null) {
            wifiDeviceList.setVisibility(View.GONE);
            if (wifiType == 3) {
                helpBox.setVisibility(View.VISIBLE);
                smartHelpLayout.setVisibility(View.GONE);
            } else {
                helpBox.setVisibility(View.GONE);
                smartHelpLayout.setVisibility(View.VISIBLE);
                updateLocationTips();
                if (wifiType == 4) {
                    showButton.setVisibility(View.GONE);
                    buyButton.setVisibility(View.GONE);
                    winButton.setVisibility(View.GONE);
                } else {
                    showButton.setVisibility(View.VISIBLE);
                    if(wifiType==5){
                        buyButton.setVisibility(View.GONE);
                    }else {
                        buyButton.setVisibility(View.VISIBLE);
                    }
                    if (productNum != 0) {
                        winButton.setVisibility(View.VISIBLE);
                    } else {
                        winButton.setVisibility(View.GONE);
                    }
                }
            }

        }
    }
}
