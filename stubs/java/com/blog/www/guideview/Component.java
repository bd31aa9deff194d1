/*
 * Stand-in for binioter GuideView's Component (not on Maven Central): one piece of a guide
 * overlay, placed relative to the highlighted view.
 */
package com.blog.www.guideview;

import android.view.LayoutInflater;
import android.view.View;

public interface Component {

    /** Side of the highlighted view the component sits on. */
    int getAnchor();

    View getView(LayoutInflater inflater);

    /** How the component lines up along that side. */
    int getFitPosition();

    int getXOffset();

    int getYOffset();
}
