/*
 * Sets the image and title fields of a free-product row holder from views found by id, and sets
 * them to null on unbind. The constructor throws if either view is missing or has the wrong type.
 */
package com.ixtetro.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixtetro.icontrol.R;

public class FreeMainProductAdapter$FreeProductViewHoder_ViewBinding implements Unbinder {
  private FreeMainProductAdapter.FreeProductViewHoder target;

  @UiThread
  public FreeMainProductAdapter$FreeProductViewHoder_ViewBinding(
      FreeMainProductAdapter.FreeProductViewHoder target, View source) {
    this.target = target;

    // The field name passed with each lookup is used in the error message when the view can't be
    // bound.
    target.imgProduct = Utils.findRequiredViewAsType(source, R.id.img_product, "field 'imgProduct'", ImageView.class);
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FreeMainProductAdapter.FreeProductViewHoder target = this.target;
    // Unbinding twice throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgProduct = null;
    target.textTitle = null;
  }
}
