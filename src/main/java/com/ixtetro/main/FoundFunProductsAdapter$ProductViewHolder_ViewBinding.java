/*
 * Sets the three view fields of a product row holder from views found by id in the row, and clears
 * them on unbind. findRequiredViewAsType throws in the constructor if a view is missing or has the
 * wrong type, so the layout and the holder fields must stay in step.
 */
package com.ixtetro.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixtetro.icontrol.R;

public class FoundFunProductsAdapter$ProductViewHolder_ViewBinding implements Unbinder {
  private FoundFunProductsAdapter.ProductViewHolder target;

  @UiThread
  public FoundFunProductsAdapter$ProductViewHolder_ViewBinding(FoundFunProductsAdapter.ProductViewHolder target,
      View source) {
    this.target = target;

    target.imgProduct = Utils.findRequiredViewAsType(source, R.id.img_product, "field 'imgProduct'", ImageView.class);
    target.item = Utils.findRequiredViewAsType(source, R.id.item, "field 'item'", LinearLayout.class);
    target.rlayoutItem = Utils.findRequiredViewAsType(source, R.id.rlayoutItem, "field 'rlayoutItem'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FoundFunProductsAdapter.ProductViewHolder target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgProduct = null;
    target.item = null;
    target.rlayoutItem = null;
  }
}
