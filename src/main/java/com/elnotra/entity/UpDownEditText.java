package com.elnotra.entity;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Locale;

/**
 * A number field between a down and an up button. The number stays within the range; the buttons
 * move it by the increase step (1 unless set). In hour-minute mode the number counts minutes, is
 * shown as hours:minutes and can only be changed with the buttons; otherwise it can also be typed.
 */
public class UpDownEditText extends LinearLayout {

    private EditText numberEdit;
    private int minNum = 0;
    private int maxNum = 100;
    private int defaultNum;
    private int increaseNum = 1;
    private int currentNum;
    private boolean hourMinute;

    public UpDownEditText(Context context) {
        super(context);
        buildViews(context);
    }

    public UpDownEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildViews(context);
    }

    private void buildViews(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        Button downButton = new Button(context);
        downButton.setText("-");
        downButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentNum = clamp(getInputNum() - increaseNum);
                initView();
            }
        });
        numberEdit = new EditText(context);
        numberEdit.setGravity(Gravity.CENTER);
        numberEdit.setSingleLine(true);
        numberEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        numberEdit.setMinEms(3);
        Button upButton = new Button(context);
        upButton.setText("+");
        upButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentNum = clamp(getInputNum() + increaseNum);
                initView();
            }
        });

        addView(downButton);
        addView(numberEdit);
        addView(upButton);
        initView();
    }

    private int clamp(int num) {
        return Math.max(minNum, Math.min(maxNum, num));
    }

    /**
     * Shows the current number in the field.
     */
    public void initView() {
        if (hourMinute) {
            numberEdit.setText(String.format(Locale.US, "%d:%02d", currentNum / 60, currentNum % 60));
        } else {
            numberEdit.setText(String.valueOf(currentNum));
        }
        numberEdit.setSelection(numberEdit.getText().length());
    }

    public void setRange(int min, int max) {
        this.minNum = min;
        this.maxNum = max;
        currentNum = clamp(currentNum);
        initView();
    }

    /**
     * Sets the number the field starts at (and returns to on reset), and shows it.
     */
    public void setDefaultNum(int num) {
        this.defaultNum = num;
        currentNum = clamp(num);
        initView();
    }

    public void setDefaultIncreaseNum(int num) {
        this.increaseNum = num;
    }

    public void setHourMinute(boolean hourMinute) {
        this.hourMinute = hourMinute;
        numberEdit.setFocusable(!hourMinute);
        numberEdit.setFocusableInTouchMode(!hourMinute);
        numberEdit.setCursorVisible(!hourMinute);
        initView();
    }

    /**
     * Goes back to the default number, or the nearest number in range.
     */
    public void reset() {
        currentNum = clamp(defaultNum);
        initView();
    }

    public void setup() {
        reset();
    }

    /**
     * The number in the field, kept within the range. A typed text that is no number gives the
     * last number shown.
     */
    public int getInputNum() {
        if (!hourMinute) {
            try {
                currentNum = clamp(Integer.parseInt(numberEdit.getText().toString().trim()));
            } catch (NumberFormatException e) {
                currentNum = clamp(currentNum);
            }
        }
        return currentNum;
    }
}
