/*
 * Wraps a BigDecimal so a long or double can be scaled by a double in decimal arithmetic and
 * turned back into a long.
 */
package com.jalralin.utils;

import java.math.BigDecimal;

/**
 * assist to compute
 */
public class BigNumber {
    private BigDecimal value;

    public BigNumber(BigDecimal value) {
        this.value = value;
    }

    public BigNumber(double value) {
        this.value = BigDecimal.valueOf(value);
    }

    public BigNumber(long value) {
        this.value = BigDecimal.valueOf(value);
    }

    public BigNumber multiply(double other) {
        BigDecimal o = BigDecimal.valueOf(other);
        return new BigNumber(value.multiply(o));
    }

    public long toLong() {
        // A null value gives 0; otherwise the fraction is dropped, e.g. 10 multiplied by 1.25 is
        // 12.5, returned as 12.
        return value == null ? 0 : value.longValue();
    }
}
