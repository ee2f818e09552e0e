/*
 * Checks that StringUtils.equals compares characters, so a String matches a StringBuilder with the
 * same text; two nulls are equal but null and text are not; isEmpty counts an empty builder as
 * empty but not a single space.
 */
package com.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void equalsComparesCharactersAcrossTypesAndNulls() {
        assertTrue(StringUtils.equals("abc", new StringBuilder("abc")));
        assertFalse(StringUtils.equals("abc", new StringBuilder("abd")));
        assertFalse(StringUtils.equals("abc", new StringBuilder("ab")));
        assertTrue(StringUtils.equals(null, null));
        assertFalse(StringUtils.equals(null, "abc"));
        assertFalse(StringUtils.equals("abc", null));
        assertTrue(StringUtils.isEmpty(new StringBuilder()));
        assertFalse(StringUtils.isEmpty(" "));
    }
}
