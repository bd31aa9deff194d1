package com.ixtetro.award.entity;

/**
 * Prize returned through AwardListener.PrizeListener.
 */
public class Prize {
}
