package com.elnotra.view;

/**
 * Simple interface describing objects that are able to return whether or not
 * they are currently selected.
 */
public interface Selectable {
    /**
     * Implementations report their own state; nothing here changes the selection.
     */
    boolean isSelected();
}
