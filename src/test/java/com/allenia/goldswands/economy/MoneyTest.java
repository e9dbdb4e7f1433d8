/*
 * Checks three values: -123456 cents prints as -$1,234.56 with the sign before the dollar mark and
 * a comma between thousands, and 5 cents pads to $0.05.
 */
package com.allenia.goldswands.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MoneyTest {

    @Test
    void formatsNegativeCentsWithGroupingAndRoundsDollars() {
        assertEquals("-$1,234.56", Money.format(-123456));
        assertEquals("$0.05", Money.format(5));
        // 19.99 has no exact double form, so getting 1999 cents rules out plain truncation of the
        // scaled value.
        assertEquals(1999, Money.fromDollars(19.99));
    }
}
