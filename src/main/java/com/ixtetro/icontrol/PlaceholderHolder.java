/*
 * Declares an empty final class in this package with no members.
 */
package com.ixtetro.icontrol;

public final class PlaceholderHolder {
}
