package com.ixtetro.award.entity;

/**
 * One award returned through AwardListener.ItemsListener.
 */
public class AwardItem {
}
