package com.elnotra.ott;

/**
 * Has no fields or methods; it holds no state and offers no behavior.
 */
public final class EmptyOttPlaceholder {
}//end class
