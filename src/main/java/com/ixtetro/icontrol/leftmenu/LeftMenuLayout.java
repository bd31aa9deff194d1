/*
 * Keeps the drawer's contents as a flat list of rows, each a two-element array of a row kind and
 * its payload: a title or add-entry string, a Scene, a RemoteBase or an RfDevice. refresh rebuilds
 * that list from the controller's scenes, remotes and RF devices and tells the adapter, which
 * draws each row as one TextView. A click on a row is handed to the controller, whose selection
 * methods call refresh back so the marks move. The controller must be set before init, since init
 * fills the list and then calls onMenuReady; release detaches both the list and the controller.
 */
package com.ixtetro.icontrol.leftmenu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnotra.rfdevice.RfDevice;
import com.elnotra.util.RemoteNameUtil;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.baseremote.BaseRemote;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteBase;
import com.ixtetro.remote.entity.Scene;

import java.util.ArrayList;
import java.util.List;

/**
 * The Remote tab's left drawer: one list with the scenes, the remotes of the current scene, the RF
 * devices and an entry to add a remote. The current scene and the shown remote or device are
 * marked. What a pick does is LeftMenuController's.
 */
public class LeftMenuLayout extends LinearLayout {

    /**
     * Row kinds, stored as the first element of each row array; the adapter and the click, text
     * and mark methods all switch on it.
     */
    private static final int ROW_TITLE = 0;
    private static final int ROW_SCENE = 1;
    private static final int ROW_REMOTE = 2;
    private static final int ROW_RF = 3;
    private static final int ROW_ADD = 4;

    /**
     * Light blue background for marked rows; every other row is transparent.
     */
    private static final int SELECTED_COLOR = Color.rgb(0xDD, 0xEE, 0xFB);

    private LeftMenuController controller;
    private ListView listView;
    private MenuAdapter adapter;
    /**
     * Rows in display order as {kind, payload}; positions from the adapter and the click listener
     * index straight into this list.
     */
    private final List<Object[]> rows = new ArrayList<Object[]>();

