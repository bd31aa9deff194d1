/*
 * Builds rule pages on demand from two parallel resource arrays. Each page view is added to the
 * pager's container and itself serves as the page key.
 */
package com.ixtetro.freegoods.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.ixtetro.icontrol.R;

/**
 * The rules of the ticket tasks, one page each; the last page has the start button, whose tap
 * goes to the given listener.
 */
public class RuleViewPagerAdapter extends PagerAdapter {

    /**
     * RULES and PICTURES are indexed by the same position and getCount uses RULES, so both arrays
     * must keep the same length.
     */
    private static final int[] RULES = {R.string.adapter_rule_one, R.string.adapter_rule_two, R.string.adapter_rule_three};
    private static final int[] PICTURES = {R.drawable.btn_free_u, R.drawable.btn_free_u_2, R.drawable.btn_free_u_banner};

    private Context context;
    private View.OnClickListener startListener;

    public RuleViewPagerAdapter(Context context, View.OnClickListener startListener) {
        this.context = context;
        this.startListener = startListener;
    }

    @Override
    public int getCount() {
        return RULES.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.item_adapter_page, container, false);
        ImageView picture = page.findViewById(R.id.img_page);
        TextView rule = page.findViewById(R.id.txt_page);
        Button start = page.findViewById(R.id.btn_page);
        picture.setImageResource(PICTURES[position]);
        rule.setText(RULES[position]);
        // Only the final page shows the button; other pages hide it explicitly rather than relying
        // on the layout's default.
        if (position == RULES.length - 1) {
            start.setVisibility(View.VISIBLE);
            start.setText(R.string.adapter_task_start);
            start.setOnClickListener(startListener);
        } else {
            start.setVisibility(View.GONE);
        }
        // The page has to be added to the container here. The returned view is the key that
        // isViewFromObject compares by identity and destroyItem removes.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
