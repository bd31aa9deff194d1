/*
 * Help screen that shows a HelpNaviFragment of topics and reacts to its topic selections. FAQ
 * opens a web page in the language reported by LanguageUtil. Every other topic swaps in a
 * HelpDetailFragment, shows the topic in it and sets the title. Back from a visible detail page
 * puts the navigation fragment back instead of leaving, and onStart rebuilds the navigation view
 * on every start.
 */
package com.ixtetro.icontrol;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnotra.util.UrlNavigator;
import com.elnotra.view.fragment.HelpDetailFragment;
import com.elnotra.view.fragment.HelpNaviFragment;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.icontrol.util.LanguageUtil;

public class HelpActivity extends IControlBaseActivity implements HelpNaviFragment.HelpNavigationListener {
    /**
     * Kept between topic selections and reused; cleared on back so that the next topic creates a
     * new one.
     */
    HelpDetailFragment detailFragment;

    public enum HelpTopic {
        FAQ,
        ADD_REMOTE,
        DIY_REMOTE,
        MANAGE_REMOTES,
        DOWNLOAD_REMOTES,
        FAVORITE_SETTING,
        CHANGE_ROOM
    }

    @BindView(R.id.imgbtn_left)
    ImageButton mImgbtnLeft;
    @BindView(R.id.rlayout_left_btn)
    RelativeLayout mRlayoutLeftBtn;
    @BindView(R.id.txtview_title)
    TextView mTxtviewTitle;
    @BindView(R.id.imgbtn_right)
    ImageButton mImgbtnRight;
    @BindView(R.id.txtbtn_right)
    TextView mTxtbtnRight;
    @BindView(R.id.rlayout_right_btn)
    RelativeLayout mRlayoutRightBtn;
    @BindView(R.id.left_divider)
    View mLeftDivider;
    @BindView(R.id.fragment_help_content)
    FrameLayout mFragmentHelpContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ButterKnife.bind(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        StatusBarUtil.apply(this);
        // Runs on every start, so returning to this screen always shows the topic list again and
        // replaces any detail page.
        initContentView();
    }

    @Override
    protected void initContentView() {
        mRlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                goBack();
            }
        });

        StatusBarUtil.apply(this);

        // Replaces whatever occupies the content frame, the detail page included, with a new
        // navigation fragment.
        HelpNaviFragment helpRootFragment = new HelpNaviFragment();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_help_content, helpRootFragment);
        fragmentTransaction.commit();

    }

    @Override
    public void resetTitle() {
        mTxtviewTitle.setText(getString(R.string.txt_app_help));
    }

    @Override
    public void onTopicSelected(HelpTopic topic) {
        if (topic == null) {
            return;
        }
        // FAQ never reaches the detail fragment. Language 0 maps to zh_hans, 1 to zh_hant and any
        // other value to en, and that code completes the page name opened by UrlNavigator.
        if (topic == HelpTopic.FAQ) {
            int lang = LanguageUtil.getLanguage();
            String language = "en";
            if (lang == 0) {
                language = "zh_hans";
            } else if (lang == 1) {
                language = "zh_hant";
            }
            UrlNavigator.openUrl(this, "https://h5.shop.example/h5/app/icontrol/user/faq_" + language + ".html");
            return;
        }
        if (detailFragment == null) {
            detailFragment = new HelpDetailFragment();
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction t = fm.beginTransaction();
        t.replace(R.id.fragment_help_content, detailFragment);
        t.commit();
        // commit() only schedules the replacement, so showTopic is posted to run behind it on the
        // main thread rather than called directly.
        mTxtviewTitle.post(new Runnable() {
            @Override
            public void run() {
                detailFragment.showTopic(topic);
            }
        });
        showTopicTitle(topic);
    }

    /**
     * Sets the title for each topic; onTopicSelected calls this after swapping in the detail page.
     */
    private void showTopicTitle(HelpTopic topic) {
        switch (topic) {
            case FAQ:
                mTxtviewTitle.setText(getString(R.string.txt_app_help_add_faq));
                break;
            case ADD_REMOTE:
                mTxtviewTitle.setText(getString(R.string.txt_app_help_add_remote));
                break;
            case DIY_REMOTE:
                mTxtviewTitle.setText(getString(R.string.txt_app_help_diy_remote));
                break;
            case MANAGE_REMOTES:
                mTxtviewTitle.setText(getString(R.string.txt_app_help_manage_remote));
                break;
            case DOWNLOAD_REMOTES:
                mTxtviewTitle.setText(getString(R.string.txt_app_help_download_remote));
                break;
            case FAVORITE_SETTING:
                mTxtviewTitle.setText(getString(R.string.txt_app_help_favorite_setting));
                break;
            case CHANGE_ROOM:
                mTxtviewTitle.setText(getString(R.string.txt_app_help_change_room));
                break;
            default:
                mTxtviewTitle.setText(getString(R.string.txt_app_help_tv));
                break;
        }
    }

    /**
     * Used by the title bar's left button, so that button behaves exactly like system back.
     */
    void goBack() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // A visible detail page is undone by reinstalling the navigation fragment and dropping
        // detailFragment; otherwise back leaves the activity as usual.
        if ((detailFragment != null) && detailFragment.isVisible()) {
            initContentView();
            detailFragment = null;
        } else {
            super.onBackPressed();
        }
    }


}
