/*
 * Receives the chosen time as a Date through one callback method.
 */
package com.elnotra.view;

import java.util.Date;

public interface OnTimeSelectListener {

    void onTimeSelected(Date date);
}
