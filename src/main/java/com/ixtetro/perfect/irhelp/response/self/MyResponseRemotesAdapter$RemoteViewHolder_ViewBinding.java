/*
 * Fills the nine view fields of a MyResponseRemotesAdapter.RemoteViewHolder from the row view it
 * is given, and clears them again on unbind. Here source is the holder being filled and anyView is
 * the inflated row used as the search root. Every lookup is required and typed, so a missing or
 * mistyped view fails at construction. No click listeners are attached, so unbind only nulls the
 * fields.
 */
package com.ixtetro.perfect.irhelp.response.self;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnotra.widget.CompletenessAnimTextView;
import com.elnotra.widget.NumberProgressBar;
import com.ixtetro.icontrol.R;

public class MyResponseRemotesAdapter$RemoteViewHolder_ViewBinding implements Unbinder {
    private MyResponseRemotesAdapter.RemoteViewHolder holder;

    @UiThread
    public MyResponseRemotesAdapter$RemoteViewHolder_ViewBinding(final MyResponseRemotesAdapter.RemoteViewHolder source, View anyView) {
        // The holder is remembered so that unbind clears the same instance.
        this.holder = source;

        source.progressPercent = Utils.findRequiredViewAsType(anyView, R.id.progress_percent, "field 'progressPercent'", NumberProgressBar.class);
        source.imgMachineType = Utils.findRequiredViewAsType(anyView, R.id.img_machine_type, "field 'imgMachineType'", ImageView.class);
        source.textName = Utils.findRequiredViewAsType(anyView, R.id.text_name, "field 'textName'", TextView.class);
        source.textSerial = Utils.findRequiredViewAsType(anyView, R.id.text_serial, "field 'textSerial'", TextView.class);
        // The percentage text uses the project's animated text widget, so the row layout must
        // declare that class under this id.
        source.textPercent = Utils.findRequiredViewAsType(anyView, R.id.text_percent, "field 'textPercent'", CompletenessAnimTextView.class);
        source.textAuthor = Utils.findRequiredViewAsType(anyView, R.id.text_author, "field 'textAuthor'", TextView.class);
        source.item = Utils.findRequiredViewAsType(anyView, R.id.item, "field 'item'", ConstraintLayout.class);
        source.imgNice = Utils.findRequiredViewAsType(anyView, R.id.img_nice, "field 'imgNice'", ImageView.class);
        source.img_read_state = Utils.findRequiredViewAsType(anyView, R.id.img_read_state, "field 'img_read_state'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MyResponseRemotesAdapter.RemoteViewHolder target = this.holder;
        // Unbinding twice throws, the same as in the activity's binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.holder = null;
        target.progressPercent = null;
        target.imgMachineType = null;
        target.textName = null;
        target.textSerial = null;
        target.textPercent = null;
        target.textAuthor = null;
        target.item = null;
        target.imgNice = null;
        target.img_read_state=null;
    }
}
