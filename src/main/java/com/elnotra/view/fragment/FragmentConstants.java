/*
 * An empty final class with no constants or methods.
 */
package com.elnotra.view.fragment;

final public class FragmentConstants {
}
