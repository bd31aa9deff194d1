package com.elnotra.widget;

import android.content.Context;

import com.elnotra.dev.Device;
import com.elnotra.dev.DeviceManager;
import com.elnotra.dev.DeviceType;
import com.elnotra.rfdevice.RfDevice;
import com.elnotra.util.VariableManager;
import com.ixtetro.icontrol.R;
import com.ixtetro.remote.entity.Remote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The entries of the drop-down menus (ActionPopup) and the lists each screen shows. An entry's
 * title is its string resource, or its plain label where there is none.
 */
public enum DropDownMenuFactory {
    // remote page
    RENAME(R.string.public_rename, null),
    EDIT_IR(R.string.public_edit, null),
    SKIN(R.string.notice_bg, null),
    SUPER_AIR(R.string.air_advance_on_str, null),
    Help(R.string.help, null),
    BOUND_TV(0, "Bind TV"),
    UNBOUND_TV(0, "Unbind TV"),
    UPLOAD(R.string.txt_simple_upload, null),
    COMMENT(R.string.ControllerActivity_comment, null),
    PERFECT_CODE(R.string.perfect_code, null),
    RELAYOUT(0, "Arrange keys"),
    RESET_LAYOUT(R.string.notice_use_default_position, null),
    STANDARD(R.string.standard_remote, null),
    BOARD(R.string.hotel_board, null),
    BIND_DRIVER(R.string.default_driver_settings, null),
    ADD_WIDGET(0, "Add to widget"),
    REMOVE_WIDGET(0, "Remove from widget"),
    DELETE(R.string.pay_delete, null),
    // devices and family
    SELECTICON(0, "Change icon"),
    ALARMCONTENT(R.string.set_alarm_content_title, null),
    SECURITY(R.string.eda_security_title, null),
    QUITFAMILY(0, "Leave family"),
    SCALE_FAMILY_MEMBER(R.string.select_user, null),
    // smart scene
    DESKTOP(R.string.permission_install_shortcut, null),
    // remote library
    AUTO_MATCH(0, "Auto match"),
    DIY(R.string.public_diy, null),
    // free goods
    MY_FREE_GOODS(R.string.my_free_goods, null),
    GET_TICKES(R.string.get_tickets, null),
    // TV guide
    EPG_MENU_CHANNEL_CONFIG(R.string.config_channel, null),
    EPG_MENU_TIME_CHOOSE(R.string.epg_menu_time_choose, null),
    EPG_MENU_SEARCH(R.string.txt_info_search, null),
    EPG_MENU_PROGRAM(R.string.epg_program, null),
    EPG_MENU_CHANGE_REMOTE(R.string.change_epg_remote, null),
    EPG_MENU_RENAME(R.string.public_rename, null),
    EPG_MENU_DELETE(R.string.pay_delete, null),
    EPG_MENU_CHANNEL_RESTORE(0, "Restore channels"),
    EPG_MENU_ADD_CHANNEL(R.string.add_channel_list, null),
    EPG_MENU_CHANGE_OPERATOR(R.string.change_operator, null);

    private final int titleRes;
    private final String label;

    DropDownMenuFactory(int titleRes, String label) {
        this.titleRes = titleRes;
        this.label = label;
    }

    public String getTitle(Context context) {
        return titleRes != 0 ? context.getString(titleRes) : label;
    }

    /**
     * The menu of a remote page. Air conditioners get the advanced settings and the help, set-top
     * boxes the TV binding, a remote sent through a Wi-Fi switch panel the panel's keys; the widget
     * entry adds the remote to the widget or removes it when it is there already.
     */
    public static List<DropDownMenuFactory> buildMenu(Remote remote, Context context) {
        List<DropDownMenuFactory> items = new ArrayList<DropDownMenuFactory>();
        items.add(RENAME);
        items.add(EDIT_IR);
        items.add(SKIN);
        if (remote.getType() == 2) {
            items.add(SUPER_AIR);
            items.add(Help);
        } else if (remote.getType() == 5) {
            items.add(BOUND_TV);
        }
        items.add(UPLOAD);
        items.add(COMMENT);
        items.add(PERFECT_CODE);
        items.add(RELAYOUT);
        items.add(STANDARD);
        items.add(BIND_DRIVER);
        // The panel entry is offered while the remote sends through a Wi-Fi switch panel.
        Device device = DeviceManager.getInstance().getConnectedDevice();
        if (device != null && device.getType() == DeviceType.TQ_IR_SOCKET_OUTLET && device.getName() != null
                && device.getName().contains("面板")) {
            items.add(BOARD);
        }
        if (VariableManager.getInstance().getWidgetRemoteIds().contains(remote.getId())) {
            items.add(REMOVE_WIDGET);
        } else {
            items.add(ADD_WIDGET);
        }
        items.add(DELETE);
        return items;
    }

    /**
     * The menu of the TV guide page.
     */
    public static List<DropDownMenuFactory> create() {
        return Arrays.asList(EPG_MENU_CHANNEL_CONFIG, EPG_MENU_TIME_CHOOSE, EPG_MENU_SEARCH, EPG_MENU_PROGRAM,
                EPG_MENU_CHANGE_REMOTE, EPG_MENU_RENAME, EPG_MENU_DELETE);
    }

    /**
     * The menu of the channel list.
     */
    public static List<DropDownMenuFactory> getEpgMenuItems() {
        return Arrays.asList(EPG_MENU_CHANNEL_RESTORE, EPG_MENU_ADD_CHANNEL, EPG_MENU_CHANGE_OPERATOR);
    }

    /**
     * The menu of the free goods page.
     */
    public static List<DropDownMenuFactory> createItems() {
        return Arrays.asList(MY_FREE_GOODS, GET_TICKES);
    }

    /**
     * The menu of the remote library: match a remote or make one.
     */
    public static List<DropDownMenuFactory> getItems() {
        return Arrays.asList(AUTO_MATCH, DIY);
    }

    /**
     * The menu of a smart scene.
     */
    public static List<DropDownMenuFactory> createMenu() {
        return Arrays.asList(DESKTOP, DELETE);
    }

    /**
     * The menu of a security device.
     */
    public static List<DropDownMenuFactory> createMenu(RfDevice device) {
        return Arrays.asList(RENAME, SELECTICON, ALARMCONTENT, DELETE);
    }

    /**
     * The menu of an RF light. Its owner may rename and delete it; anyone else may only leave
     * the family it is shared in.
     */
    public static List<DropDownMenuFactory> getMenuItems(RfDevice light, boolean owner) {
        return owner ? Arrays.asList(RENAME, DELETE) : Arrays.asList(QUITFAMILY);
    }

    public static List<DropDownMenuFactory> createMenuItems(RfDevice light, boolean owner) {
        return getMenuItems(light, owner);
    }

    /**
     * The menu of an RF switch; see getMenuItems.
     */
    public static List<DropDownMenuFactory> createSwitchMenu(RfDevice device, boolean owner) {
        return getMenuItems(device, owner);
    }
}
