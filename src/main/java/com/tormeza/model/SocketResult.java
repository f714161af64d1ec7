/*
 * Holds a command's type, name and body, each kept as plain text.
 */
package com.tormeza.model;

/**
 * 功能描述：socket返回信息
 */

public class SocketResult {

    public String CommandType;
    public String CommandName;
    public String CommandBody;
}
