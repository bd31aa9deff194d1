/*
 * Declares an empty final class with no fields or methods.
 */
package com.ixtetro.icontrol;

public final class PlaceholderTwo {
}
