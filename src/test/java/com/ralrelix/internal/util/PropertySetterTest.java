/*
 * Shows that PropertySetter assigns named properties through their setters. It reaches a private
 * setter, passes the boxed 5 into an int parameter, and leaves total at 7 when setIfNotNull is
 * given null.
 */
package com.ralrelix.internal.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PropertySetterTest {

    public static class Target {
        int count;
        Long total;

        /**
         * Private, to show that the setter is found without public access.
         */
        private void setCount(int count) {
            this.count = count;
        }

        public void setTotal(Long total) {
            this.total = total;
        }
    }

    @Test
    public void setsThroughSetterBoxedOrUnboxed() {
        Target target = new Target();
        PropertySetter<Target> setter = new PropertySetter<Target>(Target.class);
        setter.set(target, "count", 5);
        setter.set(target, "total", 7L);
        setter.setIfNotNull(target, "total", null);
        assertEquals(5, target.count);
        assertEquals(Long.valueOf(7), target.total);
    }
}
