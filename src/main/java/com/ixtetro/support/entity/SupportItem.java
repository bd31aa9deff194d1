package com.ixtetro.support.entity;

/**
 * One item of the support page.
 */
public class SupportItem {
}
