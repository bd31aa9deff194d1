/*
 * Connects a machine-type grid cell's ViewHolder to its views. The constructor looks up the icon,
 * name and clickable row in the inflated cell and stores them on the holder, and unbind later
 * drops those references.
 */
package com.ixtetro.perfect.template;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixtetro.icontrol.R;

public class MachineTypeDialog$MachineTypeAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MachineTypeDialog.MachineTypeAdapter.ViewHolder target;

  @UiThread
  public MachineTypeDialog$MachineTypeAdapter$ViewHolder_ViewBinding(
      MachineTypeDialog.MachineTypeAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup needs the id to exist in source as the given widget type. The quoted field name
    // only labels the failure if it does not.
    target.imgType = Utils.findRequiredViewAsType(source, R.id.img_type, "field 'imgType'", ImageView.class);
    target.textName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'textName'", TextView.class);
    target.item = Utils.findRequiredViewAsType(source, R.id.item, "field 'item'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MachineTypeDialog.MachineTypeAdapter.ViewHolder target = this.target;
    // Unbinding twice is rejected. The target reference is cleared before the fields, so a
    // repeated call stops here instead of touching the holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgType = null;
    target.textName = null;
    target.item = null;
  }
}
