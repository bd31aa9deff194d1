/*
 * Builds an input dialog on top of the standard dialog builder. The form is chosen when create()
 * runs: with a time view set it builds the hour and minute wheels, otherwise the text field, and
 * installs it as the dialog's view before the base create() makes the dialog. The positive-button
 * callback reads those same wheels or that field when clicked, so it works with whatever the last
 * create() built.
 */
package com.elnotra.entity;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Locale;

/**
 * An input dialog in two forms. Given a time view it shows an hour and a minute wheel, starting at
 * the view's "HH:mm" text, and confirms with the two-digit hour and minute. Otherwise it shows one
 * text field (input type and length as set) and confirms with its text.
 */
public class InputDialogHolder {

    /**
     * Gets the entered values: hour and minute in the time form, the text in the field form; unused
     * values are empty.
     */
    public interface InputDialogCallback {
        /**
         * In the time form, for example, text0 and text1 could be "07" and "05"; in the field form
         * text0 is the trimmed input.
         */
        void onConfirm(String text0, String text1, String text2);
    }

    public static class InputDialogBuilder extends CommonDialog.DialogBuilder {

        /**
         * Kept here too because the base builder's context field is private.
         */
        private final Context context;
        /**
         * Non-null selects the time form, both in create() and in the click handler.
         */
        private TextView timeView;
        private TextView anchorView;
        /**
         * Plain text by default. A maxLength of 0 or less means no length limit.
         */
        private int inputType = InputType.TYPE_CLASS_TEXT;
        private int maxLength;

        /**
         * Built by create() and read by the click handler, so they hold values only once the
         * dialog exists.
         */
        private NumberPicker hourPicker;
        private NumberPicker minutePicker;
        private EditText inputEdit;

        public InputDialogBuilder(Context context) {
            super(context);
            this.context = context;
        }

        public InputDialogBuilder setTitleRes(int titleId) {
            setTitle(titleId);
            return this;
        }

        /**
         * The view whose "HH:mm" text the time wheels start at.
         */
        public InputDialogBuilder setTimeView(TextView view) {
            this.timeView = view;
            return this;
        }

        public InputDialogBuilder setTargetView(TextView view) {
            return setTimeView(view);
        }

        /**
         * The view whose text the field starts with; may be null.
         */
        public InputDialogBuilder setAnchorView(TextView view) {
            this.anchorView = view;
            return this;
        }

        public InputDialogBuilder setInputType(int inputType) {
            this.inputType = inputType;
            return this;
        }

        public InputDialogBuilder setMaxLength(int maxLength) {
            this.maxLength = maxLength;
            return this;
        }

        public InputDialogBuilder setPositiveButton(int textId, final InputDialogCallback callback) {
            // Overloads the base setPositiveButton(int, listener). The callback is wrapped in a
            // listener that runs on click, after which the base handler closes the dialog.
            setPositiveButton(textId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Without a callback the click only closes the dialog.
                    if (callback == null) {
                        return;
                    }
                    if (timeView != null) {
                        // Locale.US keeps the digits ASCII whatever the device locale; hour 7 and
                        // minute 5 give "07" and "05".
                        callback.onConfirm(String.format(Locale.US, "%02d", hourPicker.getValue()),
                                String.format(Locale.US, "%02d", minutePicker.getValue()), "");
                    } else {
                        // Surrounding spaces are trimmed, so "  Living room " arrives as "Living
                        // room".
                        callback.onConfirm(inputEdit.getText().toString().trim(), "", "");
                    }
                }
            });
            return this;
        }

        @Override
        public CommonDialog create() {
            if (timeView != null) {
                // The view must be set before super.create(), which copies the stored view into
                // the new dialog. Each create() builds new wheels or a new field.
                setView(buildTimeWheels());
            } else {
                setView(buildField());
            }
            return super.create();
        }

        private LinearLayout buildTimeWheels() {
            int hour = 0;
            int minute = 0;
            // "07:30" gives 7 and 30. "7" or empty text has only one part and keeps 0:00. With
            // "12:30:45" only the first two parts count.
            String[] parts = timeView.getText().toString().trim().split(":");
            if (parts.length >= 2) {
                try {
                    hour = Integer.parseInt(parts[0].trim());
                    minute = Integer.parseInt(parts[1].trim());
                } catch (NumberFormatException e) {
                    hour = 0;
                    minute = 0;
                }
            }
            hourPicker = new NumberPicker(context);
            hourPicker.setMinValue(0);
            hourPicker.setMaxValue(23);
            // Clamped to the wheel range, so "25:75" starts at 23:59 and "-1:05" at 00:05.
            hourPicker.setValue(Math.max(0, Math.min(23, hour)));
            minutePicker = new NumberPicker(context);
            minutePicker.setMinValue(0);
            minutePicker.setMaxValue(59);
            minutePicker.setValue(Math.max(0, Math.min(59, minute)));

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER);
            layout.addView(hourPicker);
            TextView colon = new TextView(context);
            colon.setText(":");
            layout.addView(colon);
            layout.addView(minutePicker);
            return layout;
        }

        private EditText buildField() {
            inputEdit = new EditText(context);
            inputEdit.setSingleLine(true);
            inputEdit.setInputType(inputType);
            // A positive limit replaces the field's input filters with one length filter.
            if (maxLength > 0) {
                inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            }
            if (anchorView != null) {
                // Starts with the anchor's current text; without an anchor the field starts empty.
                inputEdit.setText(anchorView.getText());
            }
            return inputEdit;
        }
    }
}
