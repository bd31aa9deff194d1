package com.ixtetro.tv.entity;

/**
 * A TV show.
 */
public class TvShow {
}
