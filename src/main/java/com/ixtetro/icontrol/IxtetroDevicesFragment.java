/*
 * Shows a grid of device entries, each with an add button and a demo button, and sends taps either
 * to the add screen or to an advertisement page. onCreate builds the entry list once, from the
 * current language and a remote app parameter. onCreateView binds the grid and installs an adapter
 * that reads that list. For each cell, the adapter greys or hides a button when the entry's add or
 * demo type is -1. It also picks a badge from the advertisement that VariableManager holds for the
 * demo type. Taps end in startActivityForType or openAdPage, which build the intents.
 */
package com.ixtetro.icontrol;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnotra.app.IControlApplication;
import com.elnotra.entity.DeviceMenuItem;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.util.VariableManager;
import com.ixtetro.client.bean.Advertisement;
import com.ixtetro.icontrol.entity.Language;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IxtetroDevicesFragment extends Fragment {

    /**
     * Bound by ButterKnife in onCreateView, so it is null before the view exists.
     */
    @BindView(R.id.grid_devices)
    GridView mGridDevices;

    /**
     * Filled in onCreate, which runs before onCreateView installs the adapter that reads it, so
     * getCount never sees null.
     */
    private List<DeviceMenuItem> menuItems;
    /**
     * Read once when the instance is constructed, so a language change afterwards only shows in a
     * newly created fragment.
     */
    Language language = Language.getCurrentLanguage();

    /**
     * Resulting order in Chinese: rfgateway, plug, USB, BLE, switch, optional new accessory,
     * remote, hotel board (7 or 8 entries). In other languages: rfgateway, USB, BLE, optional new
     * accessory, remote (4 or 5 entries).
     */
    private List<DeviceMenuItem> buildMenuItems() {
        List<DeviceMenuItem> menuItems = new ArrayList<>();
        // Each entry carries an icon, a name string, two numeric codes, a label string (null on
        // some entries) and a flag. A code of -1 is what the adapter treats as "no action" for the
        // add or demo button.
        DeviceMenuItem otg = new DeviceMenuItem(R.drawable.otg_colorful,
                R.string.add_usb, -1, 10007, "恬家智能页面_USB配件", true);
        DeviceMenuItem rfgateway = new DeviceMenuItem(R.drawable.ubang_colorful,
                R.string.ubang_menu, 5, 10012, null, true);
        DeviceMenuItem wifiPlug = new DeviceMenuItem(R.drawable.chazuo_colorful,
                R.string.add_wifi_plug, 2, 10003, "恬家智能页面_插座体验", false);
        DeviceMenuItem irRemote = new DeviceMenuItem(R.drawable.yaoyao_colorful,
                R.string.standard_remote, 3, 10014, null, true);
        DeviceMenuItem hotelBoard = new DeviceMenuItem(R.drawable.hotel_colorful,
                R.string.hotel_board, 4, -1, null, false);
        DeviceMenuItem otgnew = new DeviceMenuItem(R.drawable.otg_colorful3,
                R.string.ixtetro_otg_new, -1, 10015, "恬家智能页面_新配件", true);
        DeviceMenuItem ble = new DeviceMenuItem(R.drawable.ble_colorful,
                R.string.add_ble, 6, 10007, null, false);
        DeviceMenuItem ixtetroSwitch = new DeviceMenuItem(R.drawable.kaiguan_colorful,
                R.string.ixtetro_switch, -1, 10011, null, false);

        //无论什么语言都有U棒配置入口
        menuItems.add(rfgateway);

        if (language == Language.SIMPLIFIED_CHINESE || language == Language.TRADITIONAL_CHINESE) {
            menuItems.add(wifiPlug);
            menuItems.add(otg);
            menuItems.add(ble);
            menuItems.add(ixtetroSwitch);
            if (shouldShowNew()) menuItems.add(otgnew);
        } else {
            menuItems.add(otg);
            menuItems.add(ble);
            if (shouldShowNew()) menuItems.add(otgnew);
            // Clearing the demo type to -1 makes the adapter grey the remote's demo button and
            // remove its listener.
            irRemote.setDeviceDemoType(-1);//国外没有遥控器新品页广告
        }
        // Appended after the language branch, so the remote always follows the optional new
        // accessory.
        menuItems.add(irRemote);
        if (language == Language.SIMPLIFIED_CHINESE || language == Language.TRADITIONAL_CHINESE) {
            menuItems.add(hotelBoard);
        }
        return menuItems;
    }

    private int getDeviceType(int type) {
        return type;
    }

    private boolean shouldShowNew() {

        // True only when the params exist, contain "show_new", and its int value is exactly 1. A
        // missing key, or a value such as 0 or 2, hides the new accessory entry.
        JSONObject jsonPrams = VariableManager.getInstance().getAppParams();
        if (jsonPrams != null && jsonPrams.containsKey("show_new") && jsonPrams.getIntValue("show_new") == 1) {
            return true;
        } else return false;
    }


    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment IxtetroDevicesFragment.
     */
    public static IxtetroDevicesFragment newInstance() {
        IxtetroDevicesFragment fragment = new IxtetroDevicesFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list is fixed here for this fragment's life, so shouldShowNew is consulted only at
        // creation.
        menuItems = buildMenuItems();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ixtetro_devices, container, false);
        ButterKnife.bind(this, view);
        mGridDevices.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return menuItems.size();
            }

            @Override
            public Object getItem(int position) {
                return menuItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                ViewHolder holder;

                View view;
                // ViewHolder pattern: a fresh cell is inflated and its child lookups are cached in
                // the tag, and a recycled cell reuses them. Every field below must therefore be
                // set on each call, since a recycled cell still shows the previous entry's state.
                if (convertView == null) {
                    holder = new ViewHolder();
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ixtetro_device_item, null);
                    holder.icon = (ImageView) view.findViewById(R.id.image1);
                    holder.name = (TextView) view.findViewById(R.id.text1);
                    holder.addButton = (Button) view.findViewById(R.id.btn_add1);
                    holder.demoButton = (Button) view.findViewById(R.id.btn_show1);
                    holder.newBadge = (ImageView) view.findViewById(R.id.imgview_new1);
                    holder.divider = view.findViewById(R.id.btn_divider);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                    view = convertView;
                }

                final DeviceMenuItem item = menuItems.get(position);
                holder.icon.setImageResource(item.getImageId());
                holder.name.setText(item.getResNameId());

                // An add type of -1 greys the add button; the block further down also hides it.
                if (item.getDeviceAddType() == -1) {
                    holder.addButton.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.divider_color));
                } else {
                    holder.addButton.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.brilliant_blue));
                    holder.addButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            startActivityForType(IxtetroDeviceAddActivity.class, item.getDeviceAddType());
                        }
                    });
                }

                // Removing the listener matters because a recycled cell would otherwise keep the
                // demo action of the entry it showed before.
                if (item.getDeviceDemoType() == -1) {
                    holder.demoButton.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.divider_color));
                    holder.demoButton.setOnClickListener(null);
                } else {
                    holder.demoButton.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.color_62ba43));
                    holder.demoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the entry's demo type and label; openAdPage records the label
                            // before looking up the advertisement.
                            openAdPage(item.getDeviceDemoType(), item.getTcEvents());
                        }
                    });
                }

                // The divider is hidden and shown together with the add button, so no divider is
                // left beside a lone demo button.
                if (item.getDeviceAddType() == -1) {
                    holder.addButton.setVisibility(View.GONE);
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.addButton.setVisibility(View.VISIBLE);
                    holder.divider.setVisibility(View.VISIBLE);
                }


                // Badge choice: the crowdfunding label when the advertisement for this demo type
                // has type 10 and the current time is strictly between its begin and end.
                // Otherwise the new icon for demo types 10008, 10015 or 10012, otherwise no badge.
                // For example, demo type 10015 with no stored advertisement gets the new icon.
                Advertisement advertisement = VariableManager.getInstance().getIxtetroMessage(item.getDeviceDemoType());
                if (advertisement != null && advertisement.getType() == 10 && advertisement.getBegin().before(new Date()) && advertisement.getEnd().after(new Date())) {
                    holder.newBadge.setVisibility(View.VISIBLE);
                    holder.newBadge.setImageResource(R.drawable.label_crowdfunding);
                } else if (item.getDeviceDemoType() == 10008 || item.getDeviceDemoType() == 10015 || item.getDeviceDemoType() == 10012) {
                    holder.newBadge.setVisibility(View.VISIBLE);
                    holder.newBadge.setImageResource(R.drawable.new_icon);
                } else {
                    holder.newBadge.setVisibility(View.GONE);
                }

                return view;
            }

            class ViewHolder {
                ImageView icon;
                TextView name;
                Button addButton;
                Button demoButton;
                ImageView newBadge;
                View divider;
            }
        });

        return view;
    }

    /**
     * The statistics event is recorded even when no advertisement exists for the type; in that
     * case nothing opens. Type 10014 opens the advertisement link in an external viewer. Every
     * other type opens AdActivity with the link, the advertisement as JSON, a source label and the
     * type.
     */
    private void openAdPage(int type, String from) {
        StatisticsUtil.onEventShowDemo(from);
        Advertisement advertisement = VariableManager.getInstance().getIxtetroMessage(type);
        if (advertisement == null)
            return;

        if (type != 10014) {
            Intent intent = new Intent(getActivity(), AdActivity.class);
            intent.putExtra("intent_param_url", advertisement.getAd_link());
            intent.putExtra("intent_param_ad_data", JSON.toJSONString(advertisement));
            intent.putExtra("intent_param_from", "恬家智能页面");
            intent.putExtra("intent_url_type", type);
            startActivity(intent);
        } else {
            Intent intentSF = new Intent(Intent.ACTION_VIEW, Uri.parse(advertisement.getAd_link()));
            // Started with NEW_TASK and CLEAR_TOP because the link leaves this app for whatever
            // handles ACTION_VIEW.
            intentSF.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentSF);
        }
    }

    /**
     * Type 5 also records an add statistic. The target reads the type from the "tiqiaatype" extra.
     */
    private void startActivityForType(@NonNull Class clazz, int type) {
        if (type == 5) {
            StatisticsUtil.onEventAddDevicesUbang("添加U棒");
        }
        Intent intent = new Intent(getActivity(), clazz);
        intent.putExtra("tiqiaatype", type);
        startActivity(intent);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
