/*
 * Declares an empty final class with no fields or methods.
 */
package com.elnotra.view;

public final class ViewConstants {
}
