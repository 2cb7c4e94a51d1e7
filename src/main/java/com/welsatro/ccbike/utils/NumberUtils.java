/*
 * Formats numbers as fixed two- or three-decimal strings, keeping at least one integer digit.
 */
package com.welsatro.ccbike.utils;

import java.text.DecimalFormat;

public class NumberUtils {

    public static String formatDecimal2(Object number) {
        return new DecimalFormat("#0.00").format(number);
    }

    public static String formatDecimal3(Object number) {
        return new DecimalFormat("#0.000").format(number);
    }
}
