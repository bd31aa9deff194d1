package com.elnotra.standard;

/**
 * A key of a standard remote, made from a remote key and its slot position.
 */
public class StandardKey {
}
