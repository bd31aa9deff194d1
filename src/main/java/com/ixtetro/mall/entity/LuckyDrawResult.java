package com.ixtetro.mall.entity;

/**
 * Result of a lucky draw shown by GoodsDetailContract.View.showLuckyResult.
 */
public class LuckyDrawResult {
}
