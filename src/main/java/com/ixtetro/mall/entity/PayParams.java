package com.ixtetro.mall.entity;

/**
 * Payment parameters of a prepay order, handed to PayManager to start the payment.
 */
public class PayParams {
}
