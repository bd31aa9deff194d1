/*
 * Connects MyResponseActivity's annotated fields and its click handler to the views of its
 * inflated layout, and undoes that link on unbind. The constructor looks up each required view by
 * id, casts it to the field's type and stores it on the activity. The back image and the
 * reward-more button also get click listeners that forward to onViewClicked. unbind clears every
 * field and listener, and it may be called only once per binding.
 */
package com.ixtetro.perfect.irhelp.response.self;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtetro.icontrol.R;

public class MyResponseActivity_ViewBinding implements Unbinder {
    private MyResponseActivity target;
    private View backView;
    private View rewardMoreView;

    @UiThread
    public MyResponseActivity_ViewBinding(MyResponseActivity target){
        // With no explicit root, views are searched from the activity window's decor view, so
        // setContentView must already have run.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MyResponseActivity_ViewBinding(MyResponseActivity target, View source) {
        this.target = target;

        View view;
        // The description string serves only in the exception thrown when the view is missing from
        // the layout.
        view = Utils.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
        target.imgBack = Utils.castView(view, R.id.img_back, "field 'imgBack'", ImageView.class);
        backView = view;
        // The debouncing listener ignores further clicks until the current one has been handled,
        // so a quick double tap calls onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.imgMachineType = Utils.findRequiredViewAsType(source, R.id.img_machine_type, "field 'imgMachineType'", ImageView.class);
        target.textName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'textName'", TextView.class);
        target.textSerial = Utils.findRequiredViewAsType(source, R.id.text_serial, "field 'textSerial'", TextView.class);
        target.textReward = Utils.findRequiredViewAsType(source, R.id.text_reward, "field 'textReward'", TextView.class);
        target.rlayoutRemoteInfo = Utils.findRequiredViewAsType(source, R.id.rlayout_remote_info, "field 'rlayoutRemoteInfo'", RelativeLayout.class);
        target.llayoutTop = Utils.findRequiredViewAsType(source, R.id.llayout_top, "field 'llayoutTop'", LinearLayout.class);
        target.textTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", TextView.class);
        target.recyclerDiyRemotes = Utils.findRequiredViewAsType(source, R.id.recycler_diy_remotes, "field 'recyclerDiyRemotes'", RecyclerView.class);
        target.llayoutRemotes = Utils.findRequiredViewAsType(source, R.id.llayout_remotes, "field 'llayoutRemotes'", LinearLayout.class);
        target.llayoutNone = Utils.findRequiredViewAsType(source, R.id.llayout_none, "field 'llayoutNone'", LinearLayout.class);
        target.llayoutSand = Utils.findRequiredView(source, R.id.llayout_sand, "field 'llayoutSand'");
        // The reward-more button has no field on the activity; it is kept here only so that unbind
        // can remove its listener.
        view = Utils.findRequiredView(source, R.id.btn_reward_more, "method 'onViewClicked'");
        rewardMoreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MyResponseActivity target = this.target;
        // A second unbind fails fast instead of touching views that were already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        target.imgBack = null;
        target.imgMachineType = null;
        target.textName = null;
        target.textSerial = null;
        target.textReward = null;
        target.rlayoutRemoteInfo = null;
        target.llayoutTop = null;
        target.textTitle = null;
        target.recyclerDiyRemotes = null;
        target.llayoutRemotes = null;
        target.llayoutNone = null;
        target.llayoutSand = null;

        // Removing the listeners drops their hold on the activity, since each anonymous listener
        // captures the target.
        backView.setOnClickListener(null);
        backView = null;
        rewardMoreView.setOnClickListener(null);
        rewardMoreView = null;
    }
}
