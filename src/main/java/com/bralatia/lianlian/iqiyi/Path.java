/*
 * Holds the resource site addresses as mutable statics; FORMAL_PATH and TEST_ACTIVE_URL are built
 * from RESOURCE_URI once, at class load, so later changes to RESOURCE_URI do not reach them.
 */
package com.bralatia.lianlian.iqiyi;

/**
 * 资源站地址（LL缓存目录以资源站域名命名）
 */
public class Path {
    public static String RESOURCE_URI = "game-resource.example";
    public static String RESOURCE_URL = "https://" + RESOURCE_URI + "/";
    public static String ANDROID_FORMAL = "android";
    /**
     * 实际下载地址，LaunchActivity下载成功后改为可用的地址
     */
    public static String FORMAL_PATH = RESOURCE_URL + ANDROID_FORMAL + "/";
    /**
     * 设备激活服务器
     */
    public static String TEST_ACTIVE_URL = "https://active." + RESOURCE_URI + "/";
}
