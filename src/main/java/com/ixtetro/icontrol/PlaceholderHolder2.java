/*
 * An empty final class; it declares no fields or methods.
 */
package com.ixtetro.icontrol;

public final class PlaceholderHolder2 {
}
