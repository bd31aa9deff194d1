/*
 * Attaches a model-list row's ViewHolder to its name label and clickable row, and detaches them
 * again on unbind.
 */
package com.ixtetro.perfect.template;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixtetro.icontrol.R;

public class ModelsDialog$Adapter$ModelViewHolder_ViewBinding implements Unbinder {
  private ModelsDialog.Adapter.ModelViewHolder target;

  @UiThread
  public ModelsDialog$Adapter$ModelViewHolder_ViewBinding(ModelsDialog.Adapter.ModelViewHolder target,
      View source) {
    this.target = target;

    // Both ids must be present in the row layout with these widget types, or the lookup fails
    // naming the field.
    target.textName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'textName'", TextView.class);
    target.item = Utils.findRequiredViewAsType(source, R.id.item, "field 'item'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ModelsDialog.Adapter.ModelViewHolder target = this.target;
    // Rejects a second unbind. Target is cleared first, so the fields are nulled only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textName = null;
    target.item = null;
  }
}
