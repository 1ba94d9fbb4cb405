/*
 * Pads a string with a newline on each side, as used for log messages.
 */
package com.selvelio.cclselfpos.utils;

public class StringOut {
    /**
     * 返回输出的字符串，前后各加一个换行
     */
    public static String addNT(String content){
        return "\n"+content+"\n";
    }
}
