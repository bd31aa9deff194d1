package com.ixtetro.award.entity;

/**
 * Award details returned through AwardListener.DetailListener.
 */
public class AwardDetail {
}
