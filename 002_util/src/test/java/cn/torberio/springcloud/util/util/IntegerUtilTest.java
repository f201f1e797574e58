/*
 * Tests both isNullOrZero overloads: a single Integer is true only for null or 0, and the varargs
 * form is true for a null array or any zero element.
 */
package cn.torberio.springcloud.util.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class IntegerUtilTest {

    @Test
    void singleIsTrueOnlyForNullOrZero() {
        assertTrue(IntegerUtil.isNullOrZero((Integer) null));
        assertTrue(IntegerUtil.isNullOrZero(0));
        assertFalse(IntegerUtil.isNullOrZero(7));
    }

    @Test
    void varargsIsTrueWhenAnyIsNullOrZero() {
        // The array cast selects the varargs overload and passes a null array, not an array
        // holding one null.
        assertTrue(IntegerUtil.isNullOrZero((Integer[]) null));
        assertTrue(IntegerUtil.isNullOrZero(3, 0, 5));
        assertFalse(IntegerUtil.isNullOrZero(3, 5));
    }
}
