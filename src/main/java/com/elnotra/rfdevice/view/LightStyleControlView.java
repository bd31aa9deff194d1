package com.elnotra.rfdevice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnotra.app.Event;
import com.elnotra.rfdevice.LightMode;
import com.ixtetro.icontrol.R;

/**
 * One radio button per colour-change program of the RF colour light, in the order of
 * LightMode.LIGHT_CHANGE_MODE. Picking one sends event 1600 with its index; setting the check from
 * code (setRadioBtnChecked, refresh) sends nothing.
 */
public class LightStyleControlView extends RadioGroup {

    private static final int[] MODE_NAMES = {R.string.light_mode_jump_3, R.string.light_mode_jump_7,
            R.string.light_mode_fade_3, R.string.light_mode_fade_7, R.string.light_mode_flash};

    private boolean settingFromCode;

    public LightStyleControlView(Context context) {
        this(context, null);
    }

    public LightStyleControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < LightMode.LIGHT_CHANGE_MODE.length; i++) {
            RadioButton button = new RadioButton(context);
            button.setId(generateViewId());
            button.setText(i < MODE_NAMES.length ? context.getString(MODE_NAMES[i]) : LightMode.LIGHT_CHANGE_MODE[i].name());
            addView(button);
        }
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (settingFromCode || checkedId == -1) {
                    return;
                }
                int index = indexOfChild(findViewById(checkedId));
                if (index >= 0) {
                    new Event(1600, index).send();
                }
            }
        });
    }

    public void setRadioBtnChecked(int index) {
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        settingFromCode = true;
        check(getChildAt(index).getId());
        settingFromCode = false;
    }

    /**
     * Clears the check, e.g. when the light is switched off or its mode was sent.
     */
    public void refresh() {
        settingFromCode = true;
        clearCheck();
        settingFromCode = false;
    }
}
