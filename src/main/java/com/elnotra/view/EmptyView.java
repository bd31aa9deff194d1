/*
 * Final class with no members and no behavior.
 */
package com.elnotra.view;

public final class EmptyView {

}
