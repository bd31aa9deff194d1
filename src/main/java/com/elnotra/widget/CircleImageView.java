package com.elnotra.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round image view under the name the app's layouts use; the drawing is hdodenhof's
 * CircleImageView.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
