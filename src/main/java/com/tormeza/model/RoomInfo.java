/*
 * Holds a room's id, name, state and second type, all as strings.
 */
package com.tormeza.model;

/**
 * 功能描述：房间信息
 */

public class RoomInfo {

    public String RoomID;
    public String RoomName;
    public String State;
    public String SecondType;
}
