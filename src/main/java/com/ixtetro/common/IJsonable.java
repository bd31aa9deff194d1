package com.ixtetro.common;

/**
 * Marks a bean that is stored or sent as JSON (fastjson).
 */
public interface IJsonable {
}
