/*
 * Null-or-zero checks for Integer values, with a varargs form that returns true as soon as any
 * argument is null or zero.
 */
package cn.torberio.springcloud.util.util;

public class IntegerUtil {

    /**
     * 判断 Integer 类型是否为 null或者0
     */
    public static boolean isNullOrZero(Integer integer) {
        // equals(0) compares by value, so any Integer holding zero matches.
        return integer == null || integer.equals(0);
    }

    /**
     * 只要是有有一个 Integer 为null，或者为0，就返回true
     */
    public static boolean isNullOrZero(Integer... integers) {
        // A null array counts as true, but an empty array skips the loop and returns false.
        if (integers == null) {
            return true;
        }
        for (Integer integer : integers) {
            if (isNullOrZero(integer)) {
                return true;
            }
        }
        return false;
    }

}
