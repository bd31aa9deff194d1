/*
 * Declares an empty final class with no members or behavior.
 */
package com.ixtetro.icontrol;

public final class ReservedHolder {
}
