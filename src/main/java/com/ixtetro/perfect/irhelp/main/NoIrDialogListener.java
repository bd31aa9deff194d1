/*
 * Lets a caller ask its host to show the no-IR dialog.
 */
package com.ixtetro.perfect.irhelp.main;

public interface NoIrDialogListener {

    void onNoIrDialogRequested();
}
