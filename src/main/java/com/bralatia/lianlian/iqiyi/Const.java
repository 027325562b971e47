/*
 * Holds public static string constants that name each login type.
 */
package com.bralatia.lianlian.iqiyi;

/**
 * 常量
 */

public class Const {
    /**
     * 登录类型
     */
    public static String LoginType_WX = "Wechat";
    public static String LoginType_QQ = "QQ";
    public static String LoginType_Phone = "EPHONE";
    public static String LoginType_Auto = "Auto";
}
