/*
 * Generated view binding for RfColorLightFragment. The constructor looks up each annotated view by
 * id in the inflated layout and assigns it to the matching fragment field. unbind sets those
 * fields and the stored target back to null, so the binding can be cleared only once.
 */
package com.elnotra.rfdevice;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnotra.rfdevice.view.ColorSelectView;
import com.elnotra.rfdevice.view.LightStyleControlView;
import com.ixtetro.icontrol.R;

public class RfColorLightFragment_ViewBinding implements Unbinder {
  private RfColorLightFragment target;

  @UiThread
  public RfColorLightFragment_ViewBinding(RfColorLightFragment target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of the wrong class fails here instead of
    // leaving the field null.
    target.mColorSelectView = Utils.findRequiredViewAsType(source, R.id.color_select_view, "field 'mColorSelectView'", ColorSelectView.class);
    target.mImgviewPower = Utils.findRequiredViewAsType(source, R.id.imgview_power, "field 'mImgviewPower'", RadioButton.class);
    target.mLayoutPower = Utils.findRequiredViewAsType(source, R.id.layout_power, "field 'mLayoutPower'", RelativeLayout.class);
    target.mLightStyleControlView = Utils.findRequiredViewAsType(source, R.id.light_style_control_view, "field 'mLightStyleControlView'", LightStyleControlView.class);
    target.mLightBrightnessContrl = Utils.findRequiredViewAsType(source, R.id.light_brightness_contrl, "field 'mLightBrightnessContrl'", SeekBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RfColorLightFragment target = this.target;
    // The target is set to null on the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mColorSelectView = null;
    target.mImgviewPower = null;
    target.mLayoutPower = null;
    target.mLightStyleControlView = null;
    target.mLightBrightnessContrl = null;
  }
}
