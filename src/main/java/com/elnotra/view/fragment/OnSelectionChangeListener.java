/*
 * A callback that takes a count and an all-selected flag on a selection change.
 */
package com.elnotra.view.fragment;

public interface OnSelectionChangeListener {
	void onSelectionChanged(int num, boolean allSelected);
}
