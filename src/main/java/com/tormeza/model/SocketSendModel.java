/*
 * Carries one student id plus an old and a new student id.
 */
package com.tormeza.model;

/**
 * 功能描述：socket发送的考生信息
 */

public class SocketSendModel {

    public String Student_ID;
    public String OldStudent_ID;
    public String NewStudent_ID;
}
