package com.ixtetro.mall.entity;

/**
 * Red packet advert stored by VariableManager as a JSON list.
 */
public class RedPacketAd {
}
