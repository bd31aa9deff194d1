package com.elnotra.standard;

/**
 * An infrared code in the form stored on a standard remote, made from a remote's infrared code.
 */
public class StandardInfrared {
}
