package com.elnotra.util;

/**
 * Turns the order types of the order screens (1 USB device, 3 socket ...) into the goods type
 * codes of the shop server (100001, 100003 ...).
 */
public class AppConstants2 {

    private static final int TASK_CODE_BASE = 100000;

    /**
     * 3 gives 100003; GoodsInfoActivity turns 100003 back into 3.
     */
    public static int toTaskCode(int orderType) {
        return TASK_CODE_BASE + orderType;
    }
}
