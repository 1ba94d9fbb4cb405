/*
 * Joins a list of strings into a bracketed, comma-separated text, skipping entries that
 * StringUtils.isTrimEmpty counts as blank. For ["a", " ", "b"], stringListToString gives
 * "['a','b']" and listToString gives "[a,b]"; an empty or all-blank list gives "[]".
 */
package com.selvelio.cclselfpos.utils;

import com.selvelio.utilcode.util.StringUtils;

import java.util.List;

/**
 * 字符串
 */
public class StringUtil {
    /**
     * List<String>转 字符串
     *@return String
     * 最后一个","不要
     */
    public static String stringListToString(List<String> list) {
        String finalStr = "";
        for(String str : list){
            if(!StringUtils.isTrimEmpty(str)){
                finalStr += "'"+str+"',";
            }
        }
        if(!finalStr.equals("")){
            // Drops the trailing comma left by the loop.
            finalStr = finalStr.substring(0,finalStr.length()-1);
        }

        return "["+finalStr+"]";
    }

    /**
     * List<String>转 字符串
     */
    public static String listToString(List<String> list) {
        String finalStr = "";
        for(String str : list){
            if(!StringUtils.isTrimEmpty(str)){
                finalStr += str+",";
            }
        }
        if(!finalStr.equals("")){
            finalStr = finalStr.substring(0,finalStr.length()-1);
        }

        return "["+finalStr+"]";
    }
}
