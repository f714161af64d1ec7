/*
 * Reply to a delete request, holding a result string and a message.
 */
package com.tormeza.model;

/**
 * 功能描述：删除返回信息
 */

public class DeleteMarksheet {

    public String result;
    public String msg;
}
