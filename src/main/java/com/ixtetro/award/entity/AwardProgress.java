package com.ixtetro.award.entity;

/**
 * Award progress returned through AwardListener.ProgressListener.
 */
public class AwardProgress {
}
