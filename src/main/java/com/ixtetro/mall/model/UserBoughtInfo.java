package com.ixtetro.mall.model;

/**
 * The bought info stored by VariableManager.
 */
public class UserBoughtInfo extends UserInfo {
}
