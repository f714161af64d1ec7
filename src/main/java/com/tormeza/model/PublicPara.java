/*
 * Holds a static flag that stays set across screens for the whole process.
 */
package com.tormeza.model;

/**
 * 功能描述：静态接收前一界面数据
 */

public class PublicPara {
    public static boolean bflag;//是否使用扫描图片
}
