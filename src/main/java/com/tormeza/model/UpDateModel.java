/*
 * Holds a result code plus the Android version string and its download url.
 */
package com.tormeza.model;

/**
 * 功能描述：版本更新信息
 */

public class UpDateModel {

    public String result;
    public String Android_Version;
    public String Android_Url;
}
