package com.elnotra.view.remotelayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A key of a candidate remote during matching (MatchRemoteLayout). The match screens read its key
 * when the user confirms that the key worked.
 */
public class MatchKeyView extends KeyView {

    public MatchKeyView(Context context) {
        super(context);
    }

    public MatchKeyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
