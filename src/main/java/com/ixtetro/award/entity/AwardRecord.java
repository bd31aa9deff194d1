package com.ixtetro.award.entity;

/**
 * One award record returned through AwardListener.ListListener.
 */
public class AwardRecord {
}
