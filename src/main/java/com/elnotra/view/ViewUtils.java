/*
 * Declares an empty, final class with no members.
 */
package com.elnotra.view;

public final class ViewUtils {
}
