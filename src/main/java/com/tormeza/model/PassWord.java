/*
 * Carries a result code and a password, both kept as strings.
 */
package com.tormeza.model;

/**
 * 功能描述：扫码登录获取密码
 */

public class PassWord {

    public String result;
    public String Password;
}
