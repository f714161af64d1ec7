/*
 * Station details from the server as plain strings; SocketIP is the address the socket client
 * connects to.
 */
package com.tormeza.model;

/**
 * 功能描述：考站信息
 */

public class ExamStationInfo {

    public String result;
    public String ExamId;
    public String StationId;
    public String ExamType;
    public String EsName;
    public String RoomName;
    public String Curriculum;
    public String AllocateCnt;
    public String IsRandomQues;
    public String IsFinish;
    public String SocketIP;
}
