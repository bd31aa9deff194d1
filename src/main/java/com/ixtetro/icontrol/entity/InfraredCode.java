package com.ixtetro.icontrol.entity;

/**
 * An IR code as the IR-learning accessory reports it.
 */
public class InfraredCode extends com.ixtetro.remote.entity.InfraredCode {
}
