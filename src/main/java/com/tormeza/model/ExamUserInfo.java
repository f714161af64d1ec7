package com.tormeza.model;

/**
 * 功能描述：获取考生考试信息
 */

public class ExamUserInfo {

    /**
     * Success is "0" here, while LoginInfoType uses "1", so check each model's own convention.
     */
    public String result;//0成功；其他不成功；
    public String UName;//用户名；
    public String TrueName;//用户全称；
    public String ExamState;//考试状态；0未考试 1考试中
    public String NextESName;//下一个工位名称；
    public String strStudentStartTime;//前防作弊考试开考等待时间；
    public String groupPersonCount;//多考生考场人数；
    public String strStationScoreTime;//评分答题倒计时时间；
    public String strStationExamTime;//试题当前进行时间；
    public String StuStartTime;//考试分钟计算时间；
    public String StuEndTime;//结束时间；
    public String NextStuStartTime;//下个考生开始时间；
    public String strSystemTime;//当前时间；
    public String StuExamNumber;//考生号码；
    /**
     * Compare codes as strings, e.g. "1".equals(StuState); == compares references, not text.
     */
    public String StuState;//状态:0.正常，不能交卷;1.正常，已到可交卷时间时;2.正常，答题完毕并成功交卷;3.被补考，不能交卷;4.被补考，已完成最后一次补考部分并成功交卷;5.非正常，不能交卷;6.非正常，已到可交卷时间;
    public String strNextstudentStartTime;
    public String Pos;//工位号；
    public String NextRoomName;//下一个房间名称；
    public String NextUName;//下一个考生用户名；
    public String NextTrueName;//下一个考生全称；
    public String NextStuEndTime;
    public String NextStuExamNumber;//下一个考生考号；
    public String CurrentUID;//中心生ID,
    public String NextStuUID;//评中心生ID
    public String NextStuNextRoomName;//考场名称,
    public String NextStuNextStationName;//工位名称,
    public String NextStuSubject;//当前科目名称,

}
