/*
 * Copies view references from a BaseRemoteActivity layout into that activity's fields and clears
 * them again on unbind. The one-argument constructor resolves ids against the window's decor view.
 * The two-argument one looks up each id under the given root with Utils.findRequiredViewAsType,
 * which fails when a view is absent or of another type. unbind nulls the stored activity first, so
 * the fields are cleared once and a second call throws.
 */
package com.ixtetro.icontrol;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BaseRemoteActivity_ViewBinding implements Unbinder {
  /**
   * Target whose fields were bound; it is null once unbind has run, which is how a repeated unbind
   * is detected.
   */
  private BaseRemoteActivity activity;

  @UiThread
  public BaseRemoteActivity_ViewBinding(BaseRemoteActivity target) {
    // Uses the decor view as the root, so an id anywhere in the activity's window can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BaseRemoteActivity_ViewBinding(BaseRemoteActivity target, View source) {
    this.activity = target;

    // The quoted field name only feeds the error message raised when the id is missing or the view
    // has another type.
    target.imgMine = Utils.findRequiredViewAsType(source, R.id.img_mine, "field 'imgMine'", ImageView.class);
    target.textMine = Utils.findRequiredViewAsType(source, R.id.text_mine, "field 'textMine'", TextView.class);
    target.mineRedDot = Utils.findRequiredViewAsType(source, R.id.mineRedDot, "field 'mineRedDot'", TextView.class);
    target.rlayoutMine = Utils.findRequiredViewAsType(source, R.id.rlayout_mine, "field 'rlayoutMine'", RelativeLayout.class);
    target.frameRemote = Utils.findRequiredViewAsType(source, R.id.frame_remote, "field 'frameRemote'", FrameLayout.class);
    target.bottomMenu = Utils.findRequiredViewAsType(source, R.id.bottom_menu, "field 'bottomMenu'", LinearLayout.class);
    target.rlayoutRemoteContent = Utils.findRequiredViewAsType(source, R.id.rlayout_remote_content, "field 'rlayoutRemoteContent'", RelativeLayout.class);
    target.imgRemote = Utils.findRequiredViewAsType(source, R.id.img_remote, "field 'imgRemote'", ImageView.class);
    target.textRemote = Utils.findRequiredViewAsType(source, R.id.text_remote, "field 'textRemote'", TextView.class);
    target.imgSmart = Utils.findRequiredViewAsType(source, R.id.img_smart, "field 'imgSmart'", ImageView.class);
    target.textSmart = Utils.findRequiredViewAsType(source, R.id.text_smart, "field 'textSmart'", TextView.class);
    target.mRlayoutRemote = Utils.findRequiredViewAsType(source, R.id.rlayout_remote, "field 'mRlayoutRemote'", RelativeLayout.class);
    target.mRlayoutSmart = Utils.findRequiredViewAsType(source, R.id.rlayout_smart, "field 'mRlayoutSmart'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseRemoteActivity target = this.activity;
    // Reading and nulling the target before clearing the fields makes a second unbind fail here
    // instead of touching the activity again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    target.imgMine = null;
    target.textMine = null;
    target.mineRedDot = null;
    target.rlayoutMine = null;
    target.frameRemote = null;
    target.bottomMenu = null;
    target.rlayoutRemoteContent = null;
    target.imgRemote = null;
    target.textRemote = null;
    target.imgSmart = null;
    target.textSmart = null;
    target.mRlayoutRemote = null;
    target.mRlayoutSmart = null;
  }
}
