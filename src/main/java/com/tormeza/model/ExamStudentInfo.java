/*
 * Holds a result code and each exam student's names and sign-in flag.
 */
package com.tormeza.model;

import java.util.List;

/**
 * 功能描述：获取考试下考生的签到情况
 */

public class ExamStudentInfo {

    public String result; //判断是否成功 0成功 其他不成功
    public List<Stu>studentList;//考试下考生信息

    public class Stu{
        public String U_Name;
        public String U_TrueName;
        public String hasSign;
    }

}
