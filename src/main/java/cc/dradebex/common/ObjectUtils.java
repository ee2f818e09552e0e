/*
 * Emptiness tests for arrays, text, collections, maps and the Android sparse containers, tried in
 * a fixed chain in which the first empty type that matches returns true. A null object counts as
 * empty; a non-empty container or an object of any other type falls through to false.
 */
package cc.dradebex.common;

import android.os.Build;
import android.support.v4.util.LongSparseArray;
import android.support.v4.util.SimpleArrayMap;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class ObjectUtils {
    /**
     * Operates on any object that has a length or is a container.
     */

    @SuppressWarnings("unchecked")
    public static boolean isEmpty(Object object) {
        if (object == null) {
            return true;
        } else if (object.getClass().isArray() && Array.getLength(object) == 0) {
            return true;
        } else if (object instanceof CharSequence && object.toString().length() == 0) {
            return true;
        } else if (object instanceof Collection && ((Collection) object).isEmpty()) {
            return true;
        } else if (object instanceof Map && ((Map) object).isEmpty()) {
            return true;
        } else if (object instanceof SimpleArrayMap && ((SimpleArrayMap) object).isEmpty()) {
            return true;
        } else if (object instanceof SparseArray && ((SparseArray) object).size() == 0) {
            return true;
        } else if (object instanceof SparseBooleanArray && ((SparseBooleanArray) object).size() == 0) {
            return true;
        } else if (object instanceof SparseIntArray && ((SparseIntArray) object).size() == 0) {
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && object instanceof SparseLongArray && ((SparseLongArray) object).size() == 0) {
            // Reached only on API 18 or later: the && order runs the SDK check first, so the
            // SparseLongArray type test never runs on older devices.
            return true;
        } else if (object instanceof LongSparseArray && ((LongSparseArray) object).size() == 0) {
            // Covers the support-library LongSparseArray; the framework class of the same name is
            // tested last under its own API 16 guard, and anything unmatched yields false.
            return true;
        } else
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                    && object instanceof android.util.LongSparseArray
                    && ((android.util.LongSparseArray) object).size() == 0;

    }

    /**
     * 判断字符串是否为空
     */
    public static boolean isEmpty(CharSequence object) {
        // Chosen at compile time over the Object overload whenever the argument's static type is
        // CharSequence, such as a String; an empty string gives true.
        if (object == null) {
            return true;
        } else
            return object.toString().length() == 0;
    }
}
