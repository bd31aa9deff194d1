package com.elnotra.entity;

/**
 * Who the build is made for; IControlApplication.appOwner holds the one of this build.
 */
public enum AppFlavor {
    IXTETRO,
    OPPO,
    ZTE,
    ZTE_STARONE,
    FITPRO,
    TYD,
    ABOV,
    ZTE_STARPLUS,
    LENOVO,
    CW,
    TCL,
    REMOTE_ASSISTANT
}
