/*
 * Shows three switchable tabs, each backed by a fragment that is added to one container the first
 * time its tab is chosen and afterwards only hidden or shown, so a tab keeps its state while
 * another is visible. Clicks reach onViewClicked, which calls one show method; each first greys
 * every tab and hides every existing fragment through hideAllTabs, then highlights its own tab.
 * Between onCreate and onDestroy the activity also takes a balance event from EventBus, sets a
 * badge in onResume from a shared new-help counter, and opens one reusable dialog when asked
 * through NoIrDialogListener.
 */
package com.ixtetro.perfect.irhelp.main;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elnotra.app.Event;
import com.elnotra.util.DiyNoIrDialog;
import com.elnotra.util.MoneyFormatter;
import com.elnotra.util.UrlNavigator;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.icontrol.BaseActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.perfect.data.IrHelpDataStore;
import com.ixtetro.perfect.irhelp.diymall.OtherIrHelpLibFragment;
import com.ixtetro.perfect.irhelp.mydiy.MyDiyLibFragment;
import com.ixtetro.perfect.irhelp.want.MyHelpListFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IrHelpMainActivity extends BaseActivity implements NoIrDialogListener {

    @BindView(R.id.text_title)
    TextView textTitle;
    @BindView(R.id.text_goldsand)
    TextView textGoldsand;
    @BindView(R.id.text_umoney)
    TextView textUmoney;
    @BindView(R.id.text_my_diy)
    TextView textMyDiy;
    @BindView(R.id.divider_my_diy)
    View dividerMyDiy;
    @BindView(R.id.text_diy_lib)
    TextView textDiyLib;
    @BindView(R.id.divider_diy_lib)
    View dividerDiyLib;
    @BindView(R.id.text_ir_help)
    TextView textIrHelp;
    @BindView(R.id.divider_ir_help)
    View dividerIrHelp;
    @BindView(R.id.img_help)
    ImageView imgHelp;
    @BindView(R.id.llayout_pager_title)
    LinearLayout llayoutPagerTitle;
    @BindView(R.id.llayout_content_header)
    ConstraintLayout llayoutContentHeader;
    @BindView(R.id.framelayout_container)
    FrameLayout framelayoutContainer;
    @BindView(R.id.text_irhelp_state)
    TextView text_irhelp_state;


    MyDiyLibFragment myDiyFragment;
    MyHelpListFragment myHelpFragment;
    OtherIrHelpLibFragment otherLibFragment;

    FragmentManager fragmentManager;

    /**
     * Created on the first request and reused afterwards, so repeated requests never build more
     * than one dialog.
     */
    DiyNoIrDialog noIrDialog;

    private void showNoIrDialog() {
        if (noIrDialog == null)
            noIrDialog = new DiyNoIrDialog(IrHelpMainActivity.this);

        // Skips show when the dialog is already visible, for example when a second request arrives
        // before the user dismisses it.
        if (!noIrDialog.isShowing())
            noIrDialog.show();
    }

    @Override
    public void onNoIrDialogRequested() {
        // Delegates to showNoIrDialog, so requests made through the interface share the same
        // lazily built dialog.
        showNoIrDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_remote_lib);
        // Binding must come before showMyDiyTab and before any event delivery, because both write
        // to the bound views.
        ButterKnife.bind(this);
        StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white));

        // Paired with the unregister in onDestroy; without it EventBus would keep a reference to
        // the destroyed activity and keep calling it.
        EventBus.getDefault().register(this);

        fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the fragments added earlier.
        // Looking them up by the same simple-name tags used when adding them lets the show methods
        // reuse them instead of adding a second copy. On a first start all three lookups return
        // null.
        myDiyFragment = (MyDiyLibFragment) fragmentManager.findFragmentByTag(MyDiyLibFragment.class.getSimpleName());
        otherLibFragment = (OtherIrHelpLibFragment) fragmentManager.findFragmentByTag(OtherIrHelpLibFragment.class.getSimpleName());
        myHelpFragment = (MyHelpListFragment) fragmentManager.findFragmentByTag(MyHelpListFragment.class.getSimpleName());

        showMyDiyTab();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {

        // Event 60005 carries the gold sand count and the umoney balance
        switch (event.getId()) {
            case 60005:
                // Both casts unbox the payload and throw ClassCastException if the event carries
                // another type, for example a Long in data or an Integer in extra.
                int umoney = (int) event.getData();
                double sCoins = (double) event.getExtra();

                textGoldsand.setText(umoney + "");
                textUmoney.setText(MoneyFormatter.format(sCoins) + "");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The badge shows only while the shared counter is positive; showIrHelpTab sets the
        // counter to 0, and the badge is worked out again on the next resume.
        text_irhelp_state.setVisibility(IrHelpDataStore.INSTANCE.getNewHelpCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Null checks skip fragments whose tab was never opened. Each hide runs in its own
     * transaction, committed allowing state loss so that a click after onSaveInstanceState does
     * not throw; the cost is that the change can be dropped if the activity is later restored.
     */
    private void hideAllTabs() {
        textMyDiy.setTextColor(ContextCompat.getColor(this, R.color.color_a3a3a3));
        dividerMyDiy.setVisibility(View.GONE);
        textDiyLib.setTextColor(ContextCompat.getColor(this, R.color.color_a3a3a3));
        dividerDiyLib.setVisibility(View.GONE);
        textIrHelp.setTextColor(ContextCompat.getColor(this, R.color.color_a3a3a3));
        dividerIrHelp.setVisibility(View.GONE);

        if (myDiyFragment != null)
            fragmentManager.beginTransaction().hide(myDiyFragment).commitAllowingStateLoss();
        if (otherLibFragment != null)
            fragmentManager.beginTransaction().hide(otherLibFragment).commitAllowingStateLoss();
        if (myHelpFragment != null)
            fragmentManager.beginTransaction().hide(myHelpFragment).commitAllowingStateLoss();
    }

    /**
     * The three show methods follow one pattern: clear every tab, highlight this one, then add the
     * fragment under its class's simple name on first use or show the existing one. The tag must
     * match the lookup in onCreate; otherwise a recreated activity would add a duplicate on top of
     * the restored fragment.
     */
    private void showDiyLibTab() {
        hideAllTabs();
        textDiyLib.setTextColor(ContextCompat.getColor(this, R.color.color_494c5a));
        dividerDiyLib.setVisibility(View.VISIBLE);

        if (otherLibFragment == null) {
            otherLibFragment = OtherIrHelpLibFragment.newInstance("");
            fragmentManager.beginTransaction().add(R.id.framelayout_container, otherLibFragment, OtherIrHelpLibFragment.class.getSimpleName()).commitAllowingStateLoss();
        } else
            fragmentManager.beginTransaction().show(otherLibFragment).commitAllowingStateLoss();
    }

    private void showMyDiyTab() {
        hideAllTabs();
        textMyDiy.setTextColor(ContextCompat.getColor(this, R.color.color_494c5a));
        dividerMyDiy.setVisibility(View.VISIBLE);

        if (myDiyFragment == null) {
            myDiyFragment = MyDiyLibFragment.newInstance("");
            fragmentManager.beginTransaction().add(R.id.framelayout_container, myDiyFragment, MyDiyLibFragment.class.getSimpleName()).commitAllowingStateLoss();
        } else
            fragmentManager.beginTransaction().show(myDiyFragment).commitAllowingStateLoss();
    }

    private void showIrHelpTab() {
        hideAllTabs();
        // Opening this tab counts as having seen the new help items, so the counter behind the
        // badge in onResume is cleared.
        IrHelpDataStore.INSTANCE.setNewHelpCount(0);
        textIrHelp.setTextColor(ContextCompat.getColor(this, R.color.color_494c5a));
        dividerIrHelp.setVisibility(View.VISIBLE);

        if (myHelpFragment == null) {
            myHelpFragment = MyHelpListFragment.newInstance();
            fragmentManager.beginTransaction().add(R.id.framelayout_container, myHelpFragment, MyHelpListFragment.class.getSimpleName()).commitAllowingStateLoss();
        } else
            fragmentManager.beginTransaction().show(myHelpFragment).commitAllowingStateLoss();
    }

    @OnClick({R.id.rlayout_my_diy, R.id.rlayout_diy_lib, R.id.rlayout_ir_help, R.id.img_help, R.id.rlayout_left_btn})
    public void onViewClicked(View view) {
        // Each id handled here must also be listed in the OnClick annotation, because only those
        // views get a listener.
        switch (view.getId()) {
            case R.id.img_help: //帮助
                UrlNavigator.openUrl("https://h5.shop.example/h5/mall/diy_earnings_intro.html");
                break;

            case R.id.rlayout_diy_lib:   //他人的红外库
                showDiyLibTab();
                break;

            case R.id.rlayout_ir_help:  //我的求助
                showIrHelpTab();
                break;

            case R.id.rlayout_my_diy:    //我编写的红外库
                showMyDiyTab();
                break;

            case R.id.rlayout_left_btn:
                onBackPressed();
                break;
        }
    }
}
