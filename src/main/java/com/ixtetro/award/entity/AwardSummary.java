package com.ixtetro.award.entity;

/**
 * Awards of a time range returned through AwardListener.AwardsListener.
 */
public class AwardSummary {
}
