package com.elnotra.standard;

/**
 * An entry already stored on the standard remote, passed in when a remote is converted.
 */
public class StandardEntry {
}
