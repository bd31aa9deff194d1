/*
 * Supplies one overlay component to the guide-view library. It inflates the guide layout and fixes
 * its anchor, fit position and offsets as constants.
 */
package com.ixtetro.freegoods.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixtetro.icontrol.R;

public class FreeGoodsGuide implements com.blog.www.guideview.Component {
    @Override
    public int getAnchor() {
        // Returned as a literal; this value, the fit position and both offsets are not computed
        // from anything.
        return 4;
    }

    @Override
    public View getView(LayoutInflater layoutInflater) {
        // 布局填充产生View
        LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.free_goods_guide, null);
        // 设置点击事件
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler only shows a short toast; it does not dismiss or advance the guide
                // itself.
                Toast.makeText(v.getContext(), "引导层被点击了" , Toast.LENGTH_SHORT).show();
            }
        });
        return layout;
    }

    @Override
    public int getFitPosition() {
        return 48;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 10;
    }
}
