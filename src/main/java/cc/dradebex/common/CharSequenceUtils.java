/*
 * Null-or-zero-length test for any CharSequence, done without calling toString.
 */
package cc.dradebex.common;

public class CharSequenceUtils {
    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }


}
