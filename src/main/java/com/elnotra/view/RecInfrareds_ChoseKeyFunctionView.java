/*
 * A vertical view with a fixed-height list of key types and, under it, a hidden name box.
 * initKeyTypes fills the list for an appliance type and resets any earlier choice.
 * setExistKeyTypes marks the types already learned. Tapping a row stores its type in
 * selectedKeyType, which the caller reads through getSelectedKeyFunction and getRemark. The inner
 * adapter reads the outer lists and the selection directly, so every change to them is followed by
 * notifyDataSetChanged. release detaches the list and empties the lists.
 */
package com.elnotra.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnotra.util.RemoteNameUtil;
import com.ixtetro.icontrol.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks which key a learned signal belongs to: the key types of the appliance type, keys already
 * learned marked as such, and a custom key (type -91) that needs a name. getSelectedKeyFunction is
 * -1 until a type is picked.
 */
public class RecInfrareds_ChoseKeyFunctionView extends LinearLayout {

    /** The key type a custom key is learned under. */
    private static final int CUSTOM_KEY_TYPE = -91;

    /**
     * Key type codes offered for each appliance, in display order. Their names come from
     * RemoteNameUtil.getKeyName.
     */
    private static final int[] TV_KEYS = {800, 801, 804, 807, 808, 809, 810, 817, 818, 819, 820, 821, 822, 806, 1010};
    private static final int[] AIR_KEYS = {800, 811, 812, 832, 833, 834, 876};
    private static final int[] FAN_KEYS = {800, 838, 836, 837, 876};
    private static final int[] PROJECTOR_KEYS = {800, 817, 818, 819, 820, 821, 822, 806, 813, 814};
    private static final int[] BOX_KEYS = {800, 804, 807, 808, 809, 810, 817, 818, 819, 820, 821, 822, 806, 1010};
    private static final int[] DVD_KEYS = {800, 839, 826, 827, 824, 825, 817, 818, 819, 820, 821, 822};
    private static final int[] CAMERA_KEYS = {852};
    private static final int[] AMPLIFIER_KEYS = {800, 804, 809, 810};
    private static final int[] WATER_HEATER_KEYS = {800, 811, 812, 832, 876, 1020};
    private static final int[] AIR_PURIFIER_KEYS = {800, 832, 833, 876, 900};
    private static final int[] OTHER_KEYS = {800};

    /**
     * The context used to make rows. It starts as the constructor's context, can be replaced by
     * setActivityContext and is cleared by release.
     */
    private Context activityContext;
    private final List<Integer> keyTypes = new ArrayList<Integer>();
    private final List<Integer> existKeyTypes = new ArrayList<Integer>();
    /**
     * -1 means nothing is picked. It is compared with each row's type when rows are highlighted.
     */
    private int selectedKeyType = -1;

    private ListView listView;
    private EditText remarkEdit;
    private KeyTypeAdapter adapter;

    public RecInfrareds_ChoseKeyFunctionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        activityContext = context;

        listView = new ListView(context);
        adapter = new KeyTypeAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The choice is stored as a type, not a position, and a row is highlighted when
                // its type equals it.
                selectedKeyType = keyTypes.get(position);
                // The name box is shown only for the custom key type and hidden for any other
                // pick.
                remarkEdit.setVisibility(selectedKeyType == CUSTOM_KEY_TYPE ? VISIBLE : GONE);
                // Redraws the rows so the highlight moves to the picked row.
                adapter.notifyDataSetChanged();
            }
        });
        // The list height is fixed at 300dp, turned into pixels; at a density of 2.0 that is 600
        // px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, height));

        remarkEdit = new EditText(context);
        remarkEdit.setSingleLine(true);
        remarkEdit.setHint(R.string.choose_key_custom_name_hint);
        remarkEdit.setVisibility(GONE);
        addView(remarkEdit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The screen's context, for the rows to take its theme (this view is made with the
     * application's).
     */
    public void setActivityContext(Context activityContext) {
        // A null is ignored, so the earlier context stays in use.
        if (activityContext != null) {
            this.activityContext = activityContext;
        }
    }

    /**
     * The key types offered for the appliance type; a custom key is offered too, except for
     * air conditioners learned key by key (special), whose keys are all of known types.
     */
    public void initKeyTypes(int machineType, boolean special) {
        // The list is rebuilt from scratch on each call, so calling again does not stack entries.
        keyTypes.clear();
        for (int type : keysOf(machineType)) {
            keyTypes.add(type);
        }
        // The custom key type is always added as the last row.
        if (!special) {
            keyTypes.add(CUSTOM_KEY_TYPE);
        }
        // Clears the choice and the typed name, so a pick made for another appliance type does not
        // carry over.
        selectedKeyType = -1;
        remarkEdit.setText("");
        remarkEdit.setVisibility(GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Types already learned; they are marked, and may be learned again.
     */
    public void setExistKeyTypes(List<Integer> types) {
        existKeyTypes.clear();
        if (types != null) {
            // The types are copied into this view's own list, so later changes to the caller's
            // list are not seen.
            existKeyTypes.addAll(types);
        }
        adapter.notifyDataSetChanged();
    }

    public int getSelectedKeyFunction() {
        return selectedKeyType;
    }

    /**
     * The name typed for a custom key.
     */
    public String getRemark() {
        // Trimmed, so a name of only spaces comes back empty. The box is read whatever type is
        // picked.
        return remarkEdit.getText().toString().trim();
    }

    public void release() {
        listView.setOnItemClickListener(null);
        listView.setAdapter(null);
        keyTypes.clear();
        existKeyTypes.clear();
        activityContext = null;
    }

    /**
     * Machine types 5, 10 and 11 share one key list. Type 8, like any type not listed, falls to
     * the default list with the single code 800.
     */
    private static int[] keysOf(int machineType) {
        switch (machineType) {
            case 1:
                return TV_KEYS;
            case 2:
                return AIR_KEYS;
            case 3:
                return FAN_KEYS;
            case 4:
                return PROJECTOR_KEYS;
            case 5:
            case 10:
            case 11:
                return BOX_KEYS;
            case 6:
                return DVD_KEYS;
            case 7:
                return CAMERA_KEYS;
            case 9:
                return AMPLIFIER_KEYS;
            case 12:
                return WATER_HEATER_KEYS;
            case 13:
                return AIR_PURIFIER_KEYS;
            default:
                return OTHER_KEYS;
        }
    }

    private class KeyTypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return keyTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return keyTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled TextView is reused. A new row is made with activityContext so that it
            // takes that context's theme.
            TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(activityContext);
            // 12dp of padding, turned into pixels on each bind.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            text.setPadding(padding, padding, padding, padding);
            int type = keyTypes.get(position);
            // The custom row uses a string resource. Every other row gets the name for its type
            // code.
            String name = type == CUSTOM_KEY_TYPE ? getContext().getString(R.string.choose_key_custom)
                    : RemoteNameUtil.getKeyName(type);
            if (existKeyTypes.contains(type)) {
                // A learned type's name is passed into the choose_key_learned format, for example
                // to show it with a learned mark.
                name = getContext().getString(R.string.choose_key_learned, name);
            }
            text.setText(name);
            // The background is set on every bind, so a recycled row does not keep another row's
            // highlight.
            text.setBackgroundColor(type == selectedKeyType ? Color.rgb(0xDD, 0xEE, 0xFB) : Color.TRANSPARENT);
            return text;
        }
    }
}
