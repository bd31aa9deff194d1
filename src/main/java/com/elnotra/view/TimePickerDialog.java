/*
 * Builds a dialog of three side-by-side number pickers, for day offset, hour and minute, and on OK
 * turns them into a Date. The hour and minute pickers start at the current time. The day picker
 * starts at its minimum, today. Cancel closes the dialog without calling the listener.
 */
package com.elnotra.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.elnotra.entity.CommonDialog;
import com.ixtetro.icontrol.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a moment for the programme guide: today, tomorrow or the day after, at an hour and minute.
 * OK hands it to the listener; the picker starts at the current time.
 */
public class TimePickerDialog extends CommonDialog.DialogBuilder {

    public TimePickerDialog(Context context, final OnTimeSelectListener listener) {
        super(context);

        Calendar now = Calendar.getInstance();
        final NumberPicker dayPicker = new NumberPicker(context);
        // Values 0 to 2 are day offsets from today, each shown by its label instead of the number.
        dayPicker.setMinValue(0);
        dayPicker.setMaxValue(2);
        dayPicker.setDisplayedValues(new String[]{context.getString(R.string.time_picker_today),
                context.getString(R.string.time_picker_tomorrow), context.getString(R.string.time_picker_day_after)});
        final NumberPicker hourPicker = new NumberPicker(context);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setValue(now.get(Calendar.HOUR_OF_DAY));
        final NumberPicker minutePicker = new NumberPicker(context);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setValue(now.get(Calendar.MINUTE));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(dayPicker);
        layout.addView(hourPicker);
        layout.addView(minutePicker);

        setTitle(R.string.time_picker_title);
        setView(layout);
        setNegativeButton(R.string.public_cancel, null);
        setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The time is read again at the moment OK is pressed, then moved. Example: pressed
                // late in the evening with tomorrow, 8 and 30 chosen, add moves it to the next
                // day, rolling into the next month or year when needed. The sets then give
                // 08:30:00.000.
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DAY_OF_MONTH, dayPicker.getValue());
                cal.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
                cal.set(Calendar.MINUTE, minutePicker.getValue());
                // Seconds and milliseconds are cleared so the result falls exactly on the chosen
                // minute.
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                Date date = cal.getTime();
                if (listener != null) {
                    listener.onTimeSelected(date);
                }
            }
        });
    }
}
