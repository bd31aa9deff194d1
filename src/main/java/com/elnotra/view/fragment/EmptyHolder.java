/*
 * Declares an empty final class that has no members and no behavior.
 */
package com.elnotra.view.fragment;

public final class EmptyHolder {}
