/*
 * Converts dollar amounts to long cents and formats cents for display. For example, -123456
 * formats as "-$1,234.56".
 */
package com.allenia.goldswands.economy;

/** Currency helpers. Balances and prices are long cents. */
public final class Money {

    private Money() {}

    public static String format(long cents) {
        String sign = cents < 0 ? "-" : "";
        long abs = Math.abs(cents);
        return String.format("%s$%,d.%02d", sign, abs / 100, abs % 100);
    }

    public static long fromDollars(double dollars) {
        // Rounding absorbs floating-point error, so 19.99 yields 1999 cents, not 1998.
        return Math.round(dollars * 100);
    }
}
