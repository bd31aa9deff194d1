/*
 * Declares an empty final class with no members or behavior.
 */
package com.elnotra.view.fragment;

public final class FragmentRegistry {
}
