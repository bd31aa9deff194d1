/*
 * Shows a swipeable full-screen preview of the picture strings passed in the EXTRA_PIC string-list
 * extra, with one PhotoPreviewFragment page per picture. onCreate builds a PicturePagerAdapter and
 * binds the dot indicator and pager together through IndicatorViewPager, but only when the list is
 * non-empty. The indicator is hidden when there is only one picture, and the close button goes
 * back.
 */
package com.ixtetro.perfect.irhelp.response;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnotra.view.fragment.PhotoPreviewFragment;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.ixtetro.icontrol.BaseActivity;
import com.ixtetro.icontrol.R;

import java.util.List;

public class HelpPicturePreviewActivity extends BaseActivity {

    public static final String EXTRA_PIC = "intent_param_pic";

    ViewPager pager;
    ScrollIndicatorView indicator;

    PicturePagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_picture_preview);
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.color_333646));

        getIntent().getStringExtra(EXTRA_PIC);

        pager = findViewById(R.id.viewpager);
        indicator = findViewById(R.id.indicator);

        List<String> pics = getIntent().getStringArrayListExtra(EXTRA_PIC);
        // With a null or empty list no adapter is set, so the pager stays blank and only the close
        // button works.
        if (pics != null && !pics.isEmpty()) {
            new IndicatorViewPager(indicator, pager).setAdapter(
                    adapter = new PicturePagerAdapter(getSupportFragmentManager(), pics));
            // Keeps up to three pages on each side of the current one alive, so nearby fragments
            // are not rebuilt while swiping.
            pager.setOffscreenPageLimit(3);
            // One picture needs no page dots, so the indicator is removed from the layout.
            if (pics.size() == 1) {
                indicator.setVisibility(View.GONE);
            }
        }

        findViewById(R.id.img_close).setOnClickListener(v -> onBackPressed());
    }

    /**
     * Maps each index of the picture list to a preview fragment for the page and a white dot view
     * for the indicator tab.
     */
    private class PicturePagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        List<String> pictures;

        public PicturePagerAdapter(FragmentManager fragmentManager, List<String> pictures) {
            super(fragmentManager);
            this.pictures = pictures;
        }

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public Fragment getFragmentForPage(int index) {
            // The picture string at the same index becomes the fragment's argument, so page order
            // follows list order.
            return PhotoPreviewFragment.newInstance(pictures.get(index), true);
        }

        @Override
        public View getViewForTab(int index, View convertView, ViewGroup container) {
            // Inflates a new dot only when the indicator offers no view to recycle.
            if (convertView == null) {
                return LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.tab_line_white_dot, container, false);
            } else {
                return convertView;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as changed, so the pager rebuilds all pages on a data
            // change instead of keeping old fragments.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
