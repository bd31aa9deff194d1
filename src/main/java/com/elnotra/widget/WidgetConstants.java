/*
 * Empty final class; it declares no members at all.
 */
package com.elnotra.widget;

final public class WidgetConstants {
}
