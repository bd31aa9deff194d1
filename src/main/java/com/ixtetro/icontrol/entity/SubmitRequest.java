package com.ixtetro.icontrol.entity;

/**
 * A request that only submits data.
 */
public class SubmitRequest {
}
