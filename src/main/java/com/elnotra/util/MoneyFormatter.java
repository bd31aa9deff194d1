package com.elnotra.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Money amounts as shown: two decimals, 12.5 shows "12.50".
 */
public class MoneyFormatter {

    public static String format(double amount) {
        return new BigDecimal(String.valueOf(amount)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