    public LeftMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // A clickable view consumes the touches it gets, so taps on the drawer's empty area do not
        // reach the views behind it.
        setClickable(true);
    }

    /**
     * With no controller, refresh builds no rows and clicks are ignored.
     */
    void setController(LeftMenuController controller) {
        this.controller = controller;
    }

    /**
     * Lays the menu out and lets the controller show the current remote.
     */
    public void init(Context context) {
        // init may run again: the old views go and a new list and adapter take their place.
        removeAllViews();
        listView = new ListView(context);
        adapter = new MenuAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Title rows are disabled in the adapter, so the list does not deliver clicks on
                // them here.
                onRowClicked(rows.get(position));
            }
        });
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The rows are filled first; onMenuReady then selects the current remote or the first RF
        // device, and that selection refreshes again to mark it.
        refresh();
        if (controller != null) {
            controller.onMenuReady();
        }
    }

    /**
     * Undoes init. After it, refresh builds no rows and clicks do nothing until setController and
     * init are called again.
     */
    public void release() {
        if (listView != null) {
            listView.setOnItemClickListener(null);
            listView.setAdapter(null);
        }
        removeAllViews();
        rows.clear();
        controller = null;
    }

    /**
     * Reads the rows from the controller again.
     */
    void refresh() {
        // Fixed order: the Scenes title and the scenes, the Remotes title and the remotes (shown
        // even when empty), the RF title and devices only when there is at least one, then the add
        // entry. For example, 2 scenes, 1 remote and no RF devices give 6 rows: title, 2 scenes,
        // title, remote, add.
        rows.clear();
        if (controller != null) {
            rows.add(new Object[]{ROW_TITLE, getContext().getString(R.string.left_menu_scenes)});
            for (Scene scene : controller.getScenes()) {
                rows.add(new Object[]{ROW_SCENE, scene});
            }
            rows.add(new Object[]{ROW_TITLE, getContext().getString(R.string.left_menu_remotes)});
            for (RemoteBase remote : controller.getRemotes()) {
                rows.add(new Object[]{ROW_REMOTE, remote});
            }
            if (!controller.getRfDevices().isEmpty()) {
                rows.add(new Object[]{ROW_TITLE, getContext().getString(R.string.left_menu_rf_devices)});
                for (RfDevice device : controller.getRfDevices()) {
                    rows.add(new Object[]{ROW_RF, device});
                }
            }
            rows.add(new Object[]{ROW_ADD, getContext().getString(R.string.left_menu_add_remote)});
        }
        // adapter is null before init; the list reads the rows when it first gets its adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void onRowClicked(Object[] row) {
        if (controller == null) {
            return;
        }
        // The row kind is stored boxed as an Integer and unboxed for the switch.
        switch ((Integer) row[0]) {
            case ROW_SCENE:
                controller.selectScene((Scene) row[1]);
                break;
            case ROW_REMOTE:
                // Remote rows list only the current scene's remotes, so the controller's scene
                // goes with the pick.
                controller.onRemoteSelected(controller.getScene(), (RemoteBase) row[1]);
                break;
            case ROW_RF:
                controller.selectRfDevice((RfDevice) row[1]);
                break;
            // Appliance type selection is opened by class name, with the current scene's number
            // when there is a current scene.
            case ROW_ADD: {
                Intent intent = new Intent();
                intent.setClassName(getContext(), "com.ixtetro.icontrol.MachineTypeSelectActivity");
                if (controller.getScene() != null) {
                    intent.putExtra("intent_params_scene_id", controller.getScene().getNo());
                }
                // This flag lets startActivity work even when the view's context is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    private String rowText(Object[] row) {
        switch ((Integer) row[0]) {
            case ROW_SCENE:
                return RemoteNameUtil.getDisplayName(getContext(), ((Scene) row[1]).getName());
            case ROW_REMOTE:
                // IR remotes are named by RemoteNameUtil. A connected TV box shows the connected
                // string with its name filled in, and any other remote shows its plain name.
                if (row[1] instanceof Remote) {
                    return RemoteNameUtil.getRemoteName((Remote) row[1]);
                }
                if (row[1] instanceof BaseRemote && ((BaseRemote) row[1]).isConnected()) {
                    return getContext().getString(R.string.left_menu_box_connected, ((BaseRemote) row[1]).getName());
                }
                return ((RemoteBase) row[1]).getName();
            case ROW_RF:
                return ((RfDevice) row[1]).getModel();
            default:
                // Title and add rows carry their text as the payload.
                return (String) row[1];
        }
    }

    private boolean isMarked(Object[] row) {
        // A scene row is marked when its number equals the current scene's. A remote row is marked
        // by equal id, so a reloaded copy of the selected remote is still marked. An RF row is
        // marked only when it is the very same object.
        Object selected = controller == null ? null : controller.getSelected();
        switch ((Integer) row[0]) {
            case ROW_SCENE:
                return controller != null && controller.getScene() != null
                        && ((Scene) row[1]).getNo() == controller.getScene().getNo();
            case ROW_REMOTE:
                return selected instanceof RemoteBase && ((RemoteBase) selected).getId() != null
                        && ((RemoteBase) selected).getId().equals(((RemoteBase) row[1]).getId());
            case ROW_RF:
                return selected == row[1];
            default:
                return false;
        }
    }

    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, since rows have no id of their own.
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return (Integer) rows.get(position)[0] != ROW_TITLE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused when it is a TextView; every property is set again
            // below.
            TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            Object[] row = rows.get(position);
            boolean title = (Integer) row[0] == ROW_TITLE;
            // 12 dp converted to pixels for this screen's density; for example, at a density of
            // 2.0 that is 24 px.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            text.setPadding(padding, padding, padding, padding);
            text.setText(rowText(row));
            // Titles are 13 sp, bold and gray; other rows are 16 sp, normal weight and dark gray.
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, title ? 13 : 16);
            text.setTypeface(null, title ? Typeface.BOLD : Typeface.NORMAL);
            text.setTextColor(title ? Color.GRAY : Color.rgb(0x33, 0x33, 0x33));
            // The background is set on every call, since a reused view may still carry the mark of
            // its earlier row.
            text.setBackgroundColor(isMarked(row) ? SELECTED_COLOR : Color.TRANSPARENT);
            return text;
        }
    }
}
