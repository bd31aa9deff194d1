/*
 * A final class with no fields, methods or declared constructors.
 */
package com.ixtetro.freegoods.view;

public final class FreeGoodsExtras {
}
