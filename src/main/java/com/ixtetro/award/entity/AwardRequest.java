package com.ixtetro.award.entity;

/**
 * Award request sent with AwardListener.notifyAward.
 */
public class AwardRequest {
}
