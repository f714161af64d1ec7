/*
 * Holds a result code, a message and an image as a base64 string.
 */
package com.tormeza.model;

/**
 * 功能描述：用户头像
 */

public class UserImageModle {

    public String result;
    public String msg;
    public String imagebase64;
}
