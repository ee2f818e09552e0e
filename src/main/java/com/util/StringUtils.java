package com.util;

/**
 * Null-safe helpers for any CharSequence.
 */
public class StringUtils {
    /** Returns true if the string is null or 0-length. */
    public static boolean isEmpty(CharSequence charSequence){return (charSequence==null)||(charSequence.length()<=0);}

    /** Returns true if both char sequences are null, or both hold the same characters in the same order. */
    public static boolean equals(CharSequence charSequence_1,CharSequence charSequence_2){
        //同一个对象，或两个都是null，则相等
        if(charSequence_1==charSequence_2) return true;
        //若两个都不是null
        if((charSequence_1!=null) && (charSequence_2!=null)){
            // Lengths are compared first, so sequences of different length are unequal without
            // reading any character. Two Strings use String.equals. Any other mix, such as a
            // StringBuilder and a String, is compared character by character.
            int length = charSequence_1.length();
            //若两个长度相等
            if(length==charSequence_2.length()){
                //若同时为String类型
                if((charSequence_1 instanceof String) && (charSequence_2 instanceof String)){
                    //String直接比较
                    return charSequence_1.equals(charSequence_2);
                }else{
                    //逐个比较
                    for(int i=0;i<length;i++){
                        if(charSequence_1.charAt(i)!=charSequence_2.charAt(i)) return false;
                    }
                    //循环结束前返回false，否则执行到循环结束
                    return true;
                }
            }
            //若两个长度不等
            else return false;
        }
        //若只有1个是null，都是true的话在第1步直接return true
        return false;
    }
}
