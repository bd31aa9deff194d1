/*
 * Connects IrHelpMainActivity to its layout. The constructor finds each annotated view under a
 * root view, stores it in the activity's field and attaches debounced click listeners that forward
 * to onViewClicked; unbind undoes all of that. The five clickable views are also held in private
 * fields, because unbind needs them to remove the listeners, and four of them have no field in the
 * activity.
 */
package com.ixtetro.perfect.irhelp.main;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtetro.icontrol.R;

public class IrHelpMainActivity_ViewBinding implements Unbinder {
  private IrHelpMainActivity target;

  private View viewImgHelp;

  private View viewLeftBtn;

  private View viewMyDiy;

  private View viewDiyLib;

  private View viewIrHelp;

  @UiThread
  public IrHelpMainActivity_ViewBinding(IrHelpMainActivity target) {
    // Uses the window's decor view as the search root, so every id must be present in the
    // activity's content once setContentView has run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IrHelpMainActivity_ViewBinding(final IrHelpMainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException when an id is missing or the view has
    // another type; the quoted description names the field in that message.
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", TextView.class);
    target.textGoldsand = Utils.findRequiredViewAsType(source, R.id.text_goldsand, "field 'textGoldsand'", TextView.class);
    target.textUmoney = Utils.findRequiredViewAsType(source, R.id.text_umoney, "field 'textUmoney'", TextView.class);
    target.textMyDiy = Utils.findRequiredViewAsType(source, R.id.text_my_diy, "field 'textMyDiy'", TextView.class);
    target.dividerMyDiy = Utils.findRequiredView(source, R.id.divider_my_diy, "field 'dividerMyDiy'");
    target.textDiyLib = Utils.findRequiredViewAsType(source, R.id.text_diy_lib, "field 'textDiyLib'", TextView.class);
    target.dividerDiyLib = Utils.findRequiredView(source, R.id.divider_diy_lib, "field 'dividerDiyLib'");
    target.textIrHelp = Utils.findRequiredViewAsType(source, R.id.text_ir_help, "field 'textIrHelp'", TextView.class);
    target.dividerIrHelp = Utils.findRequiredView(source, R.id.divider_ir_help, "field 'dividerIrHelp'");
    // img_help is both a field and a click target, so it is found once as a plain View, then cast
    // for the field and reused for the listener.
    view = Utils.findRequiredView(source, R.id.img_help, "field 'imgHelp' and method 'onViewClicked'");
    target.imgHelp = Utils.castView(view, R.id.img_help, "field 'imgHelp'", ImageView.class);
    viewImgHelp = view;
    // DebouncingOnClickListener drops clicks that arrive before the previous one has been handled,
    // so a double tap does not switch tabs or open the page twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.llayoutPagerTitle = Utils.findRequiredViewAsType(source, R.id.llayout_pager_title, "field 'llayoutPagerTitle'", LinearLayout.class);
    target.llayoutContentHeader = Utils.findRequiredViewAsType(source, R.id.llayout_content_header, "field 'llayoutContentHeader'", ConstraintLayout.class);
    target.framelayoutContainer = Utils.findRequiredViewAsType(source, R.id.framelayout_container, "field 'framelayoutContainer'", FrameLayout.class);
    target.text_irhelp_state = Utils.findRequiredViewAsType(source, R.id.text_irhelp_state, "field 'text_irhelp_state'", TextView.class);
    // The four layouts from here on are only click targets, and the private field is the only
    // reference kept to each of them.
    view = Utils.findRequiredView(source, R.id.rlayout_left_btn, "method 'onViewClicked'");
    viewLeftBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlayout_my_diy, "method 'onViewClicked'");
    viewMyDiy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlayout_diy_lib, "method 'onViewClicked'");
    viewDiyLib = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlayout_ir_help, "method 'onViewClicked'");
    viewIrHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    IrHelpMainActivity target = this.target;
    // Clearing target first makes a second unbind fail at once instead of nulling the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here on the activity's view fields are null, so activity code that touches them must
    // not run after unbind.
    target.textTitle = null;
    target.textGoldsand = null;
    target.textUmoney = null;
    target.textMyDiy = null;
    target.dividerMyDiy = null;
    target.textDiyLib = null;
    target.dividerDiyLib = null;
    target.textIrHelp = null;
    target.dividerIrHelp = null;
    target.imgHelp = null;
    target.llayoutPagerTitle = null;
    target.llayoutContentHeader = null;
    target.framelayoutContainer = null;
    target.text_irhelp_state = null;

    // Listeners are removed because each anonymous listener holds the final target and would
    // otherwise keep forwarding clicks to the activity.
    viewImgHelp.setOnClickListener(null);
    viewImgHelp = null;
    viewLeftBtn.setOnClickListener(null);
    viewLeftBtn = null;
    viewMyDiy.setOnClickListener(null);
    viewMyDiy = null;
    viewDiyLib.setOnClickListener(null);
    viewDiyLib = null;
    viewIrHelp.setOnClickListener(null);
    viewIrHelp = null;
  }
}
